/*
 * Walks MainActivity's drill-down menu with remote keys against a TestServer that serves nested
 * live packages, series and film packages, a version and a refused code. The tests check what
 * plays, which dialogs open, and what ends up stored in CodeParams and Prefs. Each menu step is a
 * child of the menu view whose first child is its list; steps waits for a count because the server
 * answers off the main thread. Helpers send full key pairs and advance the looper, and ok adds the
 * 600 ms after which the panels have acted. The screen is fixed at 1280 by 720 dp landscape.
 */
package com.galtevel.playermodern;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.ChannelContainer;
import com.galtevel.playermodern.model.Package;
import com.galtevel.playermodern.model.VodChannel;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.widget.AutoStartView;
import com.galtevel.playermodern.widget.DecodeSettingView;
import com.galtevel.playermodern.widget.LiveChannelView;
import com.galtevel.playermodern.widget.QHDMenuView;
import com.google.android.exoplayer2.MediaItem;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's drill-down menu, driven with remote keys as MainActivity holds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class MenuTest {
    private TestServer server;
    private MainActivity act;
    private QHDMenuView menu;

    @Before
    public void setUp() throws Exception {
        // Routes: News, type 2, nests Local, while Sport, type 1, holds a channel directly. The
        // packages under 101 and 102 are series and films, and the code check is refused.
        server = new TestServer()
                .answer("api.bouquets/", "{'bouquets':[{'id':1,'name':'News','type':'2','parent_id':-1},{'id':3,'name':'Sport','type':'1','parent_id':-1}]}")
                .answer("api.bouquets/?parent_id=1", "{'bouquets':[{'id':2,'name':'Local','type':'1','parent_id':1}]}")
                .answer("api.channels/?package_id=2", "{'channels':[{'id':21,'name':'A','url':'u21','package_id':2},{'id':22,'name':'B','url':'u22','package_id':2}]}")
                .answer("api.channels/?package_id=3", "{'channels':[{'id':31,'name':'S','url':'u31','package_id':3}]}")
                .answer("api.vodbouquets/?parent_id=101", "{'bouquets':[{'id':5,'name':'Drama','type':'1','parent_id':101}]}")
                .answer("api.vodbouquets/?parent_id=102", "{'bouquets':[{'id':6,'name':'Action','type':'1','parent_id':102}]}")
                .answer("api.vodchannels/?package_id=5", "{'channels':[{'id':51,'name':'E1','url':'u51'},{'id':52,'name':'E2','url':'u52'},{'id':53,'name':'E3','url':'u53'}]}")
                .answer("api.vodchannels/?package_id=6", "{'channels':[{'id':61,'name':'F1','url':'u61','year':'2001','description':'First'},{'id':62,'name':'F2','url':'u62'}]}")
                .answer("api.version/", "{'version_code':2,'version_name':'1.1','url':'http://download.example/x.apk'}")
                .answer("api.code/", "{'authentification':[{'status':'002','msg':'refused'}]}");
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = act.mMenuView;
    }

    @After
    public void tearDown() {
        // Removes the trampoline io scheduler that one test installs, so later tests use the
        // normal io scheduler again.
        RxJavaPlugins.reset();
        server.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A full press, down then up. Afterwards only tasks that are already due run.
     */
    private void key(int code) {
        act.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        act.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        idle(0);
    }

    private void keys(int code, int times) {
        for (int i = 0; i < times; i++) key(code);
    }

    /** OK on a list row: the panels act 550 ms later. */
    private void ok() {
        key(KEYCODE_DPAD_CENTER);
        idle(600);
    }

    /** A remote's long press: 30 rapid presses after the first. */
    private void longPress() {
        // No time passes between the presses, so together they read as one held key.
        keys(KEYCODE_DPAD_CENTER, 31);
    }

    /**
     * Like key, but sent to a dialog, which takes its keys separately from the activity.
     */
    private static void dialogKey(Dialog dialog, int code) {
        dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        idle(0);
    }

    /**
     * The newest dialog Robolectric has recorded, which may already be dismissed.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Types into the newest dialog's password field and sends the ENTER down event, which is the
     * event LockPasswordView checks on.
     */
    private static void password(String text) {
        EditText field = dialog().findViewById(R.id.et_password);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER));
        idle(0);
    }

    /**
     * Polls until the menu has the given number of steps.
     */
    private void steps(int count) throws Exception {
        TestServer.await(() -> menu.getChildCount() == count);
    }

    /**
     * A step's list is the first child of that step's view.
     */
    private ListView list(int step) {
        return (ListView) ((ViewGroup) menu.getChildAt(step)).getChildAt(0);
    }

    /**
     * Joins a step's row titles with spaces, for example B D A.
     */
    private String titles(int step) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list(step).getCount(); i++) {
            out.append(((ChannelContainer) list(step).getItemAtPosition(i)).getTitle()).append(' ');
        }
        return out.toString().trim();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * The URI the player holds, or null when it was given nothing.
     */
    private String playing() {
        MediaItem item = act.player.getCurrentMediaItem();
        return item == null ? null : item.playbackProperties.uri.toString();
    }

    /**
     * The test JSON uses single quotes, which are swapped for double quotes before Gson parses it.
     * No value can therefore contain a quote.
     */
    private static <T> T json(String text, Class<T> type) {
        return new Gson().fromJson(text.replace('\'', '"'), type);
    }

    @Test
    public void liveChannelPlaysAndItsPathIsReselected() throws Exception {
        steps(2); // the menu opens on Live Channels
        key(KEYCODE_DPAD_RIGHT);
        steps(3); // News is nested: its sub-packages
        key(KEYCODE_DPAD_RIGHT);
        steps(4); // Local: its channels
        // Into Local's channels, then down to B, the second one.
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        ok();
        // B's URL plays, and choosing a channel also hides the menu.
        assertEquals("u22", playing());
        assertEquals(View.GONE, menu.getVisibility());

        key(KEYCODE_DPAD_CENTER); // opens the menu again on B
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu reopens on the played channel: its list has focus with row 1, B, selected.
        assertTrue(list(3).hasFocus());
        assertEquals(1, list(3).getSelectedItemPosition());
        keys(KEYCODE_DPAD_LEFT, 2);
        key(KEYCODE_DPAD_DOWN); // wander off to Sport, then leave
        // Two lefts reach the top level. Down to Sport then replaces step 2 with a channel view.
        TestServer.await(() -> menu.getChildAt(2) instanceof LiveChannelView);
        key(KEYCODE_BACK);
        key(KEYCODE_DPAD_CENTER); // News, Local and B come back
        // Reopening restores the played path: four steps again, with Local's two channels.
        TestServer.await(() -> menu.getChildCount() == 4 && list(3).getCount() == 2);
        assertTrue(list(3).hasFocus());
        assertEquals(1, ((LiveChannelView) menu.getChildAt(3)).getSelection());

        // A second activity is built while the first one's stored state remains.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = act.mMenuView;
        steps(4); // a new menu walks News, Local, B by itself
        assertEquals(2, list(3).getCount());
        assertTrue(list(3).hasFocus());
        assertEquals(1, ((LiveChannelView) menu.getChildAt(3)).getSelection());
    }

    @Test
    public void remoteMovesBetweenStepsWrapsAtEndsAndHides() throws Exception {
        steps(2);
        key(KEYCODE_DPAD_RIGHT);
        steps(3);
        key(KEYCODE_DPAD_RIGHT);
        steps(4);
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_UP); // first channel: up wraps to the last
        assertEquals(1, list(3).getSelectedItemPosition());
        key(KEYCODE_DPAD_DOWN); // and down back to the first
        assertEquals(0, list(3).getSelectedItemPosition());

        // The first left keeps all four steps and moves focus to Local's list.
        key(KEYCODE_DPAD_LEFT);
        assertTrue(list(2).hasFocus());
        key(KEYCODE_DPAD_LEFT);
        assertTrue(list(1).hasFocus());
        assertEquals(3, menu.getChildCount()); // the channels of the step left are dropped
        // Right moves focus on again, and the channel step is reloaded.
        key(KEYCODE_DPAD_RIGHT);
        assertTrue(list(2).hasFocus());
        steps(4);

        key(KEYCODE_DPAD_LEFT);
        key(KEYCODE_DPAD_UP); // News wraps to Sport, a channel package
        TestServer.await(() -> menu.getChildAt(2) instanceof LiveChannelView && list(2).getCount() == 1);
        assertEquals(3, menu.getChildCount());

        // Back hides the menu and MENU shows it.
        key(KEYCODE_BACK);
        assertEquals(View.GONE, menu.getVisibility());
        key(KEYCODE_MENU);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // With no keys pressed, the menu is still up at 34 s and gone by 35 s.
        idle(34000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        idle(1000);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void lockedSeriesAsksPasswordThenAnEpisodePlays() throws Exception {
        key(KEYCODE_DPAD_DOWN); // VOD Series: packages under 101
        steps(2);
        key(KEYCODE_DPAD_RIGHT);
        // A long press on Drama opens the flags dialog. Ticking lock and pressing back leaves
        // Drama locked.
        longPress();
        Dialog flags = dialog();
        flags.findViewById(R.id.cb_lock).performClick();
        dialogKey(flags, KEYCODE_BACK);

        key(KEYCODE_DPAD_CENTER); // the long press hid the menu
        idle(600);
        // OK on the locked Drama asks for the password instead of opening the series.
        ok();
        Dialog lock = dialog();
        password("0000");
        // The series dialog follows the password asynchronously, so wait for any dialog other than
        // the lock one.
        TestServer.await(() -> dialog() != lock);
        Dialog series = dialog();
        assertEquals("Drama", ((TextView) series.findViewById(R.id.tv_name)).getText().toString());
        dialogKey(series, KEYCODE_DPAD_CENTER); // row 0 is the last element
        // Hence u53, the URL of E3, the third of the three episodes.
        assertEquals("u53", playing());
        assertFalse(series.isShowing());
        // Playing closes both the series dialog and the lock dialog.
        assertFalse(lock.isShowing());
    }

    @Test
    public void filmShowsInfoPlaysAndWhenLockedNeedsThePassword() throws Exception {
        keys(KEYCODE_DPAD_DOWN, 2); // VOD Films: packages under 102
        steps(2);
        key(KEYCODE_DPAD_RIGHT);
        steps(3);
        key(KEYCODE_DPAD_RIGHT);
        // OK on F1 opens its info dialog, filled with the film's description.
        ok();
        Dialog info = dialog();
        assertEquals("First", ((TextView) info.findViewById(R.id.tv_description)).getText().toString());
        dialogKey(info, KEYCODE_DPAD_CENTER);
        assertEquals("u61", playing());
        assertFalse(info.isShowing());

        // OK reopens the menu on F1. Down moves to F2, and a long press opens F2's flags.
        key(KEYCODE_DPAD_CENTER);
        key(KEYCODE_DPAD_DOWN);
        longPress();
        Dialog flags = dialog();
        flags.findViewById(R.id.cb_lock).performClick();
        dialogKey(flags, KEYCODE_BACK);

        key(KEYCODE_DPAD_CENTER);
        idle(600);
        ok();
        // OK on the locked F2's info dialog asks for the password.
        dialogKey(dialog(), KEYCODE_DPAD_CENTER);
        password("1234");
        // A wrong password shows the message, and F1 keeps playing.
        assertEquals(act.getString(R.string.wrong_password),
                ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals("u61", playing());
        password("0000");
        // The right password plays F2 and closes the dialog.
        assertEquals("u62", playing());
        assertFalse(dialog().isShowing());

        key(KEYCODE_DPAD_CENTER);
        longPress(); // unlocking asks for the password first
        flags = dialog();
        flags.findViewById(R.id.cb_lock).performClick();
        // Unticking lock opens the password dialog first. After 0000, the flags dialog is closed
        // with back.
        password("0000");
        dialogKey(flags, KEYCODE_BACK);
        key(KEYCODE_DPAD_CENTER);
        idle(600);
        ok();
        dialogKey(dialog(), KEYCODE_DPAD_CENTER);
        assertFalse(dialog().isShowing()); // played, no password asked
    }

    @Test
    public void regularChannelsListPlayedOnesMostPlayedFirst() {
        CodeParams.savePackage(json("{'id':2,'name':'Local','type':'1','parent_id':1}", Package.class));
        CodeParams.savePackage(json("{'id':1,'name':'News','type':'2'}", Package.class));
        // The order comes from the stored counts. B, opened 3 times, comes first; D and A were
        // each opened once, and D's later lastTime of 9 puts it before A's 5. E was never opened,
        // so it is left out.
        String[] stored = {"{'id':21,'name':'A','openTimes':1,'lastTime':5}", "{'id':22,'name':'B','url':'u22','openTimes':3}",
                "{'id':23,'name':'D','openTimes':1,'lastTime':9}", "{'id':24,'name':'E','isFavorite':true}"};
        for (String channel : stored) {
            Channel c = json(channel, Channel.class);
            // Every stored channel is tied to package 2, Local.
            c.packId = 2;
            CodeParams.saveChannel(c);
        }
        // Three downs reach the regular channels section.
        keys(KEYCODE_DPAD_DOWN, 3);
        assertEquals("B D A", titles(1));
        key(KEYCODE_DPAD_RIGHT);
        ok();
        // OK on B plays u22 and raises B's count from 3 to 4, so it stays first.
        assertEquals("u22", playing());
        assertEquals(4, CodeParams.getRegularChannels().get(0).openTimes);
    }

    @Test
    public void favoritesListChannelVodAndLockedPackage() throws Exception {
        // One favourite of each kind: a channel, a film, and a locked package.
        CodeParams.saveChannel(json("{'id':31,'name':'S','isFavorite':true}", Channel.class));
        CodeParams.saveVodChannel(json("{'id':61,'name':'F1','url':'u61','isFavorite':true}", VodChannel.class));
        CodeParams.savePackage(json("{'id':5,'name':'Drama','type':'1','isFavorite':true,'isLock':true}", Package.class));
        keys(KEYCODE_DPAD_DOWN, 4);
        // The rows come out as channel, film, then package.
        assertEquals("S F1 Drama", titles(1));
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        ok();
        // The second row, F1, plays without a dialog.
        assertEquals("u61", playing());

        key(KEYCODE_DPAD_CENTER);
        key(KEYCODE_DPAD_DOWN);
        // The locked Drama row asks for the password, then opens its series dialog, where OK plays
        // E3.
        ok();
        Dialog lock = dialog();
        password("0000");
        TestServer.await(() -> dialog() != lock);
        dialogKey(dialog(), KEYCODE_DPAD_CENTER);
        assertEquals("u53", playing());
        assertFalse(lock.isShowing());
    }

    @Test
    public void settingsPanelsShowAndStoreTheirChoices() throws Exception {
        Prefs.putString("active_code", "C0DE");
        Prefs.putString("active_msg", "30 days");
        keys(KEYCODE_DPAD_DOWN, 5);
        key(KEYCODE_DPAD_RIGHT); // Software Update
        // The server's version name arrives asynchronously, while the current one is read from the
        // app's package.
        TestServer.await(() -> text(R.id.tv_new_version).endsWith("1.1"));
        assertTrue(text(R.id.tv_current_version).endsWith("1.0"));
        act.findViewById(R.id.btn_update).requestFocus();
        key(KEYCODE_DPAD_LEFT); // back from the button to the settings
        assertTrue(list(1).hasFocus());

        // The refusal is delivered before the next key is read.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        key(KEYCODE_DPAD_DOWN); // Days Remaining
        // Despite the refusal, the stored message is shown and left unchanged.
        assertEquals("30 days", text(R.id.tv_msg));
        assertEquals("30 days", Prefs.getString("active_msg"));

        key(KEYCODE_DPAD_DOWN); // Use Tutorial
        assertEquals(act.getString(R.string.tutorial), text(R.id.tv_tutorial));

        Application app = RuntimeEnvironment.getApplication();
        // A boot broadcast starts nothing while auto start is off.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity()); // auto start is off at first
        keys(KEYCODE_DPAD_DOWN, 2); // Auto Start
        // Focus goes straight to the check box, and OK ticks it.
        act.findViewById(R.id.cb_auto_start).requestFocus();
        key(KEYCODE_DPAD_CENTER);
        assertTrue(AutoStartView.isAutoStart());
        key(KEYCODE_DPAD_LEFT);
        assertTrue(list(1).hasFocus());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        // With auto start on, the boot broadcast opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        key(KEYCODE_DPAD_DOWN); // Decode
        // OK on the soft decode option stores that choice.
        act.findViewById(R.id.rb_soft_decode).requestFocus();
        key(KEYCODE_DPAD_CENTER);
        assertTrue(DecodeSettingView.isSoftDecode());
    }

    /**
     * Five downs reach the settings, right enters them, three downs reach Factory Reset, and the
     * confirm dialog is returned.
     */
    private Dialog resetDialog() {
        keys(KEYCODE_DPAD_DOWN, 5);
        key(KEYCODE_DPAD_RIGHT);
        keys(KEYCODE_DPAD_DOWN, 3);
        key(KEYCODE_DPAD_CENTER); // a reset needs OK, not just focus
        return dialog();
    }

    /**
     * Takes the next started activity. A second call returns null when only one was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(act).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void factoryResetNoClosesYesClearsAndOpensLoginOnce() throws Exception {
        Prefs.putString("active_code", "C0DE");
        CodeParams.saveChannel(json("{'id':31,'name':'S','isFavorite':true,'openTimes':2}", Channel.class));
        Dialog reset = resetDialog();
        // No closes the dialog and keeps the stored code.
        reset.findViewById(R.id.btn_no).performClick();
        assertFalse(reset.isShowing());
        assertEquals("C0DE", Prefs.getString("active_code"));

        key(KEYCODE_DPAD_CENTER); // the menu again, on Factory Reset
        key(KEYCODE_DPAD_CENTER);
        dialog().findViewById(R.id.btn_yes).performClick();
        // Yes at once empties the stored code and both the favourite and regular channel lists.
        assertEquals("", Prefs.getString("active_code"));
        assertTrue(CodeParams.getFavorites().isEmpty() && CodeParams.getRegularChannels().isEmpty());
        // After 2 s, login has been started exactly once and the activity is finishing.
        idle(2000);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
        assertTrue(act.isFinishing());

        server.stop();
        server = new TestServer(); // the reset forgot the server setting too
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = act.mMenuView;
        reset = resetDialog();
        reset.findViewById(R.id.btn_yes).performClick();
        dialogKey(reset, KEYCODE_BACK); // closed before the 2 s are up
        idle(2000);
        // Closing the dialog early does not cancel the delayed start of login, which still happens
        // exactly once.
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
    }
}
