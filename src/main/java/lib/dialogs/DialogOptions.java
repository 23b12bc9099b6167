/*
 * Builds a cancelable list of tappable rows under a title, collected with addOption before show.
 * show builds the dialog once and, while one is held, further calls do nothing; dismiss drops the
 * held dialog so the next show rebuilds it with the current options. Each row is an Option that
 * inflates its own view with text, optional subtext and an icon string, and may be clickable,
 * selected or both.
 */
package lib.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

public class DialogOptions {
    private final String title;
    @Nullable
    private Dialog dialog;
    @Nullable
    private DialogInterface.OnCancelListener onCancel;
    @NonNull
    private Option[] options = {};

    public DialogOptions(String title) {
        this.title = title;
    }

    public DialogOptions addOption(String text, String icon, View.OnClickListener onClickListener) {
        return this.addOption(new Option(text, icon, onClickListener));
    }

    public DialogOptions addOption(Option option) {
        // The array grows by one per call through a full copy, and insertion order is the order
        // rows appear. Example: with 2 options, a third is copied into slot 2 of a new length-3
        // array.
        Option[] options = new Option[this.options.length + 1];
        System.arraycopy(this.options, 0, options, 0, this.options.length);
        options[this.options.length] = option;
        this.options = options;

        return this;
    }

    public DialogOptions show() {
        // Guard against stacking a second dialog while one is already held.
        if (null != this.dialog) {
            return this;
        }

        GlobalActivity activity = GlobalActivity.get();

        this.dialog = new Dialog(activity, R.style.dialog_window);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_options, null);

        TextView titleTextView = layout.findViewById(R.id.dialog_options_title);
        titleTextView.setText(this.title);

        LinearLayout container = layout.findViewById(R.id.dialog_options_container);
        // Row views are inflated fresh on every show, so options added after a dismiss appear on
        // the next show.
        for (Option option : this.options) {
            container.addView(option.getView());
        }

        // The cancel listener is read only here, so setOnCancel must be called before show to
        // reach this dialog.
        if (null != this.onCancel) {
            this.dialog.setOnCancelListener(this.onCancel);
        }

        this.dialog.setContentView(layout);
        this.dialog.show();

        return this;
    }

    public DialogOptions setOnCancel(DialogInterface.OnCancelListener onCancel) {
        // Only takes effect on the next show.
        this.onCancel = onCancel;

        return this;
    }

    public DialogOptions dismiss() {
        if (null != this.dialog) {
            this.dialog.dismiss();
            // Clearing the field lets a later show build a new dialog.
            this.dialog = null;
        }

        return this;
    }

    /**
     * One row of the list; immutable once built, with the short constructors passing null subtext,
     * no listener or not-selected down to the full one.
     */
    public static class Option {
        private final String text;
        private final String subtext;
        private final String icon;
        private final View.OnClickListener onClickListener;
        private final boolean selected;

        public Option(String text, String icon) {
            this(text, icon, null, null, false);
        }

        public Option(String text, String icon, View.OnClickListener onClickListener) {
            this(text, icon, null, onClickListener, false);
        }

        public Option(String text, String icon, View.OnClickListener onClickListener, boolean selected) {
            this(text, icon, null, onClickListener, selected);
        }

        public Option(String text, String icon, String subtext, View.OnClickListener onClickListener) {
            this(text, icon, subtext, onClickListener, false);
        }

        public Option(String text, String icon, String subtext, View.OnClickListener onClickListener, boolean selected) {
            this.text = text;
            this.subtext = subtext;
            this.icon = icon;
            this.onClickListener = onClickListener;
            this.selected = selected;
        }

        public LinearLayout getView() {
            LinearLayout layout = (LinearLayout) GlobalActivity.get().getLayoutInflater().inflate(R.layout.dialog_options_option, null);

            TextView textView = layout.findViewById(R.id.dialog_options_option_text);
            textView.setText(this.text);

            // A null subtext hides the subtext view entirely (GONE), so the row takes no space for
            // it.
            if (null != this.subtext) {
                TextView textViewSubtext = layout.findViewById(R.id.dialog_options_option_subtext);
                textViewSubtext.setText(this.subtext);
            } else {
                layout.findViewById(R.id.dialog_options_option_subtext).setVisibility(View.GONE);
            }

            TextView iconView = layout.findViewById(R.id.dialog_options_option_icon);
            // The icon is shown as text in a TextView, not as an image resource.
            iconView.setText(this.icon);

            // Without a listener the row is left non-clickable, so it acts as a plain label.
            if (null != this.onClickListener) {
                layout.setClickable(true);
                layout.setFocusable(true);
                layout.setOnClickListener(this.onClickListener);
            }

            // A selected row is made clickable and focusable even with no listener, so its
            // selected state can be shown by the row's background.
            if (this.selected) {
                layout.setClickable(true);
                layout.setFocusable(true);
                layout.setSelected(true);
            }

            return layout;
        }
    }
}
