/*
 * Starts SplashActivity in a new task when the system reports that boot has completed and the
 * stored auto start setting is on. Any other broadcast is ignored.
 */
package com.galtevel.playermodern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtevel.playermodern.widget.AutoStartView;

/**
 * Starts the app after boot when auto start is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && AutoStartView.isAutoStart()) {
            // NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
