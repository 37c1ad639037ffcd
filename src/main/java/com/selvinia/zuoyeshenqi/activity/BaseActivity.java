/*
 * Builds the shared frame for the app's screens: a title bar, a bottom search bar and a middle
 * container that subclasses fill through setContentLayout. A search starts in one of two ways.
 * Typed text goes in through the keyboard search action, and spoken text goes in through a long
 * press on the hold-search button, which opens the recognizer dialog. Both paths end in search(),
 * which shows a wait dialog and runs SearchText on a worker thread. SearchHandler then receives
 * the reply on the main thread and either opens QuestionsList or shows an error toast. The keyword
 * field is shared by the typing path, the voice path and the handler.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.socket.SearchText;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

/**
 * 基础Activity
 * 
 */
public class BaseActivity extends Activity implements View.OnClickListener,View.OnLongClickListener,USCRecognizerDialogListener {

    /**
     * Root view inflated by setContentLayout; it stays null until that method runs, and
     * setLauoutBackground checks for that.
     */
    private View contentView;

    // 返回按钮控件
    private Button btn_Back;

    // 菜单按钮控件
    private Button btn_Menu;
    
    // 搜索模式切换按钮控件
    private Button btn_SearchModel;
    
    // 底部按住搜索按钮控件
    private Button btn_HoleSearch;
    
    // 收藏按钮控件
    private Button btn_Cloud;
    
    // 搜索框控件
    private EditText edit_Keyword;

    // 标题文本控件
    private TextView text_Title;

    // 头部布局
    private View titlebar;

    // 底部布局
    private View bottombar;

    // 语音搜索对象
    private USCRecognizerDialog recognizer;
    // 是否语音搜索
    private boolean isVoice = false;

    // 搜索Handler
    private Handler searchHandler = new SearchHandler();

    // 搜索关键词
    private String keyword;

    // 等待框
    private ProgressDialog progressDialog;

    /**
     * 实例化语音搜索对象
     */
    private void initUSCRecognizerDialog() {

        // The recognizer is built once in onCreate, before the buttons are wired, so it exists by
        // the time onLongClick can call show(). Because this activity is its listener, recognized
        // text arrives in onResult.
        recognizer = new USCRecognizerDialog(this,
                "YOUR_USC_APP_KEY");
        recognizer.setSampleRate(16000);
        recognizer.setEngine("general");
        recognizer.setListener(this);
    }

    /**
     * 加载布局
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be set before initConfig, because every findViewById in the init
        // methods looks up views inside activity_baseactivity.
        setContentView(R.layout.activity_baseactivity);

        initUSCRecognizerDialog();
        initConfig();

    };

    /**
     * 初始化配置参数
     */
    private void initConfig() {
        initTitlebar();
        initBottombar();
        initTextView();
        initEditText();
        initButton();
    }

    /**
     * 初始化头部控件
     */
    private void initTitlebar() {
        titlebar = findViewById(R.id.activity_baseactivity_include_titlebar);
    }

    /**
     * 初始化底部控件
     */
    private void initBottombar() {
        bottombar = findViewById(R.id.activity_baseactivity_include_bottombar);
    }

    /**
     * 初始化按钮控件
     */
    private void initButton() {

        // All five buttons come from the title bar and bottom bar of the base layout; subclasses
        // reach them through the getters below.
        btn_Back = (Button) findViewById(R.id.baseactivity_titlebar_Button_back);
        btn_Menu = (Button) findViewById(R.id.baseactivity_titlebar_Button_menu);
        btn_SearchModel = (Button) findViewById(R.id.baseactivity_bottombar_searchmodel);
        btn_HoleSearch = (Button) findViewById(R.id.baseactivity_bottombar_holdsearch);
        btn_Cloud = (Button) findViewById(R.id.baseactivity_bottombar_Button_recent);

        // 设置触摸事件监听
        btn_SearchModel.setOnTouchListener(UtilHelper.touchLight);
        btn_Cloud.setOnTouchListener(UtilHelper.touchLight);
        
        btn_Back.setOnClickListener(this);
        btn_SearchModel.setOnClickListener(this);
        // The hold-search button reacts to a long press rather than a click, and onClick only
        // makes it visible while voice mode is on.
        btn_HoleSearch.setOnLongClickListener(this);
        btn_Cloud.setOnClickListener(this);
    }

