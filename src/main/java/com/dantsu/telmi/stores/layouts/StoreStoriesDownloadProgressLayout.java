package com.dantsu.telmi.stores.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dantsu.telmi.R;

/**
 * Custom LinearLayout with ProgressBar and Message for download story
 */
public class StoreStoriesDownloadProgressLayout extends LinearLayout {

    private static final String ATTR_SHAPE = "shape";
    private static final String ATTR_SHAPE_VALUE_CIRCULAR = "circular";
    private static final String ATTR_SHAPE_VALUE_LINE = "line";

    TextView progressMessage;
    ProgressBar progressBar;

    /**
     * Construct a new StoreStoriesDownloadProgressLayout
     *
     * @param context     The Context the view is running in, through which it can access the
     *                    current theme, resources, etc.
     */
    public StoreStoriesDownloadProgressLayout(Context context) {
        // Every constructor funnels into the four-argument one, so attribute parsing and inflation
        // happen exactly once.
        this(context, null);
    }

    /**
     * Construct a new StoreStoriesDownloadProgressLayout
     *
     * @param context     The Context the view is running in, through which it can access the
     *                    current theme, resources, etc.
     * @param attrs       The attributes of the XML tag that is inflating the view.
     */
    public StoreStoriesDownloadProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct a new StoreStoriesDownloadProgressLayout
     *
     * @param context     The Context the view is running in, through which it can access the
     *                    current theme, resources, etc.
     * @param attrs       The attributes of the XML tag that is inflating the view.
     * @param defStyle    An attribute in the current theme that contains a
     *                    reference to a style resource that supplies default values for
     *                    the view. Can be 0 to not look for defaults.
     */
    public StoreStoriesDownloadProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Construct a new StoreStoriesDownloadProgressLayout
     *
     * @param context     The Context the view is running in, through which it can access the
     *                    current theme, resources, etc.
     * @param attrs       The attributes of the XML tag that is inflating the view.
     * @param defStyle    An attribute in the current theme that contains a
     *                    reference to a style resource that supplies default values for
     *                    the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *                    supplies default values for the view, used only if
     *                    defStyle is 0 or can not be found in the theme. Can be 0
     *                    to not look for defaults.
     */
    public StoreStoriesDownloadProgressLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The four-argument LinearLayout constructor needs API level 21 or later.
        super(context, attrs, defStyle, defStyleRes);

        // The line layout is used when "shape" is absent or holds any value other than "circular".
        boolean isCircular = false;

        if (attrs != null) {
            int attrCount = attrs.getAttributeCount();
            for (int i = 0; i < attrCount; ++i) {
                String attrName = attrs.getAttributeName(i);
                // Matched by attribute name only, whatever its namespace.
                switch (attrName) {
                    case ATTR_SHAPE:
                        // Case-sensitive comparison of the raw attribute string, so "Circular" or
                        // a resource reference gives the line layout.
                        isCircular = attrs.getAttributeValue(i).equals(ATTR_SHAPE_VALUE_CIRCULAR);
                        break;
                }
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Children are attached to this layout directly. Both layouts must provide
        // progress_message and progress_bar, or the fields stay null and the setters throw.
        inflater.inflate(isCircular ? R.layout.store_stories_progress_circular : R.layout.store_stories_progress,this, true);
        this.progressMessage = findViewById(R.id.progress_message);
        this.progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Returns this so message and progress calls can be chained.
     */
    public StoreStoriesDownloadProgressLayout setMessage(String message) {
        this.progressMessage.setText(message);
        return this;
    }

    public StoreStoriesDownloadProgressLayout setProgress(int progress, int total) {
        // The maximum comes first, so a progress above the old maximum is not cut to it.
        this.progressBar.setMax(total);
        this.progressBar.setProgress(progress);
        return this;
    }

}
