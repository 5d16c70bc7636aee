/*
 * Shows renewal details for the stored activation code. onCreate reads the code from Prefs and
 * starts a background thread that sends it to the server and parses the "renew" object from the
 * JSON reply. The thread passes a formatted line to the UI handler, which writes it into
 * renewText. Any key press or touch ends the screen with RESULT_CANCELED. code is set on the main
 * thread before the thread starts and is only read by the thread.
 */
package com.galtevel.playermodern;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.net.HttpUtil;
import com.galtevel.playermodern.util.Prefs;

import org.json.JSONObject;

public class RenewActivity extends AppCompatActivity  {

    @BindView(R.id.renew_text)
    TextView renewText;

    String code;

    /**
     * Bound to the thread that created the activity, so renewText is touched only from that
     * thread.
     */
    private final Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //消息码0：线程执行完成
                case 0:
                    Log.d("From",msg.getData().getString("seller"));
                    renewText.setText(msg.getData().getString("seller"));
                    break;
                default:
                    break;
            }
        }

    };

    Runnable fetchTask = new Runnable(){

        @Override
        public void run() {
            // Blocking network call, which is why this task runs on its own thread rather than the
            // main thread.
            String result = HttpUtil.request(AuthService.baseUrl() + "api.code/",code);
            Log.d("from",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject renewObj =  jsonObject.getJSONObject("renew");
                // A new Message has what == 0, the one case the handler acts on.
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                // Example: seller "A", renew_msg "expired" and renew_url "u" give "From your
                // seller A, expired, renew here: u".
                b.putString("seller", String.format("From your seller %s, %s, renew here: %s",renewObj.getString("seller"),renewObj.getString("renew_msg"),renewObj.getString("renew_url")));
                msg.setData(b);
                uiHandler.sendMessage(msg);

            }catch (Exception e){

            }

        }
    };

    /**
     * Each call starts a separate thread; the return value is always 0.
     */
    private int startFetch() {
        (new Thread(fetchTask)).start();
        return 0;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renew_activity);
        ButterKnife.bind(this);
        code = Prefs.getString("active_code");
        Toast.makeText(this,"当前CODE 为-----"+code+"---调试获取代理商--处于测试版自动输出",Toast.LENGTH_SHORT).show();
        startFetch();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Event!", "test");
        Toast.makeText(this,"Renew User Click-----调试用户遥控器事件--处于测试版自动输出",Toast.LENGTH_SHORT).show();
        finishWithResult();

        // Finishing is requested before the key also goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("Event!", "test");
        Toast.makeText(this,"Renew User Click-----调试用户点按事件--处于测试版自动输出",Toast.LENGTH_SHORT).show();
        finishWithResult();

        return super.onTouchEvent(event);
    }
}
