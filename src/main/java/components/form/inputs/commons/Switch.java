/*
 * Two-state toggle made of a row of two clickable cells over a tinted background square that
 * slides between them. Clicking either cell flips the stored state through setValue. setValue
 * retints the square, animates it to the cell for the new state, stores the state and notifies the
 * listener. The state is kept as an int so it doubles as the cell index for the slide offset.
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

public class Switch extends RelativeLayout {

    /**
     * Change listener interface
     */
    public interface OnChange {
        /**
         * Event on input value change
         * @param value Current value
         */
        void onChange(final boolean value);
    }

    /**
     * Holds 0 for off and 1 for on. Starting at -1 makes the first setValue(false) in
     * initComponent differ from it, so the initial tint and position are applied.
     */
    private int value = -1;

    private View bgView;

    /** Change listener */
    private Switch.OnChange onChange;

    /**
     * Public constructor
     * @param context Context
     */
    public Switch(Context context){
        this(context, null, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     */
    public Switch(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     */
    public Switch(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Public constructor
     * @param context Context
     * @param attrs Attributes
     * @param defStyleAttr Def style attribute
     * @param defStyleRes Def style res
     */
    public Switch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, R.style.input_switch_container);

        this.initComponent(context);
    }

    /**
     * Init component
     */
    private Switch initComponent(Context context){
        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setElevation(2.0f);

        // Two cells side by side, each DP_36 wide, give the two positions the square slides
        // between; both cells toggle rather than pick a fixed side.
        this.addValueView(llButtons);
        this.addValueView(llButtons);

        this.addView(llButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.bgView = new View(context, null, 0, R.style.input_switch_bg);
        this.bgView.setElevation(1.0f);

        // Added after the cell row with lower elevation, so the square sits beneath the cells; it
        // starts at the left edge.
        this.addView(this.bgView, new LayoutParams(PixelsHelper.DP_36, PixelsHelper.DP_36));

        this.setValue(false);

        return this;
    }

    /**
     * Add a clickable value view that toggles the switch
     * @return this
     */
    private Switch addValueView(LinearLayout llButtons) {
        TextView view = new TextView(llButtons.getContext(), null, 0, R.style.input_switch_value);
        view.setClickable(true);
        view.setFocusable(true);
        // Inverts the current state: from 1 it sets false, from 0 it sets true.
        view.setOnClickListener(v -> setValue(this.value != 1));
        llButtons.addView(view, new LayoutParams(PixelsHelper.DP_36, PixelsHelper.DP_36));

        return this;
    }

    public Switch setValue(boolean value) {
        // Does nothing when the requested state is already stored, so repeated calls neither
        // restart the animation nor fire the listener.
        if(this.value != (value ? 1 : 0)) {
            this.bgView.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), value ? R.color.input_switch_true : R.color.input_switch_false));
            this.clearAnimation();

            // Slides from the old cell to the new one in steps of DP_36; turning on moves from 0
            // to DP_36. On the first call from initComponent the old value is -1, so the square
            // starts one cell left of 0 and slides to 0.
            TranslateAnimation anim = new TranslateAnimation(this.value * PixelsHelper.DP_36, (value ? 1 : 0) * PixelsHelper.DP_36, 0, 0);
            anim.setFillEnabled(true);
            // Fill-after keeps the square at its end offset once the 200 ms animation ends, since
            // a TranslateAnimation does not move the view's real position.
            anim.setFillAfter(true);
            anim.setDuration(200);
            this.bgView.startAnimation(anim);

            this.value = value ? 1 : 0;

            // No listener is set during construction yet, so the initial setValue(false) notifies
            // no one.
            if(this.onChange != null) {
                this.onChange.onChange(value);
            }
        }

        return this;
    }

    /**
     * Set change listener
     * @return this
     */
    public Switch setOnChange(final Switch.OnChange onChange) {
        this.onChange = onChange;
        return this;
    }

    public boolean getValue() {
        return this.value == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and measures with fixed values, two cells wide by one tall.
        super.onMeasure(PixelsHelper.DP_72, PixelsHelper.DP_36);
    }
}
