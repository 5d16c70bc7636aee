/*
 * Plays a bundled splash video and decides the next screen. With a stored activation code it asks
 * the auth service to check it: status "001" opens the main screen, and any other status or error
 * opens login. Both destinations go through postAfterMinDelay, which measures from startTime, so
 * startTime must be set before authentication begins. scheduler holds the pending navigation.
 */
package com.galtevel.playermodern;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.DelayedRunner;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.model.Authentification;

import io.reactivex.functions.Consumer;

public class SplashActivity extends AppCompatActivity  {
    @BindView(R.id.splash_mp4)
    VideoView splash;
    private long startTime;
    DelayedRunner scheduler = new DelayedRunner();

    // Keeps the splash on screen for at least 3.5 seconds after startTime.
    private void postAfterMinDelay(Runnable runnable) {
        // Example: a result 1200 ms after startTime is delayed 2300 ms, while one at 4000 ms runs
        // at once on the calling thread.
        if ((System.currentTimeMillis() - startTime) < 3500) {
            scheduler.postDelayed(runnable, 3500 - System.currentTimeMillis() + startTime);
        } else
            runnable.run();
    }


    public void goToLogin() {
        postAfterMinDelay(new Runnable() {
            @Override
            public void run() {
                // finish removes the splash from the back stack, so back from login does not
                // return here.
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    public void goToMain() {
        postAfterMinDelay(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        ButterKnife.bind(this);
        Logger.info("screen height %d, screen width %d, screen dpi:%d", DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth(), getResources().getDisplayMetrics().densityDpi);
        // Resource URI of the raw splash video inside this package.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;

        splash.setVideoURI(Uri.parse(uriPath));
        splash.start();
        splash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }


        });

        // Taken after the video starts and before authentication, and the minimum splash time
        // counts from here.
        startTime = System.currentTimeMillis();
        final String code = Prefs.getString("active_code");

        if(!TextUtils.isEmpty(code)){
            AuthService.authenticate(CodeParams.create(code))
                    .subscribe(new Consumer<Authentification>() {
                        @Override
                        public void accept(Authentification authentification) {
                            // As in login, only the first entry of the response is checked.
                            if ("001".equals(authentification.authentification.get(0).status)) {
                                goToMain();
                            }else{
                                goToLogin();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Any failure, network errors included, sends the user to login with
                            // no retry.
                            goToLogin();
                        }
                    });

        }else{
            // No stored code means going straight to login, still subject to the minimum delay.
            goToLogin();}

    }
}
