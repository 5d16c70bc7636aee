/*
 * Drives MainActivity with remote keys against a TestServer that serves one live package of three
 * HLS channels and one film package, then checks the media item the player received and which
 * overlays show. Stream URLs point at a local socket that never accepts, so the player stays
 * buffering and needs no real media. Every test starts from setUp's activity, with the menu
 * already listing its first level.
 */
package com.galtevel.playermodern;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen driven by remote keys. Live channels are HLS, as the server's are; the player is
 * real, and what it was given is read back, as Robolectric decodes no stream.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestServer server;
    /** Accepts no connection, so a stream given to the player stays buffering. */
    private ServerSocket streams;
    /**
     * The prefix of every stream URL, built from the socket's port.
     */
    private String base;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks any free port, 50 is the backlog, and the socket is bound to loopback only.
        streams = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + streams.getLocalPort() + "/";
        // Routes: the top bouquet list, the three channels of package 1, the film packages under
        // 102, and the one film in package 121.
        server = new TestServer()
                .answer("api.bouquets/", "{'bouquets':[{'id':1,'name':'News','type':'1','parent_id':-1}]}")
                .answer("api.channels/?package_id=1", "{'channels':[" + channel(1, "One") + ","
                        + channel(2, "Two") + "," + channel(3, "Three") + "]}")
                .answer("api.vodbouquets/?parent_id=102", "{'bouquets':[{'id':121,'name':'Action','type':'1','parent_id':102}]}")
                .answer("api.vodchannels/?package_id=121", "{'channels':[{'id':61,'name':'Fast Road','url':'"
                        + base + "film.mp4','package_id':121,'year':'2019','description':'A race'}]}");
        // setup takes the activity through create, start and resume to a visible state.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The menu opens on Live Channels, which lists its packages.
        TestServer.await(() -> activity.mMenuView.getChildCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server and closes the socket so their ports are freed.
        server.stop();
        streams.close();
    }

    /**
     * JSON for one live channel in package 1 whose URL is the base plus the id plus .m3u8. For
     * example, id 2 gives base followed by 2.m3u8.
     */
    private String channel(int id, String name) {
        return "{'id':" + id + ",'name':'" + name + "','url':'" + base + id + ".m3u8','package_id':1}";
    }

    /**
     * Sends a full down and up pair per key and drains the main looper after each, so work posted
     * for one key runs before the next key.
     */
    private void press(int... codes) {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Advances the looper clock, running everything posted within that span.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Assumes the player has been given an item and returns that item's URI.
     */
    private String playing() {
        return activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** Hides the menu, opens it with OK, and plays the second channel of News. */
    private void playTwoFromMenu() throws Exception {
        // Back hides the menu that is open at launch.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.mMenuView.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.mMenuView.getVisibility());
        // Waits until the reopened menu has three steps.
        TestServer.await(() -> activity.mMenuView.getChildCount() == 3);
        // Right enters the channel list, down moves to the second channel, and OK picks it.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // 550 ms lets the menu's delayed action run.
        idle(550);
    }

    @Test
    public void okOpensTheMenuWhereAChannelIsChosenAndPlayedWithItsName() throws Exception {
        playTwoFromMenu();
        assertEquals(base + "2.m3u8", playing());
        assertEquals(View.GONE, activity.mMenuView.getVisibility());
        assertEquals(View.VISIBLE, activity.infoView.getVisibility());
        assertEquals("Two", ((TextView) activity.infoView.findViewById(R.id.tv_channel_name)).getText().toString());
    }

    @Test
    public void upDownAndATypedNumberChangeTheChannel() throws Exception {
        playTwoFromMenu();
        // Up from Two goes to One.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(base + "1.m3u8", playing());
        // A typed digit takes effect only after a pause, and 2000 ms is enough for channel 3 to
        // start.
        press(KeyEvent.KEYCODE_3);
        idle(2000);
        assertEquals(base + "3.m3u8", playing());
        // Down from Three wraps to One.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(base + "1.m3u8", playing());
    }

    @Test
    public void aFilmPlaysWithTheControllerTakingPlayPause() throws Exception {
        // Two downs move the top level to the film section, which then lists its packages.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        TestServer.await(() -> activity.mMenuView.getChildCount() == 2);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        TestServer.await(() -> activity.mMenuView.getChildCount() == 3);
        // Right and OK pick the film, and after the delay its info dialog opens.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(550);
        // OK on the info dialog plays the film and brings up the media controller.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(base + "film.mp4", playing());
        assertEquals(View.VISIBLE, activity.cv.getVisibility());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The play/pause key reaches the controller, which turns play-when-ready off.
        assertFalse(activity.player.getPlayWhenReady());
    }

    @Test
    public void theSpinnerShowsWhileBufferingAndPlaybackStopsWhenTheScreenGoes() throws Exception {
        playTwoFromMenu();
        // The stream never connects, so the player keeps buffering and the spinner stays up.
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // Stopping the activity puts the player in the idle state and hides the spinner.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, activity.player.getPlaybackState());
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        // Restarting the activity prepares the player again, which puts it back into buffering.
        controller.restart();
        assertEquals(Player.STATE_BUFFERING, activity.player.getPlaybackState());
        // The playback thread is captured before destroy so its end can be checked afterwards.
        Thread playback = activity.player.getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        // Joins for up to 2 s. The thread has to be gone by then.
        playback.join(2000);
        assertFalse(playback.isAlive());
    }
}
