package com.aldedex.cloud;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;
import app.dialog.TipsDialog;
import app.util.ErrorReporter;
import app.util.MessageHandler;

import com.google.zxing.activity.CaptureActivity;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.aldedex.main.CustomViewPager;
import com.aldedex.main.ShowFragmentActivity;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.dialog.LoadingDialog;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SavekeyCloudFragment extends Fragment {

    /**
     * Copied from MyGlobal in initData. It is also the prefix onPageFinished matches to decide
     * which pages get the injected scripts.
     */
    private String serverurl = "";//获取服务器地址
    //获取用户数据
    private String uid  = "";
    private String username = "";
    /**
     * Written to the WebView only as its own HttpOnly cookie in initWebView, never as part of
     * strCookies.
     */
    private String password = "";
    /**
     * Semicolon-separated name=value pairs built in initData, for example
     * uid=7;username=a;type=web;theme=2, which setCookie splits and writes one pair at a time.
     */
    private String strCookies = "";
    private WebView webView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private LoadingDialog loadingDialog = null;
    /**
     * Becomes true once the loading dialog has closed, either at 100% or by the back key. It is
     * never reset, so later page loads in this fragment show no dialog.
     */
    private boolean isLoading = false;
    /**
     * Set when a pull-to-refresh starts and cleared by onWhat when progress reaches 100. While it
     * is set, further pulls do not reload.
     */
    private boolean isRefresh = false;
    /**
     * True while the fragment is resumed and visible to the user; kept up to date by onResume,
     * onPause and setUserVisibleHint.
     */
    public boolean isShow = false;

    /**
     * Theme id as a string. It is read from the sty preference, sent in the theme cookie, and
     * replaced when a loaded page's cookies carry a different theme.
     */
    private String sysID = "0";//网页主题

    /**
     * Stops the scanner being launched twice. It is set before startQrCode and cleared on the scan
     * result, on a refused permission, on a launch error, or by onStartView.
     */
    private boolean isQrCode = false;

    private MessageHandler myHandler;

    /**
     * Runs on the handler for messages posted by onProgressChanged. Only what 1001 is handled; it
     * carries the page progress under the key newProgress.
     */
    private void onWhat(int what, Bundle bundle, String errMessage) {
        switch (what) {
            case 1001:
                try {
                    int newProgress = bundle.getInt("newProgress", 0);
                    // The refresh spinner is stopped only at full progress, so it stays visible
                    // through the whole reload.
                    if ((newProgress >= 100) && isRefresh) {//表示结束加载
                        isRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // There are three cases: the dialog was already closed for good, there is no
                    // dialog yet and the page is still loading so one is created, or a dialog is
                    // open and its text is updated. Example: progress 10 creates the dialog
                    // showing 10%, 60 updates it to 60%, and 100 dismisses it and sets isLoading.
                    if (isLoading) {
                        //加载框已关闭，不再显示
                    } else if (loadingDialog == null && newProgress < 100) {
                        //刚打开应用，进度小于100，初次弹出加载框
                        loadingDialog = new LoadingDialog().show(getContext(), getString(R.string.loading_tips_web) + ":" + newProgress + "%");
                        // The first back-key press on the dialog closes it and marks loading as
                        // done. Returning false leaves the key event to the default handling.
                        loadingDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {
                                    isLoading = true;//如果用户取消加载框，表示用户已经不需要等加载完成
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                return false;
                            }
                        });
                    } else if (loadingDialog != null) {
                        loadingDialog.setTipsText(getString(R.string.loading_tips_web) + ":" + newProgress + "%");
                        if (newProgress >= 100) {
                            isLoading = true;
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                } catch (Exception e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Any failure while showing or updating the dialog closes it so it is not left
                    // on screen, then the error is reported.
                    new ErrorReporter<>("网页加载dialog出错", e);
                }
                break;
        }
    }

    /**
     * Implemented by the host to receive this fragment when it starts and the new theme number
     * when a page changes the theme.
     */
    public interface BackHandlerInterface {
        public void setSelectedFragment(SavekeyCloudFragment backHandledFragment);

        public void onToggleTheme(int theme);

        public void onShowTabButtonView(boolean isVisible);
    }

    /**
     * Must run after onCreateView has bound webView and swipeRefreshLayout. The cookie string is
     * built before initWebView because that method writes it before loading the page.
     */
    private void initData() throws Exception {
        serverurl = MyGlobal.serverurl;//获取服务器地址
        //获取用户数据
        ClassReceiveUserinfoLogin data = MyGlobal.loginInfo;
        uid = data.getUid();
        username = data.getUsername();
        password = data.getPassword();
        sysID = SharedPreferencesUtils.getString2(getContext(), "sty");
        strCookies = "uid=" + uid + ";username=" + username + ";type=web;theme=" + sysID;
        initWebView();
        initSwipeRefreshLayout();
    }

    private void initSwipeRefreshLayout() throws Exception {
        //下拉刷新颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        //下拉动作监听
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A reload already in progress ignores further pulls; the flag is cleared in onWhat at
            // 100% progress.
            if (!isRefresh) {
                isRefresh = true;
                QLog.info("下拉刷新赋予theme= " + sysID);
                // The theme cookie for the current page is rewritten first, so the reloaded page
                // comes back in the theme the app last saw.
                syncCookie(getContext(), webView.getUrl(), "theme=" + sysID);
                webView.reload();
            }
        });
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void addShortCut(Context context, String title, String url) {

        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("savekey://com.aldedex.cloud/shortCut_detail?url=" + url));

        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        boolean isRequestPinShortcutSupported = shortcutManager.isRequestPinShortcutSupported();
        if (isRequestPinShortcutSupported) {
            // The page URL is also the shortcut id, so a second request for the same page reuses
            // the same id.
            ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(context, url).setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher_round)).
                    setShortLabel(title).setIntent(in).build();

            // Callback intent to receive the event of shortcut successfully pinned
            PendingIntent successCallback = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            // The system sends the broadcast to MyReceiver once the user has pinned the shortcut.
            shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
        }
    }

    /**
     * Order matters here. Cookies are written and the local_obj bridge is added before loadUrl, so
     * the first request already carries the login cookies.
     */
    private void initWebView() throws Exception {
        webView.getSettings().setJavaScriptEnabled(true);
        setCookie(getContext(), serverurl, strCookies);
        // The password goes in a separate cookie with the HttpOnly attribute, so page scripts
        // cannot read it through document.cookie.
        syncCookie(getContext(), serverurl, "password=" + password + "; HttpOnly");
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj. The injected scripts
        // below call its getShareContent to hand back the title used for shortcuts.
        webView.addJavascriptInterface(inJavaScriptLocalObj, "local_obj");//抓取当前网页信息（如标题）

        webView.reload();
        webView.loadUrl(serverurl);
        QLog.info("打开的网页：" + serverurl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                QLog.info("结束加载了 **** **** " + url);
                try {
                    // Reads back the cookies of the finished page to pick up a theme changed on
                    // the web side. Example: "uid=7; theme=3" splits into "uid=7" and " theme=3".
                    // The second part contains theme and splits into " theme" and "3". If 3
                    // differs from sysID, it is saved to sty and passed to onToggleTheme as 3.
                    String netCookies = CookieManager.getInstance().getCookie(url);
                    if (netCookies != null) {
                        String[] split = netCookies.split(";");
                        // A cookie string holding only one pair is skipped, so a theme cookie on
                        // its own is not read.
                        if (split.length > 1) {
                            for (String cookiePart : split) {
                                if (cookiePart.contains("theme")) {
                                    String[] keyValue = cookiePart.split("=");
                                    // Comparing with sysID first means the preference write and
                                    // the host callback happen only on an actual change, not on
                                    // every page load.
                                    if (keyValue.length > 1 && !keyValue[1].equals(sysID)) {
                                        sysID = keyValue[1];
                                        QLog.info("网页获取的theme = " + sysID);
                                        //改变风格
                                        SharedPreferencesUtils.putString(getActivity(), "sty", sysID);
                                        if (backHandlerInterface != null) {
                                            // Integer.parseInt throws on a non-numeric theme. The
                                            // catch below reports it, and the rest of
                                            // onPageFinished still runs.
                                            backHandlerInterface.onToggleTheme(Integer.parseInt(sysID));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    new ErrorReporter<>("从CookieManager中获取theme出错", e);
                }
                // Every page under the server address gets its scan button, SmartLink link and
                // member header changed. Each change is one loadUrl that defines a function and a
                // second loadUrl that calls it.
                if (url.contains(serverurl)) {

                    //修改扫码点击属性
                    webView.loadUrl("javascript:function myFunction_qrCode(){document.getElementById(\"qrCode\").onclick = function(){document.location=\"js://qrCode?\";};}");
                    webView.loadUrl("javascript:myFunction_qrCode()");

                    //直接跳转SmartLink
                    webView.loadUrl("javascript:function myFunction_smartLink(){document.getElementsByClassName(\"devWifi\")[0].href = \"js://smartLink?\";}");
                    webView.loadUrl("javascript:myFunction_smartLink()");

                    //隐藏header-member
                    String hideMemberSet = "javascript:(function() {document.getElementsByClassName('header-member')[0].style.display='none';})()";
                    webView.loadUrl(hideMemberSet);
                }

                //更改<退出登录> 文字
                if (url.equals(serverurl + "index.php?m=&c=Index&a=userMember")) {
                    webView.loadUrl("javascript:function myFunction_memberexit(){document.getElementById(\"memberexit\").href = \"js://memberexit?\";document.getElementById(\"memberexit\").innerText = '" + getString(R.string.Logout) + "';}");
                    webView.loadUrl("javascript:myFunction_memberexit()");
                } else if (url.contains("a=device") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//设备页添加快捷方式
                    webView.loadUrl("javascript:function myFunction_shortCut(){document.getElementsByClassName(\"header-bar\")[0].innerHTML += \"<a href='js://shortCutDevice?' style='position: absolute;right: 10px;'>" + getString(R.string.AddToDesktop) + "</a>\";}");
                    webView.loadUrl("javascript:myFunction_shortCut()");
                    // Hands the first panel_name text to local_obj, where setShortCut later reads
                    // it as the shortcut title.
                    webView.loadUrl("javascript:window.local_obj.getShareContent(document.getElementsByClassName(\"panel_name\")[0].innerText);");
                } else if (url.contains("a=showMain") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//图示页添加快捷方式
                    webView.loadUrl("javascript:function myFunction_shortCutNormal(){document.getElementsByClassName(\"header-bar\")[0].innerHTML += \"<a href='js://shortCutMain?' style='position: absolute;right: 10px;'>" + getString(R.string.AddToDesktop) + "</a>\";document.getElementsByTagName(\"p\")[0].style=\"white-space:nowrap;display:inline;\";}");
                    webView.loadUrl("javascript:function myFunction_shortCutAdmin(){document.getElementsByTagName(\"ul\")[0].innerHTML += \"<li class='area-del'><a href='js://shortCutMain?'>" + getString(R.string.AddToDesktop) + "</a></li>\";}");
                    // The check runs inside the page. Pages with a header-list-body element get
                    // the link as a list item in the first ul; other pages get it in the header
                    // bar.
                    webView.loadUrl("javascript:if(document.getElementById(\"header-list-body\") == null){myFunction_shortCutNormal()}else{myFunction_shortCutAdmin()}");
                    // The first h1 text becomes the title for shortcuts added from this page.
                    webView.loadUrl("javascript:window.local_obj.getShareContent(document.getElementsByTagName(\"h1\")[0].innerText);");
                }

                // Pull-to-refresh is turned off on the time-setting page and turned back on for
                // every other page, so leaving that page restores it.
                if (url.contains(serverurl + "index.php?m=&c=Setting&a=loadSetTime")) {//设置时间界面禁用下拉刷新
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }

                super.onPageFinished(webView, url);
                // Clearing the pending jump URL after any page finishes makes the load in
                // checkJumpURL a one-time action.
                MyGlobal.jumpURL = "";
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                QLog.info("webview: shouldOverrideUrlLoading : " + url);
                // Drops any navigation whose URL ends in theme=0 by checking the last seven
                // characters. For ...&theme=0 it matches and the load is swallowed. For a URL
                // shorter than seven characters the offset is negative, and startsWith returns
                // false.
                if (url.startsWith("theme=0", url.length() - 7)) {
                    return true;
                }
                Uri uri = Uri.parse(url);

                // Links with the js scheme are the hooks injected in onPageFinished and never load
                // a page. Any other URL is loaded in this same WebView.
                if (uri.getScheme().equals("js")) {
                    switch (uri.getAuthority()) {
                        case "memberexit":
                            break;
                        case "smartLink":
                            startActivity(new Intent(getActivity(), ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(1)));
                            break;
                        case "qrCode":
                            QLog.info("开始执行扫码程序");
                            if (!isQrCode) {
                                isQrCode = true;
                                // If starting the scanner throws, the guard is released so the
                                // user can tap the scan button again.
                                try {
                                    startQrCode();
                                } catch (Exception e) {
                                    isQrCode = false;
                                    new ErrorReporter<>("开启扫码出错", e).toast(getString(R.string.error_qrcode_query));
                                }
                            }
                            break;
                        // Both shortcut hooks use the URL of the page shown now, so the shortcut
                        // reopens that page.
                        case "shortCutMain":
                        case "shortCutDevice":
                            setShortCut(webView.getUrl());
                            break;
                    }
                    return true;
                }
                webView.loadUrl(url);
                return true;

            }
        });
        /**
         * js_confirm，信息，输入框
         */
        webView.setWebChromeClient(new WebChromeClient() {
            // Alerts become a toast and are confirmed at once, so the page script continues
            // without waiting.
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
                MyToast.show(message);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the user must press a button and the JsResult
                // is always confirmed or cancelled.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.prompt)
                        .setMessage(message)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> result.confirm())
                        .setNegativeButton(R.string.cancel, (dialog, which) -> result.cancel())
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                QLog.info("onJsPrompt: " + result);
                QLog.info("onJsPrompt: " + message);
                QLog.info("onJsPrompt: " + defaultValue);
                // Prompts are logged and always cancelled, so window.prompt in the page gets no
                // user input.
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is posted to myHandler rather than touching the dialog here; onWhat
                // receives it as what 1001 with the key newProgress.
                if (myHandler != null) {
                    myHandler.sendInt(1001, "newProgress", newProgress);
                }
            }
        });
        // Loads a pending MyGlobal.jumpURL right after the server URL. onPageFinished clears it
        // once a page finishes.
        checkJumpURL();
    }

    private void checkJumpURL() {
        if (!MyGlobal.jumpURL.equals("")) {
            webView.loadUrl(MyGlobal.jumpURL);
        }
    }

    private final InJavaScriptLocalObj inJavaScriptLocalObj = new InJavaScriptLocalObj();

    final static class InJavaScriptLocalObj {
        private String value = "";

        @JavascriptInterface
        public void getShareContent(String value) {
            QLog.info("getShareContent HTML___" + value);
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private void setShortCut(String url) {
        // The title is whatever a page last sent through getShareContent; it is still the initial
        // empty string if no page has sent one.
        final String title = inJavaScriptLocalObj.getValue();

        // Pinning shortcuts needs API 26, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addShortCut(getContext(), title, url);
        }

    }

    private void setCookie(Context context, String url, String inValue) throws Exception {
        // Empty or null input writes no cookie.
        if (TextUtils.isEmpty(inValue)) {
            return;
        }
        // Example: uid=7;username=a;type=web;theme=2 becomes four syncCookie calls, one pair each,
        // all for the same url.
        String[] split = inValue.split(";");
        if (split.length > 0) {
            for (String s : split) {
                syncCookie(context, url, s);
            }
        }
    }

    /**
     * Sets one cookie for url and persists it at once: flush on Lollipop and later,
     * CookieSyncManager.sync before that. Failures are reported and swallowed, so callers carry on
     * without that cookie.
     */
    private void syncCookie(Context context, String url, String cookie) {
        try {
            // createInstance runs before CookieSyncManager.getInstance is used in the pre-Lollipop
            // branch.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        } catch (Exception e) {
            new ErrorReporter<>(e);
        }
    }

    /**
     * Without camera permission, it requests the permission under code 11003 and returns;
     * onRequestPermissionsResult calls it again on a grant. With permission, it opens
     * CaptureActivity under code 11002, which onActivityResult answers. isQrCode stays set until
     * one of those callbacks ends the attempt.
     */
    private void startQrCode() throws Exception {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予权限，就去提示用户请求
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 11003);
            QLog.info("权限不足，退出扫码");
            MyToast.show(getResources().getString(R.string.savekey_cloud_f_Scanning_permission));
            return;
        }
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, 11002);
    }

    //用于处理二维码结果回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled. The guard is released first, so any outcome, including
        // a cancelled scan, allows a new scan.
        if (requestCode == 11002) {
            isQrCode = false;
            try {
                if (resultCode == getActivity().RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // The scanned text is read from the qr_scan_result extra of the returned
                    // intent.
                    String qrcodeResult = bundle.getString("qr_scan_result");
                    //打印扫描结果
                    QLog.info("扫描结果回调:" + qrcodeResult);

                    //转义后放入JS字符串
                    String javaVar_qrcodeCallback = "window.qrcodeCallback('" +
                            qrcodeResult.replaceAll("\\r", " ").replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "');";

                    // The text was escaped above so it fits inside a single-quoted JavaScript
                    // string. Carriage returns become spaces, and backslashes are doubled before
                    // quotes and line breaks are escaped, so the new backslashes are not doubled
                    // again. Example: a'b becomes a\'b.
                    webView.evaluateJavascript(javaVar_qrcodeCallback, value -> {
                        QLog.info(javaVar_qrcodeCallback + "_返回的结果：" + value);
                        if (value == null || value.equals("0") || value.equals("null")) {
                            if (qrcodeResult.contains("http://") || qrcodeResult.contains("https://")) {
                                QLog.info("加载url：" + qrcodeResult);
                                webView.loadUrl(qrcodeResult);
                            } else {
                                new TipsDialog(getContext())
                                        .setTip(getString(R.string.not_QR))
                                        .setButtons(getString(R.string.confirm), "")
                                        .show(new TipsDialog.ActionListener() {
                                            @Override
                                            public void onCancel(TipsDialog tipsDialog) {
                                                tipsDialog.dismiss();
                                            }

                                            @Override
                                            public void onConfirm(TipsDialog tipsDialog) {
                                                tipsDialog.dismiss();
                                            }
                                        });
                            }
                        }
                    });

                }
            } catch (Exception e) {
                new ErrorReporter<>("扫码结果返回出错", e).toast(getString(R.string.error_qrcode_query));
            }
        }
    }

    /**
     * Set by the host through setBackHandlerInterface. Every use checks for null, so the fragment
     * works without a host listener.
     */
    protected BackHandlerInterface backHandlerInterface = null;

    /**
     * Lets the host route the back key: true means the WebView stepped back in its history, false
     * means the host should handle it.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private TextView tv_01;
    private CustomViewPager viewPager;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_savekeycloud, null);
        webView = (WebView) view.findViewById(R.id.webView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        viewPager = view.findViewById(R.id.viewpager);
        // The handler must exist before initData, because loading starts there and progress
        // updates are posted to it.
        myHandler = new MessageHandler((what, bundle, errMessage) -> {
            onWhat(what, bundle, errMessage);
        });
        // A setup failure is reported with a toast, and the inflated view is still returned.
        try {
            initData();
        } catch (Exception e) {
            new ErrorReporter<>(e).toast(getString(R.string.init_err));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is blanked, its cache and history cleared, and it is detached from its
            // parent before destroy(). The field is then nulled, and the null check makes a second
            // call skip all of this.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        QLog.debug("      webView destroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // isShow is cleared on every pause, including the manual calls from setUserVisibleHint.
        isShow = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request from startQrCode is handled, and an empty result array counts as
        // a refusal.
        if (requestCode == 11003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    startQrCode();
                } catch (Exception e) {
                    new ErrorReporter<>("开启扫码出错", e).toast(getString(R.string.error_qrcode_query));
                }
            } else {
                // 如果用户拒绝了授权，提示用户
                isQrCode = false;
                // On refusal the guard is already released, so tapping scan again asks for
                // permission again.
                MyToast.show(getActivity().getResources().getString(R.string.forbid_camera_scanner));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed fragment counts as shown only when its visible hint is set; setUserVisibleHint
        // covers hint changes after resume.
        if (getUserVisibleHint()) {
            isShow = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this instance with the host each time it starts, so the host always holds the
        // fragment that last started.
        if (backHandlerInterface != null) {
            backHandlerInterface.setSelectedFragment(this);
        }
    }

    /**
     * Clears the scan guard so the next tap on the scan button can start a scan.
     */
    public void onStartView() {
        isQrCode = false;
    }

    /**
     * Must be called before onStart for the host to receive setSelectedFragment and onToggleTheme
     * calls.
     */
    public void setBackHandlerInterface(BackHandlerInterface backHandlerInterface) {
        this.backHandlerInterface = backHandlerInterface;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes drive onResume and onPause by hand so isShow follows the hint.
        // Becoming visible while resumed sets it, and becoming hidden clears it. Becoming visible
        // before resume does nothing here; the real onResume sets it later.
        if (isVisibleToUser && isResumed()) {
            onResume();
        } else if (!isVisibleToUser) {
            onPause();
        }
    }
}
