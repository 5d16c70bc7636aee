/*
 * Container that inflates the tutorial layout into itself when it is built.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.galtevel.playermodern.R;

public class TutorialView extends FrameLayout {

    public TutorialView(Context context) {
        this(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        // Passing this as root attaches the inflated layout directly as a child.
        LayoutInflater.from(getContext()).inflate(R.layout.use_tutorial_layout, this);
    }


}
