/*
 * Draws text with a colored outline by rendering the view twice per frame. The first pass puts the
 * paint in stroke mode with the stroke color; the second pass switches back to fill mode and draws
 * the original colors on top. Outline width and color come from raw XML attributes read at
 * construction, or from the setters.
 */
package components.formatting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import lib.helpers.PixelsHelper;

public class TextViewStroked extends TextView {

    private static final String ATTR_STROKE_COLOR = "strokeColor";
    private static final String ATTR_STROKE_WIDTH = "strokeWidth";

    /**
     * Stays 0, which is fully transparent, until an attribute or a setter sets it, so the outline
     * is invisible by default.
     */
    private int strokeColor;
    private float strokeWidth;

    public TextViewStroked(Context context) {
        this(context, null);
    }

    public TextViewStroked(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewStroked(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public TextViewStroked(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.initComponent(context, attrs);

    }

    private void initComponent(Context context, AttributeSet attrs) {
        if (null != attrs) {
            final int length = attrs.getAttributeCount();
            String name;
            for (int i = 0; i < length; i++) {
                name = attrs.getAttributeName(i);
                switch (name) {
                    case ATTR_STROKE_WIDTH:
                        // The value must be a bare number of dp, such as "2"; a suffix such as
                        // "2dp" makes parseFloat throw.
                        this.strokeWidth = PixelsHelper.convertDpToPx(Float.parseFloat(attrs.getAttributeValue(i)));
                        break;
                    case ATTR_STROKE_COLOR:
                        // The attribute must reference a color resource; a literal value falls
                        // back to android.R.color.black.
                        this.strokeColor = ContextCompat.getColor(context,
                                attrs.getAttributeResourceValue(i, android.R.color.black));
                        break;
                }
            }
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint textPaint = this.getPaint();
        textPaint.setStyle(Paint.Style.STROKE);
        // Doubled because a stroke is centred on the glyph outline and the fill pass covers its
        // inner half: strokeWidth 3px paints 6px, leaving 3px visible outside the glyph.
        textPaint.setStrokeWidth(this.strokeWidth * 2);

        // Saved, as the whole state list, because the outline pass overwrites the text color,
        // which must be restored before the fill pass.
        ColorStateList textColors = this.getTextColors();
        this.setTextColor(this.strokeColor);
        super.onDraw(canvas);

        this.setTextColor(textColors);
        textPaint.setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
    }
}
