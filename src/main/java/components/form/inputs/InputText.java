package components.form.inputs;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.R;

import components.form.inputs.commons.IInput;

import lib.helpers.DoubleHelper;
import lib.helpers.PixelsHelper;
import lib.helpers.ThemeColorHelper;

/**
 * Form input made of a label TextView above or beside an EditText. The layout attributes type,
 * label, inline and required are matched by their plain name.
 */
public class InputText extends LinearLayout implements IInput {

    /**
     * Default type
     */
    public static final String TYPE_TEXT = "text";

    /**
     * Type to save a simple text
     */
    public static final String TYPE_TEXTAREA = "textarea";

    /**
     * Type to save a integer number
     */
    public static final String TYPE_INT = "int";

    /**
     * Type to save a floating number
     */
    public static final String TYPE_FLOAT = "float";

    /**
     * Type to save an email address
     */
    public static final String TYPE_EMAIL = "email";

    /**
     * Type to save a password
     */
    public static final String TYPE_PASSWORD = "password";

    /**
     * Type to save an url
     */
    public static final String TYPE_URL = "url";

    /**
     * Type to save a phone number
     */
    public static final String TYPE_PHONE = "phone";

    /**
     * Type to format uppercase
     */
    public static final String TYPE_UPPERCASE = "uppercase";

    /**
     * Type to save a date
     */
    public static final String TYPE_DATETIME = "datetime";

    /**
     * Type attribute key
     */
    private static final String ATTR_TYPE = "type";

    /**
     * Label attribute key
     */
    private static final String ATTR_LABEL = "label";

    /**
     * Inline attribute key
     */
    private static final String ATTR_INLINE = "inline";

    /**
     * Required attribute key
     */
    private static final String ATTR_REQUIRED = "required";

    /**
     * Change listener interface
     */
    public interface OnChange {
        /**
         * Event on input value change
         * @param value Current value
         */
        void onChange(final String value);
    }

    /**
     * Change focus listener interface
     */
    public interface OnFocusChange {
        /**
         * Event on input focus enter
         * @param value Current value
         */
        void onEnter(final String value);

        /**
         * Event on input focus leave
         * @param value Current value
         */
        void onLeave(final String value);
    }

    /** Input label view */
    private TextView label;

    /** Input edit text view */
    private EditText editText;

    /** Text change listener */
    private TextWatcher textChangeListener;

    /** Type value */
    private String type = TYPE_TEXT;

    /** Label value */
    private String labelText;

    /** Inline value */
    private boolean inline = false;

    /** Required value */
    private boolean required = false;

