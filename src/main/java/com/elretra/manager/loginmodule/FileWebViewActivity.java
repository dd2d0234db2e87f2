/*
 * Shows a web page in an X5 web view and lets the user download the file that the page stands for,
 * then open it in another app. initData first sets the session cookies. It then wires the buttons,
 * calls readIntentExtras and finally setupWebView. readIntentExtras copies the intent extras into
 * fields and builds fileName from the title and the address's extension; the web view load, the
 * local-copy check and the download all use those fields. The right button opens an existing local
 * copy in the download directory; otherwise it asks for confirmation, and downloadFile saves the
 * file there and passes it to openFile. Back steps through the page's history before it closes the
 * screen.
 */
package com.elretra.manager.loginmodule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.utils.FileUtils;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.DialogUtils;
import com.elretra.manager.commonmodule.widget.utils.X5WebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.File;
import java.util.List;

public class FileWebViewActivity extends BaseActivity {
    protected String pageUrl;
    protected String pageTitle;
    protected String fileType;
    protected String fileAddress;
    protected String fileSize;
    /**
     * Built by readIntentExtras as title plus suffix; it is both the name the download is saved
     * under and the name the right button looks for.
     */
    public String fileName = "";
    /**
     * Default extension, kept when the address's last path segment has no usable extension.
     */
    public String fileSuffix = ".pdf";
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView exitButton;
    private IconTextView rightButton;
    private X5WebView webView;
    /**
     * Directory the download is written into; set in initData before any button can be pressed.
     */
    private String downloadPath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_webview;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(R.id.webview_title);
        exitButton = (IconTextView) findView(R.id.webview_exit);
        backButton = (IconTextView) findView(R.id.webview_back);
        rightButton = (IconTextView) findView(R.id.webview_right);
        webView = (X5WebView) findView(R.id.webview);
    }

    @Override
    public void initData() {
        // Cookies are set before setupWebView loads the page, so the first request already carries
        // them.
        syncCookies(this);
        downloadPath = Utils.getDownloadDir(this);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setClickable(true);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("下载");
        rightButton.setClickable(true);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same directory and name that downloadFile writes to, so a file fetched earlier
                // is opened again instead of being downloaded twice.
                String savePath = Utils.getDownloadDir(FileWebViewActivity.this) + "/" + fileName;
                if (Utils.isFileExists(savePath)) {
                    openFile(Utils.getDownloadDir(FileWebViewActivity.this) + "/" + fileName);
                } else {
                    // Confirming leads to downloadFile, which reads its source and name from the
                    // fields, not from these arguments.
                    showDownloadConfirm(pageTitle, fileType, fileAddress);
                }
            }
        });
        // Must run before setupWebView, which loads pageUrl, and before any download, which needs
        // fileName and fileAddress.
        readIntentExtras();
        setupWebView();
    }

    /**
     * The "address" extra is required: its lastIndexOf is called with no null check.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");//h5_url用于跳转至web
        pageTitle = intent.getStringExtra("title");//本次传入的标题
        fileType = intent.getStringExtra("ftype");
        fileAddress = intent.getStringExtra("address");
        fileSize = intent.getStringExtra("fsize");

        titleView.setText(pageTitle);

        // The suffix is the file name's last extension: "doc/report.pdf" gives ".pdf",
        // "v1.2/a.b.docx" gives ".docx". With no dot in the name the ".pdf" default stays.
        String[] nameParts = fileAddress.substring(fileAddress.lastIndexOf('/') + 1).split("[.]");
        // split drops trailing empty strings, so "a." gives one part and keeps ".pdf", while
        // ".pdf" gives ["", "pdf"] and sets ".pdf".
        if (nameParts.length > 1) {
            fileSuffix = "." + nameParts[nameParts.length - 1];
        }
        // Example: title "Notes" with address "doc/report.docx" gives "Notes.docx".
        fileName = pageTitle + fileSuffix;
    }

    /**
     * 同步一下cookie
     */
    public static void syncCookies(Context context) {
        // The CookieSyncManager.getInstance() calls below rely on this instance already existing.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both removals run before anything is set, so only the cookies set below remain, whatever
        // an earlier session left.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        if (UserManager.getInstance().getUserType() == 1) {
            cookieManager.setCookie(AppConfig.cookieDomain, "k12code=" + UserManager.getInstance().getRelation(context).getSchool_code());
            CookieSyncManager.getInstance().sync();
            cookieManager.setCookie(AppConfig.cookieDomain, "k12token=" + UserManager.getInstance().getRelation(context).getSchool_token());
            CookieSyncManager.getInstance().sync();
            cookieManager.setCookie(AppConfig.cookieDomain, "k12version=v2");
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.setCookie(AppConfig.cookieDomain, "k12code=" + HttpRequestBuilder.getK12Code(context));
            cookieManager.setCookie(AppConfig.cookieDomain, "k12token=" + HttpRequestBuilder.getK12Token(context));
            cookieManager.setCookie(AppConfig.cookieDomain, "k12version=v2");
            cookieManager.setCookie(AppConfig.cookieDomain, "user_type=2");
            CookieSyncManager.getInstance().sync();
        }
    }

    protected void setupWebView() {
        if (!TextUtils.isEmpty(pageUrl)) {
            if (!pageUrl.startsWith("http")) {
                pageUrl = "http://" + pageUrl;
            }
            webView.loadUrl(pageUrl);
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // 供网页调用的视频播放模式切换接口
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onX5ButtonClicked() {
                enableX5FullScreen();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                restoreWebkitMode();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWindow();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageFullScreen();
            }
        }, "Android");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An exception thrown by the base class during a configuration change is printed instead
        // of ending the activity.
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 X5 视频参数开启 X5 全屏播放模式
     */
    private void enableX5FullScreen() {
        // The four video-mode methods differ only in the bundle they send: X5 full screen (false,
        // false, 2), webkit restore (true, false, 2), lite window (false, true, 2) and in-page
        // full screen (false, false, 1), given as standardFullScreen, supportLiteWnd,
        // DefaultVideoScreen. Each does nothing when the X5 extension is null.
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void restoreWebkitMode() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enableLiteWindow() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 2);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enablePageFullScreen() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 下载确认
     */
    private void showDownloadConfirm(String fileName, String type, String address) {
        // Confirm starts downloadFile; cancel only closes the dialog.
        DialogUtils.showDialog(this, "温馨提示", "确定下载该文件?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadFile();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    public void downloadFile() {
        Toast.makeText(this, "已开始下载", Toast.LENGTH_SHORT).show();
        // Fetches the file URL from Utils.getFileUrl with "?dl=1" appended and saves it as
        // downloadPath/fileName. On success the file is opened at once; on failure the server's
        // message is shown. Start and progress events are ignored.
        new OkHttpRequest
                .Builder()
                .url(Utils.getFileUrl(this, fileAddress) + "?dl=1")
                .path(downloadPath)
                .fileName(fileName)
                .downLoad(new DownLoadCallBack<Object>() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Built the same way as the check in the right button's handler, so the
                        // file just saved is the one opened.
                        openFile(Utils.getDownloadDir(FileWebViewActivity.this) + "/" + fileName);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        Toast.makeText(FileWebViewActivity.this, error.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(long p) {
                    }
                });
    }

    public void openFile(String path) {
        // On API levels above M the file is shared as a FileProvider content URI. Its authority is
        // the package name plus ".fileProvider", and that must match a provider the app declares.
        // Older levels pass a plain file URI.
        File file = new File(path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The viewer that opens the content URI may read it (the grants below go to the apps that
        // resolve the intent before it has its data).
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        String type = FileUtils.getMimeType(file);//获取文件类型
        // 设置intent的data和Type属性。
        Uri uri = null;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", file);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Each app that can view the file gets read and write access to this URI.
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            uri = Uri.fromFile(file);
        }
        // The MIME type comes from the file itself, so the viewer app is chosen by the file's
        // type.
        intent.setDataAndType(uri, type);
        // 跳转
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key while the page has history, so the activity stays
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页可后退时先后退，否则关闭页面
     */
    @Override
    public void onBackPressed() {
        // Reached when onKeyDown did not consume the key; when the page has no history, the base
        // class closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 销毁X5WebView
     */
    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
