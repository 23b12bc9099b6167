/*
 * Three-state selector made of a row of three labelled cells (blank, "Non", "Oui") over a tinted
 * background square that slides beneath the chosen cell. Each cell click calls setValue with its
 * own index. setValue picks a tint, animates the square from the old cell to the new one, stores
 * the value and notifies the listener. The stored int doubles as the cell index, so value times
 * DP_36 gives the square's horizontal offset.
 */
package components.form.inputs.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dantsu.telmi.R;

import lib.helpers.PixelsHelper;

public class SwitchTriple extends RelativeLayout {

    /**
     * Change listener interface
     */
    public interface OnChange {
        /**
         * Event on input value change
         * @param value Current value
         */
        void onChange(final int value);
    }

    /**
     * 0 is the blank state, 1 "Non" and 2 "Oui". The value is -1 only until initComponent calls
     * setValue(0), so that first call applies the tint and position.
     */
    private int value = -1;

    private View bgView;

    /** Change listener */
    private SwitchTriple.OnChange onChange;

    /**
     * Public constructor
     * @param context Context
     */
    public SwitchTriple(Context context){
        this(context, null, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     */
    public SwitchTriple(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     */
    public SwitchTriple(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     * @param defStyleRes Def style res
     */
    public SwitchTriple(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, R.style.input_switch_container);

        this.initComponent(context);
    }

    /**
     * Init component
     */
    private SwitchTriple initComponent(Context context){
        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setElevation(2.0f);

        // Cell order must match the values: cell i sits at offset i times DP_36, which is where
        // setValue moves the square for value i.
        this.addValueView(llButtons, "", 0);
        this.addValueView(llButtons, "Non", 1);
        this.addValueView(llButtons, "Oui", 2);

        this.addView(llButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.bgView = new View(context, null, 0, R.style.input_switch_bg);
        this.bgView.setElevation(1.0f);

        this.addView(this.bgView, new LayoutParams(PixelsHelper.DP_36, PixelsHelper.DP_36));

        this.setValue(0);

        return this;
    }

    /**
     * Add a clickable value view selecting the given value
     * @return this
     */
    private SwitchTriple addValueView(LinearLayout llButtons, final String label, final int value) {
        TextView view = new TextView(llButtons.getContext(), null, 0, R.style.input_switch_value);
        view.setText(label);
        view.setClickable(true);
        view.setFocusable(true);
        // Unlike the two-state switch, a cell selects its own value instead of toggling.
        view.setOnClickListener(v -> setValue(value));
        llButtons.addView(view, new LayoutParams(PixelsHelper.DP_36, PixelsHelper.DP_36));

        return this;
    }

    public SwitchTriple setValue(int value) {
        // Does nothing when the value is unchanged, so the animation does not restart and the
        // listener is not called.
        if(this.value != value) {

            int bgResId;

            switch(value) {
                case 1:
                    bgResId = R.color.input_switch_false;
                    break;

                case 2:
                    bgResId = R.color.input_switch_true;
                    break;

                // Any value other than 1 or 2 is stored as 0 with the off tint; for example,
                // setValue(5) ends on the blank cell.
                default:
                    bgResId = R.color.input_switch_off;
                    value = 0;
                    break;
            }

            this.bgView.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), bgResId));
            this.clearAnimation();

            // Offsets are cell indexes times DP_36; going from 2 to 1 slides from 2*DP_36 back to
            // DP_36. Fill-after then keeps the square at the end offset.
            TranslateAnimation anim = new TranslateAnimation(this.value * PixelsHelper.DP_36, value * PixelsHelper.DP_36, 0, 0);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            anim.setDuration(200);
            this.bgView.startAnimation(anim);

            this.value = value;

            if(this.onChange != null) {
                // Receives the stored value, after any coercion to 0.
                this.onChange.onChange(value);
            }
        }

        return this;
    }

    /**
     * Set change listener
     * @return this
     */
    public SwitchTriple setOnChange(final SwitchTriple.OnChange onChange) {
        this.onChange = onChange;
        return this;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and measures with fixed values, three cells wide by one tall.
        super.onMeasure(PixelsHelper.DP_108, PixelsHelper.DP_36);
    }
}
