package com.galtevel.playermodern.util;

import android.os.SystemClock;

public class ClickThrottle {
    private long lastTime;

    /**
     * True when the previous call was less than millis ago. The first call never is.
     */
    public boolean isFastClick(long millis) {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastTime != 0 && now - lastTime < millis;
        lastTime = now;
        return fast;
    }
}
