/*
 * Builds a horizontal header row: a title text that takes all free width and, to its right, a row
 * of 50dp icon buttons. The title and one built-in icon come from raw XML attributes or from the
 * setters, and more icons can be added to the row at runtime. Child views are inflated through the
 * global activity's inflater, so that activity must be available when the view is created.
 */
package components.formatting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dantsu.telmi.GlobalActivity;
import com.dantsu.telmi.R;

import lib.helpers.PixelsHelper;

public class Title extends LinearLayout {

    private static final String ATTR_ICON = "icon";
    private static final String ATTR_TITLE = "title";

    private LinearLayout layoutIcons;
    private TextView icon;
    private TextView title;

    public Title(Context context) {
        this(context, null);
    }

    public Title(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Title(Context context, AttributeSet attrs, int defStyleAttr) {
        // R.style.title_container is passed as the default style resource, so it applies wherever
        // the layout and theme set nothing.
        super(context, attrs, defStyleAttr, R.style.title_container);

        this.initComponent(context, attrs);

    }

    private void initComponent(Context context, AttributeSet attrs) {
        String iconText = null;
        String titleText = null;

        if (null != attrs) {
            final int length = attrs.getAttributeCount();
            String name;
            for (int i = 0; i < length; i++) {
                name = attrs.getAttributeName(i);
                switch (name) {
                    case ATTR_TITLE:
                        titleText = attrs.getAttributeValue(i);
                        break;
                    case ATTR_ICON:
                        iconText = attrs.getAttributeValue(i);
                        break;
                }
            }
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = GlobalActivity.get().getLayoutInflater();

        // Inflated with no parent, so layout params from the XML root are dropped; the sizes are
        // set explicitly by addView below.
        this.title = (TextView) inflater.inflate(R.layout.title_text, null);
        if (titleText != null) {
            this.setTitle(titleText);
        }

        this.icon = (TextView) inflater.inflate(R.layout.title_button_icon, null);
        if (iconText == null) {
            this.icon.setVisibility(GONE);
        } else {
            // The empty listener only makes the icon clickable; callers replace it through
            // setOnClickIcon or setIcon.
            this.setIcon(iconText, v -> {
            });
        }

        this.layoutIcons = new LinearLayout(context);

        this.layoutIcons.addView(this.icon, new LinearLayout.LayoutParams(PixelsHelper.DP_50, PixelsHelper.DP_50));
        // Width 0 with weight 1 lets the title take all the space left after the icon row.
        addView(this.title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(this.layoutIcons, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public Title resetIcons() {
        // Removes every icon, including the built-in one; addIcon can then rebuild the row.
        this.layoutIcons.removeAllViews();
        return this;
    }

    public Title setIcon(String icon, View.OnClickListener onClickIcon) {
        this.setIcon(icon);
        this.icon.setOnClickListener(onClickIcon);
        return this;
    }

    public Title setIcon(String icon) {
        this.icon.setVisibility(VISIBLE);
        this.icon.setText(icon);

        return this;
    }

    public TextView addIcon(String icon, View.OnClickListener onClickIcon) {
        TextView tv = (TextView) GlobalActivity.get().getLayoutInflater().inflate(R.layout.title_button_icon, null);
        tv.setText(icon);
        tv.setOnClickListener(onClickIcon);

        // Index 0 puts each new icon leftmost, so the built-in icon stays at the right end. The
        // returned view lets callers change or hide it later.
        this.layoutIcons.addView(tv, 0,
                new LinearLayout.LayoutParams(PixelsHelper.DP_50, PixelsHelper.DP_50));

        return tv;
    }

    public Title setOnClickIcon(View.OnClickListener onClickIcon) {
        this.icon.setOnClickListener(onClickIcon);
        return this;
    }

    public Title setTitle(String title) {
        this.title.setText(title);

        return this;
    }
}
