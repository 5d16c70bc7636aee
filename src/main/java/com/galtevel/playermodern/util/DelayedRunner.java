package com.galtevel.playermodern.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one runnable after a delay on the main thread. Posting again replaces the pending one.
 */
public class DelayedRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void postDelayed(Runnable runnable, long delayMillis) {
        cancel();
        pending = runnable;
        handler.postDelayed(runnable, delayMillis);
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
