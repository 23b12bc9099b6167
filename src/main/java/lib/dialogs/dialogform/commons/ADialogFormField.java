/*
 * Builds a nested form row: each field shows a title row with an optional input on the right,
 * followed by a vertical container holding the views of the fields added to it, built recursively
 * through getView. The container built last is kept so that hideFields and showFields can collapse
 * or expand the children. Before getView runs, those two methods do nothing. Fields added after
 * getView do not appear in the view already built.
 */
package lib.dialogs.dialogform.commons;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

public abstract class ADialogFormField extends ADialogFormFieldsManager {
    private String text;
    private LinearLayout childrenFieldsLayout;

    public ADialogFormField(String text) {
        this.text = text;
    }

    /**
     * Returns the control shown to the right of the title; returning null leaves the title alone
     * in its row.
     */
    protected abstract View getInput();

    public LinearLayout getView() {
        GlobalActivity activity = GlobalActivity.get();
        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        final LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout linearLayoutTitle = new LinearLayout(activity, null, 0, R.style.dialog_options_option);
        final TextView titleTextView = (TextView)layoutInflater.inflate(R.layout.dialog_option_title, null);
        titleTextView.setText(this.text);
        // Zero width with weight 1 lets the title take all the width left after the input is
        // measured.
        linearLayoutTitle.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

        final View input = this.getInput();
        if (input != null) {
            linearLayoutTitle.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        linearLayout.addView(linearLayoutTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Replaced on every getView call, so hideFields and showFields act only on the most
        // recently built view.
        this.childrenFieldsLayout = new LinearLayout(activity, null, 0, R.style.dialog_options_children);
        this.childrenFieldsLayout.setOrientation(LinearLayout.VERTICAL);
        for (ADialogFormField field : this.fields) {
            this.childrenFieldsLayout.addView(field.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        linearLayout.addView(this.childrenFieldsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return linearLayout;
    }

    protected ADialogFormField hideFields() {
        if (this.childrenFieldsLayout != null) {
            this.childrenFieldsLayout.setVisibility(LinearLayout.GONE);
        }
        return this;
    }

    protected ADialogFormField showFields() {
        if (this.childrenFieldsLayout != null) {
            this.childrenFieldsLayout.setVisibility(LinearLayout.VISIBLE);
        }
        return this;
    }
}
