/*
 * Shows a label and a clickable box holding the chosen value. Tapping the box builds a selection
 * dialog by reflection from a configurable dialog class, and the dialog passes the picked adapter
 * back through setValue. Attributes read at construction set the label text, the required marker
 * and the inline layout. setRequired and setLabel rebuild the label text afterwards. isValid
 * checks a required field against a null or empty adapter and recolours the label to flag or clear
 * the error.
 */
package components.form.inputs.inputselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.R;

import components.form.inputs.commons.IInput;
import components.form.inputs.commons.IInputSelectAdapter;
import components.form.inputs.inputselector.commons.AInputSelectorAdaptersManager;
import components.form.inputs.inputselector.commons.IInputSelectorAdapter;

import java.lang.reflect.InvocationTargetException;

import lib.helpers.PixelsHelper;
import lib.helpers.ThemeColorHelper;
import lib.logs.LogFile;

public class InputSelector extends LinearLayout implements IInput {

    private static final String ATTR_LABEL = "label";
    private static final String ATTR_REQUIRED = "required";
    private static final String ATTR_INLINE = "inline";

    private String labelText = "";
    private boolean required = false;
    private boolean inline = false;

    private TextView label;
    private TextView valueText;

    /**
     * Can be replaced by setDialogClass with a subclass of InputSelectorDialog; that subclass
     * needs a public constructor taking (AInputSelectorAdaptersManager, OnSelect), since
     * getConstructor finds only public constructors.
     */
    private Class<?> dialogClass = InputSelectorDialog.class;
    private AInputSelectorAdaptersManager adaptersManager;

    private IInputSelectorAdapter value;

    public InputSelector(Context context) {
        this(context, null);
    }

    public InputSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public InputSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // R.style.input_layout is passed as the style resource whatever defStyleRes holds.
        super(context, attrs, defStyleAttr, R.style.input_layout);

        this.initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0, l = attrs.getAttributeCount(); i < l; i++) {
                String attributeName = attrs.getAttributeName(i);
                // Attributes are matched by bare name, so required and inline are turned on by
                // their presence alone and their values are never read.
                switch (attributeName) {
                    case ATTR_LABEL:
                        this.labelText = attrs.getAttributeValue(i);
                        break;
                    case ATTR_REQUIRED:
                        this.required = true;
                        break;
                    case ATTR_INLINE:
                        this.inline = true;
                        break;
                }
            }
        }

        // Vertical puts the label above the box; horizontal puts it to the left of the box.
        this.setOrientation(!this.inline ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        this.label = new TextView(
                context,
                null,
                0,
                this.inline ? R.style.input_label_inline : R.style.input_label
        );
        // Inline, the label takes weight 1 of the width left over after the box, which has the
        // fixed DP_180 width.
        this.addView(
                this.label,
                this.inline ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1) : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        this.valueText = new TextView(
                context,
                null,
                0,
                R.style.input_base
        );
        LinearLayout inputField = new LinearLayout(
                context,
                null,
                0,
                R.style.input_background
        );
        inputField.setClickable(true);
        inputField.setFocusable(true);
        inputField.setGravity(Gravity.CENTER_VERTICAL);
        inputField.addView(this.valueText);
        inputField.setOnClickListener(v -> {
            // The tap does nothing without a manager or dialog class, or when the class does not
            // derive from InputSelectorDialog.
            if (this.adaptersManager == null || this.dialogClass == null || !InputSelectorDialog.class.isAssignableFrom(this.dialogClass)) {
                return;
            }

            // Each tap builds a new dialog, and the setValue method reference is its OnSelect, so
            // a pick lands directly in this field.
            try {
                ((InputSelectorDialog)this.dialogClass.getConstructor(
                    new Class[] { AInputSelectorAdaptersManager.class, InputSelectorDialog.OnSelect.class }
                ).newInstance(
                    this.adaptersManager,
                    (InputSelectorDialog.OnSelect)this::setValue
                )).show();
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | InstantiationException e) {
                // On a reflection failure the exception is logged and printed, and the value stays
                // as it was.
                LogFile.create("InputSelector", e);
                e.printStackTrace();
            }
        });
        this.addView(
                inputField,
                this.inline ? new LinearLayout.LayoutParams(PixelsHelper.DP_180, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );

        // For example, label "Ville" with required set gives "Ville * :".
        this.refreshLabel();
    }

    public InputSelector setRequired(boolean required) {
        this.required = required;

        return this.refreshLabel();
    }

    public boolean isRequired() {
        return this.required;
    }

    public InputSelector setLabel(String label) {
        this.labelText = label;

        return this.refreshLabel();
    }

    public InputSelector setDialogClass(Class<?> dialogClass) {
        this.dialogClass = dialogClass;

        return this;
    }

    private InputSelector refreshLabel() {
        String label = this.labelText + (this.isRequired() ? " *" : "") + " :";
        this.label.setText(label);

        return this;
    }

    public InputSelector setAdaptersManager(AInputSelectorAdaptersManager adaptersManager) {
        this.adaptersManager = adaptersManager;

        return this;
    }

    @Override
    public IInputSelectorAdapter getValue() {
        return this.value;
    }

    public InputSelector setValue(IInputSelectorAdapter value) {
        this.value = value;
        if (null == value) {
            this.valueText.setText("");
        } else {
            // The shown text is the adapter's toString, which for InputSelectorTextAdapter is its
            // text.
            this.valueText.setText(value.toString());
        }

        return this;
    }

    private InputSelector setLabelColor(int colorResource) {
        this.label.setTextColor(ThemeColorHelper.getByAttributeId(colorResource));
        return this;
    }

    private String buildErrorMessage(String errorMessage) {
        // Building the message also turns the label red, so any caller that gets a message has
        // flagged the field.
        this.setLabelColor(R.attr.colorRed);

        return "<strong>" + this.labelText + "</strong> doit être " + errorMessage + ".";
    }

    @Override
    public String isValid() {
        // An EmptyInputSelectAdapter counts as unset, like null. A valid field returns an empty
        // string; an invalid one returns an HTML message.
        if (required && (this.getValue() == null || this.getValue() instanceof IInputSelectAdapter.EmptyInputSelectAdapter)) {
            return this.buildErrorMessage("renseigné");
        }

        // Restores the normal colour so a label flagged by an earlier failed check recovers once
        // the field is valid.
        this.setLabelColor(R.attr.colorOnPrimary);

        return "";
    }
}
