/*
 * Handles the SMS code step for the phone number passed in the "number" extra. The send and
 * confirm buttons start ReqAuth and ReqCheckAuth on worker threads, and both report to
 * CaptchaHandler, which uses the "action" data key to tell the replies apart. A Timer that starts
 * in initButton ticks once a second and drives the resend countdown through messages 100 and 101.
 * Every reply to a send request, whether it failed or succeeded, calls resetCountdown, which
 * restarts that countdown. A successful check closes the activity, and onDestroy cancels the
 * timer.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.socket.ReqAuth;
import com.selvinia.zuoyeshenqi.socket.ReqCheckAuth;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码页面
 * 
 */
public class Captcha extends Activity {

    // 验证码编辑输入框对象
    private EditText edit_Auth;
    // 重新发送验证码按钮
    private Button btn_Resend;
    // 发送验证码按钮
    private Button btn_Send;

    // 验证码界面消息对象
    private Handler handler = new CaptchaHandler();

    // 倒计时
    private int resendCountdown = 300;
    // 计时器
    private Timer timer;
    // 任务
    private TimerTask task;
    // 是否暂停
    private boolean isPause = false;
    // 读取上一个Activity传过来的手机号码
    private String number;

    // 对话框
    private ProgressDialog progressDialog;

    /**
     * 加载布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captcha);

        getIntentData();
        initConfig();
    }

    /**
     * 获取Intent Extra
     */
    private void getIntentData() {

        Intent intent = getIntent();
        // number stays null if the caller omits the extra, and it is passed as is to both
        // requests.
        number = intent.getStringExtra("number");
    }

    /**
     * 初始化组件
     */
    private void initConfig() {

        initEditText();
        initButton();

    }

    /**
     * 初始化编辑控件
     */
    private void initEditText() {
        edit_Auth = (EditText) findViewById(R.id.activity_captcha_EditText_captcha);
    }

