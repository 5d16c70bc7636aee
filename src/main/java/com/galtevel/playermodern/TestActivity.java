/*
 * Opens a dialog holding a LockPasswordView as soon as the activity is created, and closes it when
 * the view reports its action.
 */
package com.galtevel.playermodern;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.widget.LockPasswordView;

public class TestActivity extends AppCompatActivity {
    private Dialog dialog;

    private void showLockDialog() {
        // Kept in a field so onDestroy can dismiss it.
        dialog = new Dialog(this, R.style.DialogTheme);
        LockPasswordView lockView = new LockPasswordView(this);
        dialog.setContentView(lockView);
        dialog.show();
        // The listener is set after show, and it only logs and dismisses the dialog.
        lockView.setAction(new LockPasswordView.OnActionListener() {
            @Override
            public void onAction() {
                Logger.info("on enter");
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        showLockDialog();
    }


    @Override
    protected void onDestroy() {
        // Dismissing here, before the activity is destroyed, keeps the dialog's window from
        // outliving it.
        dialog.dismiss();
        super.onDestroy();
    }
}
