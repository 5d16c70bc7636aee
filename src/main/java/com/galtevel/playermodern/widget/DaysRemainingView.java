/*
 * Inflates a layout with two text views and fills them through setActiveInfo. The code is placed
 * into the active_code string resource, and the message is shown as it is given.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtevel.playermodern.R;

/**
 * The activation code and the server's message about it, such as its expiry.
 */
public class DaysRemainingView extends FrameLayout {
    private TextView code;
    private TextView msg;

    public DaysRemainingView(Context context) {
        this(context, null);
    }

    public DaysRemainingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysRemainingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_days_remaining, this);
        code = findViewById(R.id.tv_code);
        msg = findViewById(R.id.tv_msg);
    }

    public void setActiveInfo(String activeCode, String activeMsg) {
        // getString with an argument formats it into the resource text, so the code appears
        // wherever that resource puts its placeholder.
        code.setText(getContext().getString(R.string.active_code, activeCode));
        msg.setText(activeMsg);
    }
}
