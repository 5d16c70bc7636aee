/*
 * Checks a numeric activation code typed by the user against the auth service, and on status "001"
 * saves the code and opens the main screen. login() rejects input that is not all digits or does
 * not begin with "17". It then shows the progress bar and subscribes to AuthService.authenticate,
 * and the callbacks either store the result in Prefs or show a toast. The progress bar's
 * visibility is the busy flag that onKeyDown reads. onCreate prefills the field from the stored
 * code.
 */
package com.galtevel.playermodern;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.model.Authentification;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.EOFException;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity  {

    @BindView(R.id.edit_code)
     EditText etCode;
    @BindView(R.id.btn_reset)
     Button btnReset;
    @BindView(R.id.btn_login)
     Button btnLogin;
    @BindView(R.id.pb)
    ProgressBar pb;

    /**
     * Subscription from the latest login request; each login replaces it, and onStop disposes it
     * so results stop arriving once the activity is no longer visible.
     */
    private Disposable disposable;


    /**
     * Saves the code and server message under "active_code" and "active_msg", then opens the main
     * screen; called only for status "001".
     */
    private void handleExpired(final String code,String expireMsg) {
        Logger.debug("qhd expire msg:"+expireMsg);
        hideLoading();
        Prefs.putString("active_code", code);
        Prefs.putString("active_msg", expireMsg);
        navigateToMain();

    }

    /**
     * Scans from the last character back, so "12a" fails at 'a'; an empty string has nothing to
     * fail on and returns true.
     */
    public static boolean isAllDigits(String s) {
        int len = s.length();
        while (--len >= 0) {
            if (!Character.isDigit(s.charAt(len))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for an empty string; otherwise the string needs at least two characters, the first two
     * being 1 and 7: "1701" is true, while "1" and "2701" are false.
     */
    public static boolean startsWith17(String code) {
        return code.length() - 1 < 0
                || code.length() > 1
                && Character.getNumericValue(code.charAt(0)) == 1
                && Character.getNumericValue(code.charAt(1)) == 7;
    }


    /**
     * Falls back to a generic message when msg is null or empty.
     */
    private void showError(String msg) {
        hideLoading();
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this,"Login failed",Toast.LENGTH_SHORT).show();
    }

    private void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Adds 50dp of right padding to the login button while the progress bar shows; hideLoading
     * sets all padding back to zero.
     */
    private void showLoading() {
        pb.setVisibility(View.VISIBLE);
        btnLogin.setPadding(0, 0, DensityUtil.dpToPx(50.0F), 0);
    }

    private void hideLoading() {
        pb.setVisibility(View.GONE);
        btnLogin.setPadding(0, 0, 0, 0);
    }


    @OnClick(R.id.btn_login)
    public void login() {
        // Lowercasing leaves digits unchanged, so any letter still fails the isAllDigits check
        // below.
        final String code = etCode.getText().toString().toLowerCase(Locale.US);
        // Empty input is ignored silently, with no toast.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (!isAllDigits(code)) {
            showError("Please enter numbers!");
            return;
        }
        if (!startsWith17(code)) {
            showError("Not a valid code!Enter a code with start of '17'");
            return;
        }
        showLoading();

        // Only the first entry of the response list is read; any status other than "001" shows the
        // code error.
        disposable = AuthService.authenticate(CodeParams.create(code))
                .subscribe(new Consumer<Authentification>() {
                    @Override
                    public void accept(Authentification authentification) {
                        if ("001".equals(authentification.authentification.get(0).status)) {
                                handleExpired(code, authentification.authentification.get(0).msg);

                        } else {
                            showError(getString(R.string.code_error));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An EOFException is reported as a bad code, and every other failure as a
                        // network problem.
                        Logger.error(throwable,"");
                        if(throwable instanceof EOFException){
                            showError(getString(R.string.code_error));
                        }else{
                            showError(getString(R.string.check_network));
                        }


                    }
                });
    }
    @OnClick(R.id.btn_reset)
    public void reset() {
        // Clearing the stored code too means the splash and this screen find no saved code on the
        // next start.
        etCode.setText("");
        Prefs.putString("active_code", "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        final String code = Prefs.getString("active_code");
        if(!TextUtils.isEmpty(code))
            etCode.setText(code);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the progress bar is visible, every key including back is consumed, so a pending
        // request cannot be left by a key press.
        boolean isProcessing = pb.getVisibility() == View.VISIBLE;
        return isProcessing || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(disposable!=null){
            disposable.dispose();
        }
    }

}
