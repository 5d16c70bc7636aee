/*
 * Shows whether a player is set to play, and its position over its duration. It also turns remote
 * and media keys into play, pause and 10 s seeks on that player. show makes the view visible and
 * starts a ticker that refreshes the text and reposts itself once a second. The ticker stops
 * reposting once the view is hidden or detached. setPlayer has to come before show or handleKey,
 * because update and the key cases call the player directly.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtevel.playermodern.R;
import com.google.android.exoplayer2.Player;

/**
 * Play state and position of a VOD item. The host passes it keys through handleKey. While
 * visible and attached, the text is refreshed every second.
 */
public class MediaControllerView extends FrameLayout {
    private Player player;
    private TextView state;
    private TextView time;
    /**
     * The ticker refreshes first and then reposts itself 1000 ms later, but only while the view is
     * visible and attached to a window. Hiding or detaching therefore ends the loop after at most
     * one more refresh.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            update();
            if (getVisibility() == VISIBLE && getWindowToken() != null) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaControllerView(Context context) {
        this(context, null);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_media_controller, this);
        state = findViewById(R.id.tv_play_state);
        time = findViewById(R.id.tv_time);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Drops any pending tick before running one now, so repeated show calls keep one loop
        // instead of starting another each time.
        removeCallbacks(ticker);
        ticker.run();
    }

    /**
     * Play/pause keys and seeking by 10 s. Returns false for any other key.
     */
    public boolean handleKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Flips play-when-ready rather than reading the playback state. For example, true
                // becomes false and pauses even while the player is still buffering.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.setPlayWhenReady(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Adds 10000 ms to the current position. Any clamping at the far end is left to
                // the player's seekTo.
                player.seekTo(player.getCurrentPosition() + 10000);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Clamped at zero. For example, at 4000 ms a rewind gives max(0, -6000) = 0, the
                // start of the item.
                player.seekTo(Math.max(0, player.getCurrentPosition() - 10000));
                break;
            default:
                // Keys not handled here skip the refresh and return false, so the host can act on
                // them.
                return false;
        }
        // Refreshes at once, so the new state shows without waiting up to a second for the ticker.
        update();
        return true;
    }

    private void update() {
        // The state text follows play-when-ready, not actual frame progress. Position and duration
        // are divided by 1000 because formatElapsedTime takes seconds; for example, 75000 ms
        // becomes 75 s, shown as 01:15.
        state.setText(player.getPlayWhenReady() ? R.string.playing : R.string.paused);
        // The duration is C.TIME_UNSET (negative) until it is known, and shows as 00:00.
        time.setText(DateUtils.formatElapsedTime(player.getCurrentPosition() / 1000) + " / "
                + DateUtils.formatElapsedTime(Math.max(0, player.getDuration()) / 1000));
    }
}