    /**
     * Public constructor
     * @param context Context
     */
    public InputText(Context context){
        this(context, null, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     */
    public InputText(Context context, final AttributeSet attrs){
        this(context, attrs, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     */
    public InputText(Context context, final AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     * @param defStyleRes Def style res
     */
    public InputText(Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // defStyleRes is ignored: the container always uses R.style.input_layout.
        super(context, attrs, defStyleAttr, R.style.input_layout);

        this.initComponent(context, attrs);
    }

    /**
     * Init component
     * @param context Context
     * @param attrs Attributes
     */
    private void initComponent(Context context, final AttributeSet attrs){

        // Defined custom attributes
        if(attrs != null){
            final int attrsCount = attrs.getAttributeCount();

            // Attributes are matched by name only, whatever their namespace.
            for(int i=0; i<attrsCount; i++){
                final String attrStringName = attrs.getAttributeName(i);

                switch (attrStringName){
                    case InputText.ATTR_TYPE:
                        // An unknown type matches no case in refreshEditText or isValid, so it
                        // gets no input type and no format check. A null type makes the String
                        // switch throw NullPointerException.
                        this.type = attrs.getAttributeValue(i);
                        break;

                    case InputText.ATTR_LABEL:
                        this.labelText = attrs.getAttributeValue(i);
                        break;

                    // The attribute's presence alone turns inline on, so inline="false" still
                    // enables it.
                    case InputText.ATTR_INLINE:
                        this.inline = true;
                        break;

                    // As with inline, any value here, even "false", makes the field required.
                    case InputText.ATTR_REQUIRED:
                        this.required = true;
                        break;
                }
            }
        }

        // Set default orientation
        this.setOrientation(this.inline ? HORIZONTAL : VERTICAL);

        // Input label init
        this.label = new TextView(context, null, 0, this.inline ? R.style.input_label_inline : R.style.input_label);

        // Inline: the label has width 0 and weight 1, so it takes whatever width the fixed 180 dp
        // EditText leaves.
        if(this.inline){
            this.addView(this.label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The negative top margin pulls the label 7 dp up.
            layoutParams.setMargins(0, -1 * PixelsHelper.DP_7, 0, 0);
            this.addView(this.label, layoutParams);
        }

        // Input edit text init
        this.editText = new EditText(context, null, 0, R.style.input_text);
        // Only the action is set here. Focus is cleared on "done" only after setImeOptions
        // installs its listener.
        this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The EditText needs a real id before setLabelFor can point the label at it.
        this.editText.setId(View.generateViewId());

        this.addView(this.editText, this.inline ? new LinearLayout.LayoutParams(PixelsHelper.DP_180, LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        this.label.setLabelFor(this.editText.getId());

        // Reload label and edit text
        this.refreshLabel();
        // Runs only after both views exist, because each refresh method writes to one of them.
        this.refreshEditText();
    }

    /**
     * Set type
     * @param type Value
     * @return this
     */
    public InputText setType(final String type) {
        // Only text, textarea and uppercase set single-line mode. Switching from textarea to int,
        // for example, keeps the multi-line setting.
        this.type = type;
        this.refreshEditText();

        return this;
    }

    /**
     * Refresh edit text input type
     * @return this
     */
    private InputText refreshEditText() {
        // Replaces the whole input type on each call, so flags from an earlier type do not carry
        // over.
        switch(this.type) {
            case InputText.TYPE_INT:
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case InputText.TYPE_DATETIME:
                this.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;

            case InputText.TYPE_TEXTAREA:
                // setImeOptions reads the multi-line flag to decide whether "done" clears focus.
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                this.editText.setSingleLine(false);
                break;

            case InputText.TYPE_UPPERCASE:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                this.editText.setSingleLine(true);
                break;

            case InputText.TYPE_URL:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;

            case InputText.TYPE_PASSWORD:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;

            case InputText.TYPE_EMAIL:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case InputText.TYPE_PHONE:
                this.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case InputText.TYPE_FLOAT:
                this.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;

            case InputText.TYPE_TEXT:
                this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                this.editText.setSingleLine(true);
                break;
        }

        return this;
    }

    /**
     * Set IME options, clearing focus on "done" for single line inputs
     * @param imeOptions Value
     * @return this
     */
    public InputText setImeOptions(final int imeOptions) {
        // Also replaces any editor action listener set earlier.
        this.editText.setImeOptions(imeOptions);
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // imeOptions is captured now, but the input type is read when the action fires, so
                // a later setType still counts.
                if(imeOptions == EditorInfo.IME_ACTION_DONE && (editText.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                    v.clearFocus();
                }

                // Returning false leaves the action unconsumed, so the EditText's own "done"
                // handling still runs.
                return false;
            }
        });

        return this;
    }

    /**
     * Set required
     * @param value Value
     * @return this
     */
    public InputText setRequired(final boolean value) {
        this.required = value;
        return this.refreshLabel();
    }

    /**
     * Is required ?
     * @return Is required
     */
    public boolean isRequired() {
        return this.required;
    }

    /**
     * Set on change listener
     * @param onChange Listener
     * @return this
     */
    public InputText setOnChangeListener(final InputText.OnChange onChange){
        // Remove listener
        if(this.textChangeListener != null){
            // At most one watcher is attached. Passing null only detaches the current one.
            this.editText.removeTextChangedListener(this.textChangeListener);
            this.textChangeListener = null;
        }

        // Add listener
        if(onChange != null){
            this.textChangeListener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reports the trimmed value. It fires for setValue calls as well as for
                    // typing.
                    onChange.onChange(InputText.this.getValue());
                }
            };

            this.editText.addTextChangedListener(this.textChangeListener);
        }

        return this;
    }

    /**
     * Set on focus change listener
     * @param onChange Listener
     * @return this
     */
    public InputText setOnFocusChangeListener(final InputText.OnFocusChange onChange){
        // onChange must not be null: it is called unchecked on every focus change. This replaces
        // any focus listener set before.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onChange.onEnter(InputText.this.getValue());
                }
                else {
                    onChange.onLeave(InputText.this.getValue());
                }
            }
        });

        return this;
    }

