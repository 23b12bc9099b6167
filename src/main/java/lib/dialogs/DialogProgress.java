/*
 * Shows a determinate progress dialog with title, message, a bar and a "current / max" counter.
 * The views are inflated once in the constructor and kept, so the setters work before show, while
 * showing, and across several show and dismiss cycles. show wraps the same layout in a fresh
 * non-cancelable dialog each time; dismiss must follow a show because it closes the dialog held
 * from it.
 */
package lib.dialogs;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import lib.dialogs.commons.DialogHelper;

public class DialogProgress extends DialogHelper {

    @Nullable
    private Dialog dialog;
    /**
     * Created once and reused by every show, which is why show detaches it from any earlier
     * parent.
     */
    private LinearLayout layout;
    private TextView textViewTitle;
    private TextView textViewMessage;
    private TextView textViewCount;
    private ProgressBar progressBar;

    public DialogProgress() {
        GlobalActivity activity = GlobalActivity.get();

        this.layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        this.textViewTitle = this.layout.findViewById(R.id.dialog_progress_title);
        this.textViewMessage = this.layout.findViewById(R.id.dialog_progress_message);
        this.textViewCount = this.layout.findViewById(R.id.dialog_progress_count);
        this.progressBar = this.layout.findViewById(R.id.dialog_progress_bar);
    }

    public DialogProgress show() {
        GlobalActivity activity = GlobalActivity.get();

        // A new dialog each time; the kept views carry title, message and progress over.
        this.dialog = new Dialog(activity, R.style.dialog_window);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // The layout leaves the previous dialog before it joins the new one.
        if (this.layout.getParent() != null) {
            ((ViewGroup) this.layout.getParent()).removeView(this.layout);
        }
        this.dialog.setContentView(this.layout);
        this.dialog.show();

        return this;
    }

    public DialogProgress dismiss() {
        // Precondition: a prior show, since dialog is null before it and after a dismiss.
        this.dialog.dismiss();
        this.dialog = null;

        return this;
    }

    public DialogProgress setTitle(String title) {
        this.textViewTitle.setText(title);

        return this;
    }

    public DialogProgress setColor(int color) {
        // Uses DialogHelper's mapping through DialogAlert; unknown color values give orange.
        this.textViewTitle.setBackgroundResource(DialogAlert.getColorResource(color));

        return this;
    }

    public DialogProgress setMessage(String message) {
        this.textViewMessage.setText(message);

        return this;
    }

    public DialogProgress setMax(int max) {
        // The counter text is not refreshed here, so set max before progress or call setProgress
        // again after.
        this.progressBar.setMax(max);

        return this;
    }

    public DialogProgress setProgress(int current) {
        this.progressBar.setProgress(current);
        // The text reads back the bar's own values, which ProgressBar clamps to its range: with
        // max 10, setProgress(12) shows "10 / 10".
        this.textViewCount.setText(this.progressBar.getProgress() + " / " + this.progressBar.getMax());

        return this;
    }
}
