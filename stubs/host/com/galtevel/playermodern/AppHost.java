/*
 * Drives the app screen by screen under Robolectric. It reserves a free port by opening and
 * closing a socket, starts the node server on that port and echoes its first output line. It then
 * builds each activity and idles the main looper for up to 40 steps of 100 ms, until that activity
 * starts another. It prints the activity's visible text and follows the next started intent until
 * none is left, destroying the server process at the end.
 */
package com.galtevel.playermodern;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android TV box that would host the app, which can't be had here. It starts the
 * stand-in server (stubs/server.js) on a free port, points the app's server setting at it, starts
 * the app as the launcher would (or the screen named by -Dapp.start), and prints what each screen
 * shows as the app moves on. With -Dapp.code it types that code on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("node", "stubs/server.js", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
            Prefs.putString(AuthService.BASE_URL_KEY, "http://127.0.0.1:" + port + "/apinew/");
            Intent intent = new Intent().setClassName("com.galtevel.playermodern",
                    "com.galtevel.playermodern." + System.getProperty("app.start", "SplashActivity"));
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                for (int i = 0; i < 40 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                print(activity);
                if (activity instanceof LoginActivity && System.getProperty("app.code") != null) {
                    ((LoginActivity) activity).etCode.setText(System.getProperty("app.code"));
                    ((LoginActivity) activity).btnLogin.performClick();
                    for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(50);
                    }
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                }
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.destroy();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) text = "[" + ((EditText) view).getHint() + "]";
            if (text.length() > 0) System.out.println(indent + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), view.getClass().getName().startsWith("com.galtevel") ? indent + "  " : indent);
        } else if (view instanceof android.widget.VideoView) {
            System.out.println(indent + "[video]");
        }
    }
}
