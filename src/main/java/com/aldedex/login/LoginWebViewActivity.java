/*
 * Shows a cloud login page in an embedded WebView, keeps navigation on hosts under vendor.example,
 * and mirrors the page's own title in the native title bar. The start address comes from the
 * intent's "uri" extra, and onCreate wires a MessageHandler to onWhat before the WebView is built.
 * The WebViewClient checks each navigation. When the page redirects to the login page with a
 * ReturnUrl, it sends message 1001, which onWhat turns into finish(). After each load, injected
 * scripts hide page header elements and read a title to show natively. Page alerts become toasts,
 * confirms become native dialogs, and prompts are refused.
 */
package com.aldedex.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.aldedex.cloud.R;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;

import app.util.ErrorReporter;
import app.util.MessageHandler;

import java.util.Locale;

public class LoginWebViewActivity extends AppCompatActivity {
    /**
     * Holds the "uri" extra from the launching intent. It stays empty when onCreate rejects the
     * intent, and it is loaded only if isCloudUrl accepts it.
     */
    private String originURI = "";
    private WebView webView = null;
    private ImageView img_goback_loginWebView = null;
    private TextView title = null;

    /**
     * Created in onCreate before initWebView runs, so the login-redirect message sent from the
     * WebViewClient always has a handler to reach.
     */
    private MessageHandler myHandler;

    /**
     * Every message code, including the 1001 sent on the login redirect, falls to the default
     * branch and closes the activity.
     */
    private void onWhat(int _what, Bundle _bundle, String _info){
        switch (_what){

            default:
                finish();
        }
    }

    private void initUI(){
        setWebViewTitle("");
        img_goback_loginWebView= (ImageView)findViewById(R.id.btn_back);
        // Goes through onBackPressed, so the button first steps back through the page history
        // before leaving the screen.
        img_goback_loginWebView.setOnClickListener(v->{
            onBackPressed();
        });
    }


    private void initWebView()throws Exception{
        webView = (WebView)findViewById(R.id.login_webView);
        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates on its own. Blocked hosts are
            // dropped, the login redirect becomes message 1001, and any other cloud address is
            // loaded here explicitly.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                QLog.debug("LoginWebViewActivity: shouldOverrideUrlLoading: "+url);
                if(!isCloudUrl(url)) {//不在云端范围之内的地址跳转，禁止
                    view.stopLoading();
                    return true;
                }

                // The redirect is treated as the end of the login flow: the page is not loaded and
                // the activity closes through onWhat.
                if(url.contains("/index.php?m=&c=Uc&a=login&ReturnUrl=")){//登录成功后页面跳转
                    view.stopLoading();
                    myHandler.sendEmpty(1001);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
            // Each script function is defined by one javascript: load and run by the next. Each
            // function targets only the first element with that class or tag. On a page without
            // that element the call throws inside the page and changes nothing.
            @Override
            public void onPageFinished(WebView webView, String webPathName) {
                QLog.debug("LoginWebViewActivity: onPageFinished: "+webPathName);
                //将js注入到网页中，实现自定义目的，首先是隐藏头部的标题栏。
                webView.loadUrl("javascript:function myFunction_hiddenHeaderBar(){document.getElementsByClassName(\"header-bar\")[0].style.visibility = \"hidden\";}");
                webView.loadUrl("javascript:myFunction_hiddenHeaderBar()");
                //将js注入到网页中，实现自定义目的，获取标题栏上的标题，不同页面不一样，对不上就获取不到。
                webView.loadUrl("javascript:function getWebTitle(){return document.getElementsByClassName(\"header-bar\")[0].innerText}");
                webView.loadUrl("javascript:function getWebTitle2(){return document.getElementsByTagName(\"h4\")[0].innerHTML}");
                //将js注入到网页中，隐藏页面上的title-item元素。
                webView.loadUrl("javascript:function myFunction_hiddenTitleItem(){document.getElementsByClassName(\"title-item\")[0].style.visibility = \"hidden\";}");
                webView.loadUrl("javascript:myFunction_hiddenTitleItem()");
                // evaluateJavascript needs API 19, so on older devices the native title keeps the
                // empty text set by initUI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if(webPathName.contains("privacy")) {//如果包含这个路径，直接在标题栏上显示隐私条例
                        setWebViewTitle(getString(R.string.UserPrivatyButton1));
                    } else {
                        //获取网页上的标题，并显示在本地标题栏上。
                        webView.evaluateJavascript("javascript:getWebTitle()", value->{
                            // The result arrives JSON-encoded: a string comes wrapped in double
                            // quotes, which the substring strips, and a null or undefined result
                            // arrives as the text null.
                            if (!value.isEmpty() && !value.equals("null")) {
                                setWebViewTitle(value.substring(1, value.length() - 1));
                            }
                        });
                        //获取网页上的标题，并显示在本地标题栏上。
                        webView.evaluateJavascript("javascript:getWebTitle2()", value->{
                            if(!value.isEmpty() && !value.equals("null")){
                                setWebViewTitle(value.substring(1, value.length() - 1));//去掉网页标题前后的双引号
                            }
                        });
                    }
                }

                super.onPageFinished(webView, webPathName);
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result){
                // Confirming at once lets the page's alert() return without waiting for the user.
                MyToast.show(message);//以Toast显示网页弹出的提示内容
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result){
                //构建一个Builder来显示网页中的对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginWebViewActivity.this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    result.confirm();
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    result.cancel();
                });
                // Not cancelable, so the page's confirm() always gets its answer from one of the
                // two buttons.
                builder.setCancelable(false);
                builder.show();
                return true;
            }
            // Every prompt is answered with cancel, so the page's prompt() returns null.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result){
                //不显示网页中的输入对话框
                result.cancel();
                return true;
            }
        });
        // The first load must also pass isCloudUrl; an empty or foreign start address leaves the
        // WebView blank.
        if(originURI != "" && this.webView != null && isCloudUrl(originURI)){
            webView.loadUrl(originURI);
        }
    }

    private static boolean isCloudUrl(String url){
        if(url == null) return false;
        String host = Uri.parse(url).getHost();
        if(host == null) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("vendor.example") || host.endsWith(".vendor.example");
    }

    private void setWebViewTitle(String title1){
        // JSON-encoded titles keep newlines as the two characters backslash and n, and those pairs
        // are removed here.
        if(title1.contains("\\n")){
            title1 = title1.replace("\\n","");
        }
        this.title = (TextView)findViewById(R.id.txt_title);
        this.title.setText(title1);
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView's history first, and leaves the activity only when there
        // is no earlier page.
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_webview);//窗口初始化
        myHandler = new MessageHandler((what, bundle, info) -> {
            onWhat(what, bundle, info);
        });

        Intent intent = getIntent();
        try{
            // A missing intent or an empty "uri" extra skips both init steps. The back button and
            // the WebView then stay unwired, and only a toast is shown.
            if(intent == null)throw new Exception("_intent == null");
            String url = intent.getStringExtra("uri");
            if(url == null || url.isEmpty())throw new Exception("路径为空");
            this.originURI = url;//持有访问页面的地址

            initUI();//初始化界面元素
            initWebView();//初始化WebView
        }
        catch(Exception _e){
            new ErrorReporter<>(_e).toast(getString(R.string.init_err));
        }
    }
}
