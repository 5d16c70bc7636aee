/*
 * Plays live channels and VOD streams through one ExoPlayer drawn on a SurfaceView that is added
 * to mVideoView. The menu view reports each choice through its listener, which calls play. While
 * the menu is hidden, dispatchKeyEvent gives key downs to cv first. It then maps OK and MENU to
 * reopening the menu, up and down to neighbouring channels, and digits to a typed channel number.
 * The player is stopped in onStop and prepared again in onStart if it still has an item. It is
 * released in onDestroy, after any pending number entry is cancelled.
 */
package com.galtevel.playermodern;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.VodChannel;
import com.galtevel.playermodern.util.DelayedRunner;
import com.galtevel.playermodern.widget.DecodeSettingView;
import com.galtevel.playermodern.widget.LiveInfoView;
import com.galtevel.playermodern.widget.MediaControllerView;
import com.galtevel.playermodern.widget.QHDMenuView;
import com.galtevel.playermodern.widget.VideoLoadingView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * The player screen. The menu picks what plays; with the menu hidden, the remote switches
 * channels and cv handles VOD playback keys.
 */
public class MainActivity extends AppCompatActivity {
    @BindView(R.id.loading_view)
    VideoLoadingView loadingView;
    @BindView(R.id.video_view)
    FrameLayout mVideoView;
    @BindView(R.id.menu_view)
    QHDMenuView mMenuView;
    @BindView(R.id.info_view)
    LiveInfoView infoView;
    @BindView(R.id.cv)
    MediaControllerView cv;
    @BindView(R.id.tv_num)
    TextView tvNum;

    SimpleExoPlayer player;
    private final DelayedRunner numberRunner = new DelayedRunner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        MApplication app = (MApplication) getApplication();
        // Extension decoders are preferred only when the application reports them available and
        // the decode setting asks for software decoding; otherwise they are off. The setting is
        // read only here, so a change applies to the next player built.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(app.isExtensionsEnabled() && DecodeSettingView.isSoftDecode()
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        // The media source factory takes its data sources from the application, which gets the
        // shared singleton bandwidth meter.
        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(
                        app.createDataSourceFactory(DefaultBandwidthMeter.getSingletonInstance(this))))
                .build();
        SurfaceView surfaceView = new SurfaceView(this);
        mVideoView.addView(surfaceView);
        player.setVideoSurfaceView(surfaceView);
        // The loading view is visible only while buffering; every other state, including idle and
        // ended, hides it.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                loadingView.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }
        });
        cv.setPlayer(player);

        mMenuView.setOnAction(new QHDMenuView.OnChannelActionListener() {
            @Override
            public void onChannelSelected(Channel channel) {
                play(channel.url);
                // cv is hidden for live channels and shown for VOD items, so its key handling
                // below only applies while a VOD item is up.
                cv.setVisibility(View.GONE);
                infoView.show(channel.name);
            }

            @Override
            public void onVodSelected(VodChannel vod) {
                // Some menu paths leave the menu open, and it would take the keys meant for cv.
                mMenuView.hide();
                play(vod.url);
                cv.show();
            }
        });
        // The menu opens at start, because nothing plays until a first choice is made there.
        mMenuView.show();
    }

    /**
     * Replaces whatever item was set, prepares it and starts it as soon as it is ready. Both live
     * channels and VOD items go through here.
     */
    private void play(String url) {
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Digits add to the number in tvNum. 2 s after the last one, the channel at that 1-based
     * position is played.
     */
    private void typeDigit(int digit) {
        // If tvNum is hidden, a new number starts. Example: tvNum shows "12" and 3 is pressed,
        // giving "123". At most four digits are kept; a fifth leaves the text unchanged but still
        // restarts the wait.
        String typed = (tvNum.getVisibility() == View.VISIBLE ? tvNum.getText().toString() : "") + digit;
        if (typed.length() <= 4) {
            tvNum.setText(typed);
        }
        tvNum.setVisibility(View.VISIBLE);
        // DelayedRunner drops the pending run when a new one is posted, so each digit restarts the
        // 2 s wait and only the final number is played.
        numberRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvNum.setVisibility(View.GONE);
                mMenuView.playChannelAt(Integer.parseInt(tvNum.getText().toString()));
            }
        }, 2000);
    }

    /**
     * While the menu is visible it gets every key as usual. Otherwise key downs are handled here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key ups, and every key while the menu is open, take the normal dispatch path, so the
        // menu's own focus handling keeps working.
        if (mMenuView.getVisibility() == View.VISIBLE || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }
        // cv gets the first chance only while it is visible; keys it declines fall through to the
        // channel keys below.
        if (cv.getVisibility() == View.VISIBLE && cv.handleKey(event)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
                mMenuView.show();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                mMenuView.playPrevious();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mMenuView.playNext();
                return true;
        }
        // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit; for
        // example, KEYCODE_7 gives 7.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            typeDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Off screen (HOME, another app) the stream stops, so it is not heard behind them; back on
     * screen what was playing starts again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // After stop the player keeps its item, so prepare reloads it. Play-when-ready is still
        // true from play, so playback resumes. Nothing happens before the first choice.
        if (player.getCurrentMediaItem() != null) {
            player.prepare();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first keeps a pending number entry from reaching the menu after the activity
        // is gone.
        numberRunner.cancel();
        player.release();
    }
}
