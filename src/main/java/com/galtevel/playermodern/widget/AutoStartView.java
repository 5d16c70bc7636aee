/*
 * Shows a check box bound to the auto start setting, which is stored in Prefs as the string "true"
 * or "false". The box starts from the stored value and writes each change at once. BootReceiver
 * reads the same setting through isAutoStart.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.util.Prefs;

/**
 * Turns starting the app after boot on or off. Off by default.
 */
public class AutoStartView extends FrameLayout {
    public static final String KEY_AUTO_START = "auto_start";
    private CheckBox box;

    public AutoStartView(Context context) {
        this(context, null);
    }

    public AutoStartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_auto_start, this);
        box = findViewById(R.id.cb_auto_start);
        // Set before the listener is attached, so filling in the stored value does not write it
        // back.
        box.setChecked(isAutoStart());
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.putString(KEY_AUTO_START, String.valueOf(isChecked));
            }
        });
    }

    public static boolean isAutoStart() {
        // Boolean.parseBoolean is true only for "true", ignoring case, so anything else, or
        // nothing stored, means off.
        return Boolean.parseBoolean(Prefs.getString(KEY_AUTO_START));
    }

    public CheckBox getBox() {
        return box;
    }
}
