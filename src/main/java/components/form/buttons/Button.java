/*
 * Builds a button as an outer LinearLayout wrapping an inner clickable LinearLayout, set up from
 * XML attributes or chained setters. The constructors read the text, icon, submit and
 * background_color attributes, create the inner layout, then fill it. The label and icon setters
 * rebuild the inner children through refreshLabel, and the background setter swaps the drawable
 * through refreshBackground. Click listeners go on the inner layout, so that is the view that
 * reacts to clicks.
 */
package components.form.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

public class Button extends LinearLayout {

    /**
     * These are matched against each XML attribute's name in initComponent.
     */
    private static final String ATTR_TEXT = "text";
    private static final String ATTR_ICON = "icon";
    private static final String ATTR_SUBMIT = "submit";
    private static final String ATTR_BACKGROUND_COLOR = "background_color";

    /**
     * These are the colour names accepted by setBackground and the background_color attribute;
     * getBackgroundResource maps them to drawables.
     */
    public static final String BACKGROUND_COLOR_GREEN = "green";
    public static final String BACKGROUND_COLOR_ORANGE = "orange";
    public static final String BACKGROUND_COLOR_RED = "red";

    private LinearLayout button;

    private String labelText = "";
    /**
     * Null means no icon is drawn; an empty labelText likewise draws no text.
     */
    private String labelIcon = null;

    private boolean submit = false;

    private String backgroundColor = BACKGROUND_COLOR_ORANGE;

    /**
     * Every constructor applies R.style.button_layout as the style resource of the outer layout,
     * then runs initComponent.
     */
    public Button(Context context) {
        super(context, null, 0, R.style.button_layout);
        this.initComponent(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs, 0, R.style.button_layout);
        this.initComponent(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.style.button_layout);
        this.initComponent(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, R.style.button_layout);
        this.initComponent(context, attrs);
    }

    private void initComponent(Context context, AttributeSet attrs) {

        if (attrs != null) {
            int attrCount = attrs.getAttributeCount();
            for (int i = 0; i < attrCount; ++i) {
                String attrName = attrs.getAttributeName(i);
                switch (attrName) {
                    // The presence of the submit attribute alone sets the flag; its value is not
                    // read.
                    case ATTR_SUBMIT:
                        this.submit = true;
                        break;
                    case ATTR_TEXT:
                        this.labelText = attrs.getAttributeValue(i);
                        break;
                    case ATTR_ICON:
                        this.labelIcon = attrs.getAttributeValue(i);
                        break;
                    case ATTR_BACKGROUND_COLOR:
                        this.backgroundColor = attrs.getAttributeValue(i);
                        break;
                }
            }
        }

        // The inner layout must exist before refreshLabel and refreshBackground run, since both
        // write to it.
        this.button = new LinearLayout(context, null, 0, R.style.button);
        this.button.setClickable(true);
        this.button.setFocusable(true);

        this.addView(this.button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.refreshLabel()
            .refreshBackground();
    }

    public Button setLabelText(String labelText) {
        this.labelText = labelText;

        return this.refreshLabel();
    }

    public Button setLabelIcon(String labelIcon) {
        this.labelIcon = labelIcon;

        return this.refreshLabel();
    }

    public Button setBackground(String backgroundColor) {
        this.backgroundColor = backgroundColor;

        return this.refreshBackground();
    }

    /**
     * Any unknown colour name falls back to the orange drawable.
     */
    private int getBackgroundResource() {
        switch (this.backgroundColor) {
            case Button.BACKGROUND_COLOR_GREEN:
                return R.drawable.bg_button_green;
            case Button.BACKGROUND_COLOR_RED:
                return R.drawable.bg_button_red;
            case Button.BACKGROUND_COLOR_ORANGE:
            default:
                return R.drawable.bg_button_orange;
        }
    }

    private Button refreshLabel() {
        // Clearing first keeps repeated setter calls from stacking old labels.
        this.button.removeAllViews();

        // Inflates through the activity returned by GlobalActivity.get() rather than the view's
        // own context.
        LayoutInflater inflater = GlobalActivity.get().getLayoutInflater();
        if (this.labelText != null && !this.labelText.equals("")) {
            TextView labelText = (TextView) inflater.inflate(R.layout.button_text, null);
            labelText.setText(this.labelText);
            // Zero width with weight 1 lets the text take the space left after the icon.
            this.button.addView(labelText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        if (this.labelIcon != null) {
            TextView labelIcon = (TextView) inflater.inflate(R.layout.button_icon, null);
            labelIcon.setText(this.labelIcon);
            this.button.addView(labelIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        return this;
    }

    private Button refreshBackground() {
        this.button.setBackgroundResource(this.getBackgroundResource());
        return this;
    }

    /**
     * Forwarded to the inner layout, which is the clickable and focusable view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.button.setOnClickListener(onClickListener);
    }

    /**
     * Only stores the flag; nothing in this class changes appearance or behaviour based on it.
     */
    public Button setSubmit(boolean submit) {
        this.submit = submit;
        return this;
    }

    public boolean isSubmit() {
        return this.submit;
    }

}
