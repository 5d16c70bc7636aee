/*
 * A frame holding a single progress bar created in code, with no layout file. Showing or hiding it
 * is left to whoever holds the view.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner shown while the video buffers. The host toggles its visibility.
 */
public class VideoLoadingView extends FrameLayout {

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added with the frame's default layout parameters, which are wrap-content at the
        // top-start corner.
        addView(new ProgressBar(context));
    }
}
