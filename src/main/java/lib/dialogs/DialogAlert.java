/*
 * Shows a one-button alert dialog on the current activity, with a colored title band and an
 * HTML-formatted message. The four create overloads all end in the last one, filling in an empty
 * callback and the orange color where they are not given. The dialog cannot be cancelled by back
 * or an outside touch, so the button is the only way out; it runs the callback and then dismisses.
 */
package lib.dialogs;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.form.buttons.Button;

import lib.dialogs.commons.DialogHelper;

public class DialogAlert extends DialogHelper {

    public static void create(String title, String message) {
        // Empty callback: the button only closes the alert, labelled with the default text from
        // OnConfirm.
        DialogAlert.create(title, message, new OnConfirm() {
            @Override
            public void onButtonClick() {
            }
        }, COLOR_ORANGE);
    }

    public static void create(String title, String message, int color) {
        DialogAlert.create(title, message, new OnConfirm() {
            @Override
            public void onButtonClick() {
            }
        }, color);
    }

    public static void create(String title, String message, OnConfirm onConfirm) {
        DialogAlert.create(title, message, onConfirm, COLOR_ORANGE);
    }

    public static void create(String title, String message, OnConfirm onConfirm, int color) {
        GlobalActivity activity = GlobalActivity.get();

        // Non-cancelable on purpose: closing only through the button guarantees onButtonClick runs
        // before the dialog goes away.
        final Dialog dialog = new Dialog(activity, R.style.dialog_window);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_alert, null);
        TextView textViewTitle = layout.findViewById(R.id.dialog_alert_title);
        TextView textViewMessage = layout.findViewById(R.id.dialog_alert_message);
        Button button = layout.findViewById(R.id.dialog_alert_button);

        textViewTitle.setText(title);
        textViewTitle.setBackgroundResource(DialogAlert.getColorResource(color));
        // Unlike DialogConfirm, the message is parsed as HTML, so tags such as <b> are rendered
        // and a literal '<' or '&' in plain text must be escaped.
        textViewMessage.setText(Html.fromHtml(message));
        button.setLabelText(onConfirm.getButtonText());
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The callback runs before dismiss, so a callback that throws leaves the alert on
                // screen.
                onConfirm.onButtonClick();
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Subclasses must supply onButtonClick and may override getButtonText to relabel the single
     * button.
     */
    public static abstract class OnConfirm {

        public String getButtonText() {
            return "Continuer";
        }

        public abstract void onButtonClick();
    }
}