    /**
     * 初始化按钮控件,添加点击事件
     */
    private void initButton() {

        Button btn_Back = (Button) findViewById(R.id.activity_captcha_Button_back);
        Button btn_Confirm = (Button) findViewById(R.id.activity_captcha_Button_confirm);
        btn_Resend = (Button) findViewById(R.id.activity_captcha_Button_resend);
        btn_Send = (Button) findViewById(R.id.activity_captcha_Button_send);

        // 设置触摸事件监听
        btn_Confirm.setOnTouchListener(UtilHelper.touchLight);
        btn_Resend.setOnTouchListener(UtilHelper.touchLight);
        btn_Send.setOnTouchListener(UtilHelper.touchLight);

        // 返回按钮
        btn_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Captcha.this.finish();

            }
        });
        // 验证按钮
        btn_Confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (edit_Auth.getText().toString().length() != 0) {

                    UtilHelper.hideKeyboard(Captcha.this);    
                    reqCheckAuth();
                } else {
                    Toast.makeText(Captcha.this, "请输入验证码", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // 发送验证码按钮
        btn_Send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reqAuth();

            }
        });

        // The task only decides what to post; the count itself is shown and decremented on the
        // main thread in case 100. Once the count reaches zero, it posts 101.
        task = new TimerTask() {

            @Override
            public void run() {

                if (resendCountdown > 0) {

                    // While isPause is true, ticks with a positive count post nothing, which
                    // freezes the countdown.
                    if (!isPause) {
                        handler.sendEmptyMessage(100);
                    }
                } else {
                    // isPause is set before 101 is sent, so later ticks send nothing until
                    // resetCountdown clears it.
                    isPause = true;
                    handler.sendEmptyMessage(101);
                }

            }
        };

        timer = new Timer();

        if (timer != null) {
            // With delay 0 and period 1000, the first tick comes right away, so a countdown from
            // 300 starts as soon as the screen opens.
            timer.schedule(task, 0, 1000);
        }

    }

    /**
     * 请求获取验证码
     */
    protected void reqAuth() {

        // The dialog can be dismissed with back but not by tapping outside it; the request keeps
        // running either way.
        progressDialog = ProgressDialog.show(this, null,
                "正在发送请求,请稍后...", false, true);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread() {

            public void run() {

                // The reply to this request carries action "reqauth", which makes the handler call
                // resetCountdown whether the request succeeded or failed.
                ReqAuth reqauth = new ReqAuth(handler,
                        Captcha.this, number);
                reqauth.reqAuthSocket();
            }
        }.start();

    }

    /**
     * 验证验证码
     */
    protected void reqCheckAuth() {


        progressDialog = ProgressDialog.show(this, null,
                "正在发送请求,请稍后...", false, true);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread() {

            public void run() {
                ReqCheckAuth reqcheckauth = new ReqCheckAuth(handler,
                        Captcha.this, number, edit_Auth.getText()
                                .toString());
                reqcheckauth.reqCheckAuthSocket();
            }
        }.start();

    }

    /**
     * 重置倒计时
     */
    private void resetCountdown() {

        // Restores the count to 300 and shows the resend label in place of the send button.
        // isPause is cleared last, so the timer resumes posting 100 with the fresh count.
        resendCountdown = 300;
        btn_Resend.setVisibility(View.VISIBLE);
        btn_Send.setVisibility(View.INVISIBLE);
        btn_Resend.setText(resendCountdown + "秒后重试");

        isPause = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here stops ticks from posting to the handler after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 验证码界面消息控制对象
     */
    @SuppressLint("HandlerLeak")
    private class CaptchaHandler extends Handler {

        // 获取从服务器返回的消息,进行界面逻辑处理
        @Override
        public void handleMessage(Message msg) {

            // Codes -1, 0 and 1 come from the network requests and dismiss the wait dialog; 100
            // and 101 come from the timer and touch only the two buttons.
            switch (msg.what) {
            // 连接服务器失败
            case -1:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // 如果是验证码发送请求
                if (msg.getData().getString("action") != null
                        && msg.getData().getString("action").equals("reqauth")) {
                    resetCountdown();
                }
                Toast.makeText(Captcha.this, "网络连接失败", Toast.LENGTH_SHORT)
                        .show();
                break;
            // 请求返回数据项失败
            case 0:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A reply with no action dismisses the dialog and shows nothing else.
                if (msg.getData().getString("action") != null) {

                    // 请求验证次数过多
                    if (msg.getData().getString("action").equals("reqauth")) {
                        Toast.makeText(Captcha.this, "对不起，一小时内最多发送3次验证码",
                                Toast.LENGTH_SHORT).show();
                        resetCountdown();
                    }
                    // 验证失败
                    if (msg.getData().getString("action").equals("reqcheckauth")) {
                        Toast.makeText(Captcha.this, "验证失败，请重试",
                                Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            // 请求返回数据成功
            case 1:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (msg.getData().getString("action") != null) {

                    // 成功发送验证码
                    if (msg.getData().getString("action").equals("reqauth")) {
                        Toast.makeText(Captcha.this, "稍后验证码短信会送达手机，请注意查收",
                                Toast.LENGTH_SHORT).show();
                        resetCountdown();
                    }
                    // 验证成功
                    if (msg.getData().getString("action").equals("reqcheckauth")) {
                        Toast.makeText(Captcha.this, "验证成功",
                                Toast.LENGTH_SHORT).show();
                        Captcha.this.finish();
                    }

                }
                break;
            // 计时器处理
            case 100:

                // The post-decrement shows the current value and then lowers it: with 300, the
                // label reads 300 and the count becomes 299. After 300 ticks the count is 0, and
                // the next tick posts 101.
                btn_Resend.setText(resendCountdown-- + "秒后重试");
                break;
            // 计时器结束
            case 101:

                // When the countdown ends, the send button replaces the resend label, so a new
                // code can be requested.
                btn_Resend.setVisibility(View.INVISIBLE);
                btn_Send.setVisibility(View.VISIBLE);
                break;
            // 默认,关闭等待框
            default:
                // Any other code only closes the wait dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;

            }

        }
    }
}
