/*
 * Shows two check boxes preset to an item's favourite and lock flags and reports each later toggle
 * to the listener given through setListener. A single change listener serves both boxes and tells
 * them apart by view id.
 */
package com.galtevel.playermodern.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galtevel.playermodern.R;

/**
 * Two boxes for an item's favourite and lock flags. Each change is passed to the listener.
 */
public class FavoriteLockDialog extends Dialog {
    /**
     * Null until setListener is called. Toggles made before then are dropped, not queued.
     */
    private FavoriteLockListener listener;

    public FavoriteLockDialog(Context context, boolean isFavorite, boolean isLock) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_favorite_lock);
        CheckBox favorite = findViewById(R.id.cb_favorite);
        CheckBox lock = findViewById(R.id.cb_lock);
        // Set before the listener, so the starting states are not reported.
        favorite.setChecked(isFavorite);
        lock.setChecked(isLock);
        CompoundButton.OnCheckedChangeListener onChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton box, boolean isChecked) {
                if (listener == null) return;
                // Only the favourite box is matched by id. The else branch covers the lock box,
                // the only other box this listener is attached to.
                if (box.getId() == R.id.cb_favorite) {
                    listener.onFavoriteChanged(isChecked);
                } else {
                    listener.onLockChanged(isChecked);
                }
            }
        };
        favorite.setOnCheckedChangeListener(onChange);
        lock.setOnCheckedChangeListener(onChange);
    }

    /**
     * Can be called after the dialog is shown. The change listener reads this field on every
     * toggle, so later changes go to the newest listener.
     */
    public void setListener(FavoriteLockListener listener) {
        this.listener = listener;
    }

    public interface FavoriteLockListener {
        void onFavoriteChanged(boolean isSelected);

        void onLockChanged(boolean isSelected);
    }
}
