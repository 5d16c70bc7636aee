/*
 * Tests the splash, login and renew screens and the lock password dialog under Robolectric,
 * against a TestServer that refuses the code check and returns renewal details with the refusal.
 * Anything that waits on the server is polled with TestServer.await. tearDown drains the main
 * looper before stopping the server, so work queued by one test does not leak into the next.
 */
package com.galtevel.playermodern;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevel.playermodern.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    /**
     * Single-quoted JSON for the code check. It holds a refusal status with a message, plus a
     * renewal block with seller, message and URL, which RenewActivity turns into its text.
     */
    private static final String REFUSED = "{'authentification':[{'status':'002','msg':'Code expired'}],"
            + "'renew':{'seller':'TV Shop','renew_msg':'Expired on 2026-12-01','renew_url':'http://renew.example/a'}}";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server. Tests that need the network to fail stop it themselves.
        server = new TestServer().answer("api.code/", REFUSED);
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncer enable clicks again for the next test
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Takes the next activity started from this one and returns its class name, or null if none
     * was started.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Runs one splash: builds it, waits until it finishes, then checks that at least 3000 ms of
     * looper time passed and that it went to LoginActivity.
     */
    private void assertSplashGoesToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long start = SystemClock.uptimeMillis();
        // The splash measures its wait by the wall clock, so the looper's clock keeps pace with it.
        long[] wall = {System.currentTimeMillis()};
        // Each poll advances the looper by the wall time elapsed since the previous poll, so
        // delayed posts fire about when they would on a device.
        TestServer.await(() -> {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - wall[0]));
            wall[0] = now;
            return splash.isFinishing();
        });
        // Uptime here is Robolectric's looper clock, which only the idleFor calls above advance.
        // This checks that the splash held for at least 3 s.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void splashGoesToLoginWithoutCodeRefusedCodeOrServer() throws Exception {
        // First run, with no stored code.
        assertSplashGoesToLogin();
        Prefs.putString("active_code", "1712345678");
        // A stored code now gets the server's refusal and still ends on login.
        assertSplashGoesToLogin();
        server.stop();
        // With no server the request fails, and the splash still ends on login.
        assertSplashGoesToLogin();
    }

    /**
     * Builds a fresh login screen, types the code and clicks login. The caller asserts the
     * outcome.
     */
    private LoginActivity loginWith(String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.etCode.setText(code);
        login.btnLogin.performClick();
        return login;
    }

    /**
     * Polls until any toast exists, then returns the newest text.
     */
    private static String toast() throws Exception {
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginFillsStoredCodeAndRejectsBadInput() throws Exception {
        Prefs.putString("active_code", "1799");
        // A stored code prefills the field of a newly built login screen.
        assertEquals("1799", Robolectric.buildActivity(LoginActivity.class).setup().get().etCode.getText().toString());

        // An empty code neither shows the progress bar nor shows a toast.
        LoginActivity login = loginWith("");
        assertEquals(View.GONE, login.pb.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        loginWith("17a");
        // The input starts with 17, so the digits check is what rejects it.
        assertEquals("Please enter numbers!", toast());
        loginWith("1800");
        // All digits, but not starting with 17.
        assertEquals("Not a valid code!Enter a code with start of '17'", toast());
    }

    @Test
    public void loginShowsRefusalAndSwallowsBackWhileRunning() throws Exception {
        LoginActivity login = loginWith("1712345678");
        // A well-formed code starts the request and shows the progress bar.
        assertEquals(View.VISIBLE, login.pb.getVisibility());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back, pressed and released while the request runs, does not close the screen.
        assertFalse(login.isFinishing());
        // The refusal shows the code error toast, hides the bar and opens no other screen.
        assertEquals(login.getString(R.string.code_error), toast());
        assertEquals(View.GONE, login.pb.getVisibility());
        assertNull(next(login));
    }

    @Test
    public void loginWithoutServerAsksToCheckNetwork() throws Exception {
        // Stopping the server first makes the login request fail.
        server.stop();
        LoginActivity login = loginWith("1712345678");
        assertEquals(login.getString(R.string.check_network), toast());
    }

    @Test
    public void resetEmptiesFieldAndStoredCode() {
        Prefs.putString("active_code", "1712345678");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reset empties both the field and the stored code, which then reads as an empty string.
        login.btnReset.performClick();
        assertEquals("", login.etCode.getText().toString());
        assertEquals("", Prefs.getString("active_code"));
    }

    @Test
    public void renewShowsSellerAndClosesOnKeyOrTouch() throws Exception {
        Prefs.putString("active_code", "1712345678");
        RenewActivity renew = Robolectric.buildActivity(RenewActivity.class).setup().get();
        // The renewal text comes from the server, so wait until it is non-empty.
        TestServer.await(() -> renew.renewText.getText().length() > 0);
        // The text joins the refusal's seller, message and URL into one sentence.
        assertEquals("From your seller TV Shop, Expired on 2026-12-01, renew here: http://renew.example/a",
                renew.renewText.getText().toString());
        // OK closes the screen with the cancelled result code.
        renew.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(renew.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(renew).getResultCode());

        RenewActivity touched = Robolectric.buildActivity(RenewActivity.class).setup().get();
        // A touch at (5, 5) also closes it. A second instance is used because the first is already
        // finishing.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(touched.isFinishing());
    }

    @Test
    public void testScreenLockDialogClosesOnRightPassword() {
        // Building TestActivity shows the lock password dialog, which is then read back as the
        // latest dialog.
        Robolectric.buildActivity(TestActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.et_password);
        password.setText("1234");
        // Only the down event is sent. LockPasswordView checks the password on the down event and
        // consumes the up.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A wrong password keeps the dialog open and fills the message.
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().length() > 0);
        password.setText("0000");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // No password is stored in this test, so 0000 matches LockPasswordView's default and the
        // dialog closes.
        assertFalse(dialog.isShowing());
    }
}
