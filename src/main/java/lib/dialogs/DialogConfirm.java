/*
 * Shows a two-button confirmation dialog whose red and green buttons each run their own callback
 * and then close it. The short create fills in the orange title color and the long one builds the
 * dialog. As in DialogAlert, back and outside touches are ignored, so exactly one of the two
 * callbacks runs per dialog, unless the dialog is closed from elsewhere.
 */
package lib.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import components.form.buttons.Button;

import lib.dialogs.commons.DialogHelper;

public class DialogConfirm extends DialogHelper {

    public static void create(String title, String message, OnConfirm onConfirm) {
        DialogConfirm.create(title, message, onConfirm, COLOR_ORANGE);
    }

    public static void create(String title, String message, OnConfirm onConfirm, int color) {
        GlobalActivity activity = GlobalActivity.get();

        final Dialog dialog = new Dialog(activity, R.style.dialog_window);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // With cancelling disabled, the only paths out are the two buttons below.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
        TextView textViewTitle = layout.findViewById(R.id.dialog_confirm_title);
        TextView textViewMessage = layout.findViewById(R.id.dialog_confirm_message);
        Button buttonGreen = layout.findViewById(R.id.dialog_confirm_button_green);
        Button buttonRed = layout.findViewById(R.id.dialog_confirm_button_red);


        textViewTitle.setText(title);
        textViewTitle.setBackgroundResource(DialogConfirm.getColorResource(color));
        // The message is set as plain text, not HTML, so markup appears verbatim.
        textViewMessage.setText(message);
        buttonRed.setLabelText(onConfirm.getRedButtonText());
        buttonRed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The choice's callback runs first, then the dialog closes; whatever it shows next
                // appears while this dialog is still dismissing.
                onConfirm.onRedButtonClick();
                dialog.dismiss();
            }
        });
        buttonGreen.setLabelText(onConfirm.getGreenButtonText());
        buttonGreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onConfirm.onGreenButtonClick();
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Both click handlers are abstract because a confirmation needs a reaction to each choice; the
     * labels default to "Continuer" and "Annuler" and can be overridden.
     */
    public static abstract class OnConfirm {

        public String getGreenButtonText() {
            return "Continuer";
        }

        public String getRedButtonText() {
            return "Annuler";
        }

        public abstract void onGreenButtonClick();

        public abstract void onRedButtonClick();
    }
}
