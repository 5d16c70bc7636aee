package com.galtevel.playermodern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.util.Prefs;

/**
 * Asks for the lock password. OK or ENTER checks it: the right one calls the listener, a wrong one
 * says so and clears the entry.
 */
public class LockPasswordView extends FrameLayout {
    public static final String KEY_PASSWORD = "lock_password";
    public static final String DEFAULT_PASSWORD = "0000";
    private EditText password;
    private TextView message;
    private OnActionListener listener;

    public LockPasswordView(Context context) {
        this(context, null);
    }

    public LockPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_lock_password, this);
        password = findViewById(R.id.et_password);
        message = findViewById(R.id.tv_message);
        password.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // The key up is consumed too, so the EditText never acts on it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    check();
                }
                return true;
            }
        });
        // Only the on-screen keyboard's action gets here; hardware keys are taken above.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                check();
                return true;
            }
        });
        password.requestFocus();
    }

    private void check() {
        if (Prefs.getString(KEY_PASSWORD, DEFAULT_PASSWORD).equals(password.getText().toString())) {
            if (listener != null) {
                listener.onAction();
            }
        } else {
            message.setText(R.string.wrong_password);
            password.setText("");
        }
    }

    public void setAction(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onAction();
    }
}
