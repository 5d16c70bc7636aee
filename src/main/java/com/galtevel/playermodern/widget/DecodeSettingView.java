/*
 * Shows a radio group bound to the soft decode setting, which is stored in Prefs as "true" or
 * "false". MainActivity reads it through isSoftDecode when it builds its player. refresh checks
 * the button that matches the stored value, and the group's listener writes each change back. The
 * panel's focus methods focus the button for the stored choice; release does nothing.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.util.Prefs;

/**
 * Chooses hardware or software decoding for the player. Hardware is the default.
 */
public class DecodeSettingView extends FrameLayout implements ListPanel {
    public static final String KEY_SOFT_DECODE = "soft_decode";
    public RadioButton softDecode;
    private RadioButton hardDecode;
    private RadioGroup group;

    public DecodeSettingView(Context context) {
        this(context, null);
    }

    public DecodeSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecodeSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_decode_setting, this);
        group = findViewById(R.id.rg_decode);
        softDecode = findViewById(R.id.rb_soft_decode);
        hardDecode = findViewById(R.id.rb_hard_decode);
        // Called before the listener is attached, so this first check stores nothing. Later
        // refresh calls may fire the listener, which then stores the value that was just read.
        refresh();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Prefs.putString(KEY_SOFT_DECODE, String.valueOf(checkedId == R.id.rb_soft_decode));
            }
        });
    }

    public static boolean isSoftDecode() {
        // With nothing stored, parseBoolean returns false, which selects hardware decoding.
        return Boolean.parseBoolean(Prefs.getString(KEY_SOFT_DECODE));
    }

    @Override
    public void refresh() {
        group.check(isSoftDecode() ? R.id.rb_soft_decode : R.id.rb_hard_decode);
    }

    @Override
    public void release() {
    }

    @Override
    public void restoreFocus() {
        (isSoftDecode() ? softDecode : hardDecode).requestFocus();
    }

    @Override
    public void getFocus() {
        restoreFocus();
    }
}
