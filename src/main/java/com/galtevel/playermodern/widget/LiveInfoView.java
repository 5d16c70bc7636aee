/*
 * Puts a channel name into a banner, makes the banner visible and schedules it to hide again 5000
 * ms later through a DelayedRunner that the view owns.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.util.DelayedRunner;

/**
 * Banner with the name of the channel that just started. It hides itself after 5 s.
 */
public class LiveInfoView extends FrameLayout {
    private final DelayedRunner hideRunner = new DelayedRunner();
    private TextView name;

    public LiveInfoView(Context context) {
        this(context, null);
    }

    public LiveInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_live_info, this);
        name = findViewById(R.id.tv_channel_name);
    }

    /**
     * Can be called while the banner is already showing. The text is replaced at once.
     */
    public void show(String channelName) {
        name.setText(channelName);
        setVisibility(VISIBLE);
        // The hide is posted after the view is made visible, so the 5000 ms count from this call.
        hideRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 5000);
    }
}