    /**
     * Set label
     * @param labelText Label
     * @return this
     */
    public InputText setLabel(final String labelText) {
        this.labelText = labelText;
        return this.refreshLabel();
    }

    /**
     * Refresh label text
     * @return this
     */
    private InputText refreshLabel() {
        if(this.labelText == null) {
            this.label.setVisibility(View.GONE);
        }
        else {
            this.label.setVisibility(View.VISIBLE);
            // Example: label "Nom" with required gives "Nom * :".
            this.label.setText(this.labelText + (this.isRequired() ? " *" : "") + " :");
        }

        return this;
    }

    /**
     * Set value
     * @param value Value
     * @return this
     */
    public InputText setValue(final String value){
        this.editText.setText(value);
        return this;
    }

    /**
     * Set value
     * @param value Value
     * @return this
     */
    public InputText setValue(final double value){
        return this.setValue(DoubleHelper.toString(value));
    }

    /**
     * Set value
     * @param value Value
     * @return this
     */
    public InputText setValue(final int value){
        return this.setValue(String.valueOf(value));
    }

    /**
     * Get current value
     * @return The current value
     */
    @Override
    public String getValue() {
        // Leading and trailing whitespace is dropped, so "  " counts as empty for the required
        // check and for every format check.
        return this.editText.getText().toString().trim();
    }

    /**
     * Set label color
     * @param resAttr Id of color theme attribute
     * @return this
     */
    private InputText setLabelColor(int resAttr){
        this.label.setTextColor(ThemeColorHelper.getByAttributeId(resAttr));
        return this;
    }

    /**
     * Build error message and color the label in red
     * @param message Message
     * @return Error message
     */
    private String buildErrorMessage(final String message){
        // Side effect: the label stays red until a later isValid succeeds.
        this.setLabelColor(R.attr.colorRed);

        // Returns an HTML fragment with the label in <strong>. The label text is inserted as is.
        return "<strong>" + (this.labelText == null ? "Un champ texte" : this.labelText) + "</strong> doit être " + message + ".";
    }

    /**
     * Validate the current value
     * @return Error message, empty if valid
     */
    @Override
    public String isValid() {
        String value = this.getValue();

        // Required is checked first. An empty optional field skips the format checks and is valid.
        if(this.required && value.length() == 0){
            return this.buildErrorMessage("renseigné");
        }

        if(value.length() > 0){
            switch (this.type){
                case InputText.TYPE_EMAIL:
                    if(!Patterns.EMAIL_ADDRESS.matcher(value).matches()) return this.buildErrorMessage("un email");
                    break;
                case InputText.TYPE_URL:
                    if(!Patterns.WEB_URL.matcher(value).matches()) return this.buildErrorMessage("une URL");
                    break;
                case InputText.TYPE_PHONE:
                    if(!Patterns.PHONE.matcher(value).matches()) return this.buildErrorMessage("un numéro de téléphone");
                    break;
                case InputText.TYPE_INT:
                    try {
                        // Rejects decimals and values outside the int range, such as "3000000000".
                        Integer.parseInt(value, 10);
                    } catch (NumberFormatException e) {
                        return this.buildErrorMessage("un nombre entier");
                    }
                    break;
                case InputText.TYPE_FLOAT:
                    try {
                        // Accepts forms like "1e3", "NaN" and "Infinity". A decimal comma such as
                        // "1,5" is rejected.
                        Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return this.buildErrorMessage("un nombre");
                    }
                    break;
            }
        }

        // A valid result resets the label from red to its normal color.
        this.setLabelColor(R.attr.colorOnPrimary);

        return "";
    }

}
