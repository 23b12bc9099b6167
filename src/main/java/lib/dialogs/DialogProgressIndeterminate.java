/*
 * Shows a non-cancelable spinner-style dialog with a title and message and hands it back to the
 * caller. When there is no activity or it is finishing, it shows nothing and returns null, so
 * callers must check for null and are the only ones able to dismiss the returned dialog.
 */
package lib.dialogs;

import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

public class DialogProgressIndeterminate {

    @Nullable
    public static Dialog create(String title, String message) {
        GlobalActivity activity = GlobalActivity.get();

        // Showing a dialog on a finishing activity would fail, so this case returns early.
        if (null == activity || activity.isFinishing()) {
            return null;
        }

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_progress_indeterminate, null);
        TextView textViewTitle = layout.findViewById(R.id.dialog_progress_title);
        TextView textViewMessage = layout.findViewById(R.id.dialog_progress_message);

        textViewTitle.setText(title);
        textViewMessage.setText(message);

        Dialog dialog = new Dialog(activity, R.style.dialog_window);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor an outside touch closes it; the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();

        return dialog;
    }
}
