/*
 * Shows one of two server pages, or a debug page, in a web view chosen by
 * GlobalVariable.showViewCode. initView finds the view, hands onWhat to a MessageHandler,
 * configures settings and the client, then loads the page. When a non-debug page finishes loading,
 * an injected script hides its first "header-bar" element. Message 1001 runs onBackPressed, which
 * asks the listener to close the fragment.
 */
package com.rendara.fragment.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.global.GlobalVariable;
import com.aldedex.global.MyGlobal;
import com.rendara.util.QLog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import mvp.UserView;
import mvp.UserPresenter;

import app.util.MessageHandler;

public class WebViewFragment extends BaseFragment<UserPresenter> implements UserView{
    private WebView webView;
    /**
     * Joined to MyGlobal.serverurl by plain concatenation, so any separator must come from
     * serverurl.
     */
    private String mobileNumberUrl = "index.php?m=&c=Index&a=mobileNumber";
    private String updatePasswordUrl = "index.php?m=&c=Index&a=updatePassword";

    private void initWebSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(QLog.isDebuggable());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持javascript
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSupportZoom(true);//是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        webSettings.setDisplayZoomControls(false);//不显示原生的缩放控件
        // No cache, plus clearing cache, history and form data, so each opening fetches fresh
        // content with an empty back stack.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the host has handled the URL, so links inside a page never
                // navigate; only loadUrl calls from this class change the page.
                return true;//拦截所有跳转
            }
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                QLog.info("onPageStarted :" + url);
            }
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                QLog.info("结束加载了 **** **** "+url);
                // If the page has no such element, the script throws inside the page and nothing
                // else happens.
                if(!url.contains("debugtbs.qq.com"))
                    webView.loadUrl("javascript:(function() {"
                            +"document.getElementsByClassName('header-bar')[0].style.display='none';"
                            +"})()");
            }
            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("errro", errorCode + "---" + description +" --- "+failingUrl);
            }
            @Override public void onLoadResource(WebView view, String url) {    }
        });
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void loadPage()
    {
        webView.clearCache(true);
        webView.clearHistory();
        webView.reload();
        // showViewCode 1 loads the mobile-number page, 2 the update-password page, and any other
        // value the debug host.
        if(GlobalVariable.showViewCode == 1) webView.loadUrl(MyGlobal.serverurl + mobileNumberUrl);
        else if(GlobalVariable.showViewCode == 2) webView.loadUrl(MyGlobal.serverurl + updatePasswordUrl);
        else webView.loadUrl("debugtbs.qq.com");
        QLog.info("加载网页："+GlobalVariable.showViewCode);
    }

    @Override protected int getLayoutId() {return R.layout.web_view_f;}
    @Override protected UserPresenter createPresenter() {  return new UserPresenter(this); }
    @Override protected void initView(View view, Bundle savedInstanceState) {
        webView = (WebView) view.findViewById(R.id.webView);
        // The MessageHandler instance is not kept in a field; onWhat is its callback.
        new MessageHandler(this::onWhat);
        initWebSettings();
        loadPage();
    }
    @Override public boolean onBackPressed() {
        // The listener comes from BaseFragment and may be null; the method returns false after
        // notifying it.
        if (null != listener) listener.onCloseFragment();
        return false;
    }
    void onWhat(int what, Bundle bundle, String errText)
    {
        // Only message 1001 is handled; the bundle and errText are ignored.
        switch (what) {
            case 1001: onBackPressed(); break;
        }
    }
}
