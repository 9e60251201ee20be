/*
 * Shows a shop page in an embedded WebView, loading the URL passed in the "shop_url" intent extra.
 * onCreate binds the views and configures the WebView. It sends tel, sms and mailto links to other
 * apps, loads every other link in place, and drives a progress bar from load progress. On API 23
 * and above, scrolling posts handler messages that hide the bottom toolbar and bring it back
 * shortly after scrolling stops. The exit, back and forward buttons and the device back key move
 * through the WebView's history or close the screen.
 */
package com.valbenia.smartpro.shop.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;

public class ShopWebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that hides the bottom bar and schedules its return; WEB_BOTTOM_SHOW is the
     * delayed message that makes it visible again.
     */
    private static final int WEB_BOTTOM_DISSMISS = 1;

    private static final int WEB_BOTTOM_SHOW = 2;

    private WebView webView;

    private ProgressBar progressBar;

    private LinearLayout noticeLayout;

    private ImageView exitImage;

    private ImageView backImage;

    private ImageView forwardImage;

    private RelativeLayout bottomLayout;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the activity, where touching the bottom bar's visibility is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WEB_BOTTOM_DISSMISS:
                    // Dropping any pending SHOW before posting a new one means a stream of scroll
                    // events keeps pushing the reveal back; with events at 0, 50 and 120 ms, the
                    // bar reappears at 220 ms, 100 ms after the last one.
                    handler.removeMessages(WEB_BOTTOM_SHOW);
                    bottomLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(WEB_BOTTOM_SHOW, 100);
                    break;
                case WEB_BOTTOM_SHOW:
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // Returning false hands the message on to Handler's own handleMessage, which this
            // plain Handler does not override, so nothing further happens.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_web);
        String shopUrl = getIntent().getStringExtra("shop_url");
        webView = (WebView) findViewById(R.id.wv_shop);
        progressBar = (ProgressBar) findViewById(R.id.pb_shop_web);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_shop_web_notice);
        exitImage = (ImageView) findViewById(R.id.iv_shop_web_exit);
        backImage = (ImageView) findViewById(R.id.iv_shop_web_back);
        forwardImage = (ImageView) findViewById(R.id.iv_shop_web_forward);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_shop_web_bottom);
        webView.loadUrl(shopUrl);
        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染等级
        webSettings.setSupportZoom(false);      //不支持缩放
        webSettings.setAllowFileAccess(false);  //不允许访问文件
        webSettings.setSavePassword(false);     //不保存密码
        webSettings.setSupportMultipleWindows(false); //不支持多窗口
        webSettings.setAppCacheEnabled(true);   //启用应用缓存
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix checks are case-sensitive, so a link such as "TEL:" falls through to
                // the else branch and is loaded in the WebView.
                if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        // No app can open the link; the tap does nothing.
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;// 表示当前WebView可以处理打开新网页的请求，不用借助系统浏览器
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new page load hides the notice layout, including loads started by back and
                // forward navigation.
                noticeLayout.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100; any lower value shows it again, so each
                // new load brings it back.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // setOnScrollChangeListener exists on View only from API 23, so on older devices the
        // bottom bar never hides.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    handler.sendEmptyMessage(WEB_BOTTOM_DISSMISS);
                }
            });
        }
        exitImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        forwardImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and forward do nothing when the WebView has no history in that direction; only exit
        // closes the screen.
        switch (v.getId()) {
            case R.id.iv_shop_web_exit:
                finish();
                break;
            case R.id.iv_shop_web_back:
                if(webView.canGoBack()){
                    webView.goBack();
                }
                break;
            case R.id.iv_shop_web_forward:
                if(webView.canGoForward()){
                    webView.goForward();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through web history first; only when there is nothing left to go
        // back to does the superclass handle it.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
