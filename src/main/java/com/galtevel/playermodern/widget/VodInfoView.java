/*
 * Fills three text views from a VOD entry and reports clicks on the logo image to a listener set
 * through setAction. The click handler is attached once at construction, while data and listener
 * can be set later in either order.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.model.VodChannel;

/**
 * A film's name, year and description beside its picture. Clicking the picture plays it.
 */
public class VodInfoView extends FrameLayout {
    private TextView name;
    private TextView year;
    private TextView description;
    /**
     * Null until setAction is called. Logo clicks before then do nothing.
     */
    private OnLogoClickListener listener;

    public VodInfoView(Context context) {
        this(context, null);
    }

    public VodInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_vod_info, this);
        name = findViewById(R.id.tv_name);
        year = findViewById(R.id.tv_year);
        description = findViewById(R.id.tv_description);
        // The handler reads the listener field on each click, so setAction takes effect even after
        // the view is shown.
        findViewById(R.id.iv_logo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogoClick();
                }
            }
        });
    }

    /**
     * Overwrites all three fields on each call. The argument must not be null.
     */
    public void setData(VodChannel vod) {
        name.setText(vod.name);
        year.setText(vod.year);
        description.setText(vod.description);
    }

    public void setAction(OnLogoClickListener listener) {
        this.listener = listener;
    }

    public interface OnLogoClickListener {
        void onLogoClick();
    }
}