    /**
     * 初始化文本编辑控件
     */
    private void initEditText() {
        edit_Keyword = (EditText) findViewById(R.id.baseactivity_bottombar_EditText_search);
        edit_Keyword
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only the keyboard's search action triggers a search; other editor
                        // actions fall through to return false. Empty text leaves keyword as ""
                        // and starts no search. Non-empty text is copied into keyword and the
                        // field is cleared before search runs.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            keyword = "";
                            if (edit_Keyword.getText().toString().length() != 0) {
                                keyword = edit_Keyword.getText().toString();
                                edit_Keyword.setText("");
                                search(keyword);
                            }
                        }
                        // Returning false reports the action as not consumed, so the keyboard's
                        // default handling still applies.
                        return false;
                    }
                });
    }

    /**
     * 初始化文本显示
     */
    protected void initTextView() {
        text_Title = (TextView) findViewById(R.id.baseactivity_titlebar_TextView_title);
    }

    /**
     * 设置中间的布局
     * 
     * @param layoutRsourceId
     */
    public void setContentLayout(int layoutRsourceId) {

        // The container only exists after BaseActivity.onCreate has set the base layout, so
        // subclasses must call this after super.onCreate.
        LinearLayout ly_content = (LinearLayout) findViewById(R.id.activity_baseactivity_LinearLayout_ll);
        // 获取LayoutInflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent, so MATCH_PARENT params are set by hand. Each call
        // adds another child to the container, and contentView keeps only the latest one.
        contentView = inflater.inflate(layoutRsourceId, null);
        // 设置contentView为matchParent
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(p);
        contentView.setBackground(null);
        // If the container is missing, the view is still inflated and stored but never shown.
        if (null != ly_content) {
            // 将contentView加入
            ly_content.addView(contentView);
        }

    }

    public View getLyContentView() {
        return contentView;
    }
    
    public Button getbtn_Back() {
        return btn_Back;
    }
    public Button getbtn_Menu() {
        return btn_Menu;
    }

    public Button getbtn_SearchModel() {
        return btn_SearchModel;
    }

    public Button getbtn_HoleSearch() {
        return btn_HoleSearch;
    }

    public Button getbtn_Cloud() {
        return btn_Cloud;
    }

    public EditText getedit_Keyword() {
        return edit_Keyword;
    }
    /**
     * 设置Layout_Background
     */
    public void setLauoutBackground(boolean isDrawable, int backgroundId) {

        // This does nothing until setContentLayout has run. When isDrawable is true, backgroundId
        // is loaded as a drawable; otherwise the same id is read as a color resource.
        if (null != getLyContentView()) {
            Resources res = getResources();
            if (isDrawable) {
                getLyContentView().setBackground(res.getDrawable(backgroundId));
            } else {
                getLyContentView()
                        .setBackgroundColor(res.getColor(backgroundId));
            }
        }
    }

    /**
     * 设置标题内容
     */
    public void setTitle(String title) {
        if (null != text_Title) {
            text_Title.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        text_Title.setText(getString(titleId));
    }

    /**
     * 隐藏标题文本
     */
    public void hideTitleView() {
        if (null != text_Title) {
            text_Title.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitlebar() {
        if (null != titlebar) {
            titlebar.setVisibility(View.GONE);
        }
    }
    /**
     * 隐藏底部栏
     */
    public void hideBottombar() {
        if (null != bottombar) {
            bottombar.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏菜单按钮
     */
    public void hidebtn_Menu() {
        if (null != btn_Menu) {
            btn_Menu.setVisibility(View.GONE);
        }
    }
    /**
     * 隐藏收藏按钮
     */
    public void hidebtn_Cloud() {
        if (null != btn_Cloud) {
            btn_Cloud.setVisibility(View.GONE);
        }
    }
    
    /**
     * 控件点击事件处理
     */
    @Override
    public void onClick(View v) {

        // The three checks are separate ifs that compare views by identity, so any other view that
        // uses this listener falls through with no effect.
        if (v == btn_Back) {

            UtilHelper.hideKeyboard(this);
            
            this.finish();
        }
        if (v == btn_SearchModel) {

            // Toggles between typing and voice mode: the mode button's image swaps, and the
            // hold-search button is shown only in voice mode. The keyboard is hidden when entering
            // voice mode.
            if (isVoice) {
                
                isVoice = false;
                
                btn_SearchModel.setBackground(null);
                btn_SearchModel.setBackgroundResource(R.drawable.homepage_voice_normal);
                btn_HoleSearch.setVisibility(View.INVISIBLE);
                
            }else{
                
                UtilHelper.hideKeyboard(this);
                
                isVoice = true;

                btn_SearchModel.setBackground(null);
                btn_SearchModel.setBackgroundResource(R.drawable.homepage_text);
                btn_HoleSearch.setVisibility(View.VISIBLE);

            }
            
        }
        if (v == btn_Cloud) {
            
            UtilHelper.hideKeyboard(this);

            // The registration flag lives in the "UserInfo" preferences with a default of false,
            // so users who have never registered are sent to Regist instead of CollectList.
            SharedPreferences sp = getSharedPreferences("UserInfo",
                    Context.MODE_PRIVATE);
            boolean isRegist = sp.getBoolean("isRegist", false);
            
            Intent intent;
            if (isRegist) {
                intent = new Intent(this, CollectList.class);
            } else {
                intent = new Intent(this, Regist.class);
            }
            
            startActivity(intent);
        }
        
    }

    @Override
    public boolean onLongClick(View v) {
     
        // keyword is emptied before the dialog opens, because onResult appends each recognized
        // piece to it.
        if (v == btn_HoleSearch) {

            keyword = "";
            recognizer.show();
            
        }
        return false;
    }
    
    /**
     * 语音搜索结果
     */
    @Override
    public void onResult(String words, boolean isLast) {

        // Partial results build up across calls: for example, "ab" and then "cd" with isLast true
        // give keyword "abcd", which is then searched. If the final keyword is empty, the dialog
        // is cancelled and no search runs.
        keyword += words;
        if (isLast) {
            if (keyword.length()!=0) {
                search(keyword);
            } else {
                recognizer.cancel();
                Toast.makeText(BaseActivity.this, "没有听到声音，请重试",
                        Toast.LENGTH_SHORT).show();   
            }
        }

    }


    @Override
    public void onEnd(USCError error) {
    }

    /**
     * 搜索
     */
    protected void search(final String content) {

        // Passing cancelable true lets the back key dismiss the dialog, while taps outside it are
        // blocked. Dismissing the dialog does not stop the search thread.
        progressDialog = ProgressDialog.show(this, null,
                "正在搜索，请等候....", false, true);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread() {

            public void run() {

                // SearchText runs on this worker thread and replies through searchHandler. That
                // handler was created on the main thread with the activity, so handleMessage runs
                // there and can start activities and show toasts.
                SearchText search = new SearchText(searchHandler,
                        BaseActivity.this, 1, content);
                search.searchTextSocket();
            }
        }.start();

    }

    /**
     * 查询数据返回
     * 
     *
     */
    @SuppressLint("HandlerLeak")
    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // msg.what is -1 for a connection failure, 0 for a failed search and 1 for success;
            // every branch, including the default, dismisses the wait dialog first.
            switch (msg.what) {
            // 网络连接失败
            case -1:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(BaseActivity.this,
                        "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                break;
            // 搜索失败
            case 0:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(BaseActivity.this,
                        "搜索失败，请重试",
                        Toast.LENGTH_SHORT).show();
                break;
            // 解析数据成功
            case 1:

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Intent intent = new Intent(BaseActivity.this,
                        QuestionsList.class);
                intent.putExtra("page", 1);

                // 消息带有"from"时,使用消息中的关键词
                if (msg.getData().containsKey("from")) {
                    // A reply carrying "from" overrides the shared keyword with its own, so later
                    // searches and the QuestionsList screen both see the keyword from the message.
                    keyword = msg.getData().getString("keyword");
                    intent.putExtra("keyword", keyword);
                } else {
                    intent.putExtra("keyword", keyword);
                }
                // The raw result string is passed on without parsing, and the list always opens at
                // page 1.
                intent.putExtra("result", msg.getData().getString("result"));
                startActivity(intent);

                break;
            default:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            }
        }
    }

}
