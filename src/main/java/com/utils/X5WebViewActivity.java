/*
 * Shows a game page in a WebView behind a loading background, with a simulated progress value that
 * climbs until the page has finished loading and the value reaches 99, then hides the background
 * and reveals the WebView. onCreate requests landscape, calls super.onCreate, then startDefinedUrl
 * takes the start value from DeviceUtils.app.loadingValue and loads either a URL or inline HTML.
 * initWebView wraps the clients already installed, forwarding each callback to them first. A page
 * start resets the shared flags and restarts the progress runnable on the main-looper handler; a
 * page finish or error leads to triggerFinishLoading, which runs at most once per load.
 */
package com.utils;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class X5WebViewActivity extends BaseWebViewActivity {
    private static final String M_TAG = "CatDogX5WebViewActivity";
    
    // UI组件
    private ProgressBar mProgressBar;
    private ImageView mLoadingBackground;
    
    // 进度条相关
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Value the simulated progress restarts from at each page start; startDefinedUrl sets it from
     * DeviceUtils.app.loadingValue.
     */
    private int mStartProgress = 0;
    /**
     * Current simulated percentage; the runnable clamps it at 99, and 100 is never shown.
     */
    private int mFakeProgress = 0;
    
    // 标记
    private boolean mActualPageLoaded = false;
    /**
     * Makes triggerFinishLoading run once per load; onPageStarted clears it again, and while set
     * the runnable stops reposting.
     */
    private boolean mLoadingFinishTriggered = false;
    /**
     * URL of the last finished or failed load, cleared on each page start.
     */
    private String mFinishedUrl = "";
    
    private TextView mProgressText; // 进度文本视图
    
    // 游戏Loading背景管理器
    private GameLoadingBgManager mLoadingManager;
    
    // 假进度更新任务
    private Runnable mFakeProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Once finishing has been triggered, the runnable returns without reposting, which
            // ends the chain.
            if (!mLoadingFinishTriggered) {
                // 未加载完毕，且假进度小于99
                if (mFakeProgress < 99) {
                    // Slow steps of 1 every 100 ms before the page finishes (from 0, about 9.9 s
                    // to reach 99), then steps of 20: from 40 it goes 60, 80, then 100 clamped to
                    // 99 and finishes.
                    int increment = mActualPageLoaded ? 20 : 1;
                    mFakeProgress += increment;
                    
                    // 假进度就绪 99%
                    if (mFakeProgress >= 99) {
                        mFakeProgress = 99;
                        
                        // 进度条结束，并且游戏页面已经加载完成，那么这时game页面显示
                        if (mActualPageLoaded) {
                            // Returning skips the repost; triggerFinishLoading paints 99 itself.
                            triggerFinishLoading();
                            return;
                        }
                    }
                    
                    updateProgressBar(mFakeProgress);
                    // Reposts itself every 100 ms. If 99 is reached before the page finishes, the
                    // next run takes the else branch, does not repost, and the chain stops;
                    // onPageFinished then finishes through its own check for 99.
                    mHandler.postDelayed(this, 100); // 每100ms更新一次进度
                } else {
                    // 假进度已到99%，检查游戏页面已加载，那么这时game页面显示
                    if (mActualPageLoaded) {
                        triggerFinishLoading();
                    }
                }
            }
        }
    };
    
    /**
     * Defers triggerFinishLoading by 150 ms on the main-looper handler.
     */
    private void scheduleTriggerFinishLoading() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerFinishLoading();
            }
        }, 150); // 延迟150ms结束加载
    }
    
    /**
     * Cancels pending progress ticks, paints 99, and after 50 ms hides the background, removes the
     * app-level loading, restores the orientation and shows the WebView. The early return makes
     * repeated calls from the runnable, onPageFinished and onReceivedError harmless.
     */
    private void triggerFinishLoading() {
        if (mLoadingFinishTriggered) return;
        mLoadingFinishTriggered = true;
        
        mHandler.removeCallbacks(mFakeProgressRunnable);
        
        // 刷新进度条为99%
        updateProgressBar(99);
        
        // 50ms 后移除加载页面
        Handler directHandler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so runOnUiThread is used
        // to be sure the view work runs on the UI thread.
        directHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingBackground();
                        DeviceUtils.app.removeLoading();

                        PLog.e(TAG, "_screenOrientation  x5" + _screenOrientation);
                        // 按 _screenOrientation 恢复屏幕方向
                        if (_screenOrientation == 0) {
                            // Values of _screenOrientation other than 0, 1 or 2 leave whatever
                            // orientation was last requested, such as the landscape lock set in
                            // onCreate.
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        } else if (_screenOrientation == 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (_screenOrientation == 2) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }

                        // 让webview显示
                        if (mWebView != null) {
                            // The WebView is made visible only after the background has been
                            // hidden.
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 50);
    }
    
    @Override
    public void finish(){
        super.finish();
        // Passing 0, 0 right after finish suppresses the exit animation, matching the same call at
        // the end of onCreate.
        overridePendingTransition(0, 0);
    }
    
    /**
     * The loading manager is created before startDefinedUrl runs, because startDefinedUrl calls
     * updateProgressBar, which dereferences mLoadingManager. The cutout mode and landscape request
     * are set before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // 设置TAG
        setTAG(M_TAG);
        
        // 初始化游戏Loading背景管理器
        mLoadingManager = new GameLoadingBgManager(this);
        
        // 内容延伸到屏幕挖孔区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later, the short-edges cutout mode lets content extend into the
            // display notch.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        
        // 启动时，横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // startDefinedUrl runs after this call and loads only if mWebView is non-null at that
        // point.
        super.onCreate(savedInstanceState);
        
        // 初始化完成后开始加载URL
        startDefinedUrl();
        
        // The background is added only when the launching intent carries a startProgress extra.
        // Its value is not used here: mStartProgress has already been set from
        // DeviceUtils.app.loadingValue.
        if (getIntent().getStringExtra("startProgress") != null) {
            // 添加游戏Loading背景
            mLoadingManager.addLoadingBackground(mStartProgress);
        }
        
        // 去掉转场动画
        overridePendingTransition(0, 0);
    }
    
    
    /**
     * 初始化 webview 基础设置
     */
    @Override
    protected void initWebView() {
        // The superclass setup runs first so the clients it installs can be read back below and
        // wrapped.
        super.initWebView();
        
        if (mWebView != null) {
            
            // 保存现有的 WebViewClient，以便在需要时调用其原始行为
            WebViewClient originalClient = mWebView.getWebViewClient();
            
            // Each override forwards to the original client first, then applies the progress
            // logic.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (originalClient != null) {
                        originalClient.onPageStarted(view, url, favicon);
                    }
                    
                    
                    // Resetting here lets every new navigation, including those routed through
                    // shouldOverrideUrlLoading, restart the progress from mStartProgress and
                    // re-arm triggerFinishLoading.
                    mActualPageLoaded = false;
                    mLoadingFinishTriggered = false;
                    mFakeProgress = mStartProgress;
                    mFinishedUrl = "";
                    
                    // Removing before posting keeps a single runnable chain; two chains would each
                    // add a step per tick and double the speed.
                    mHandler.removeCallbacks(mFakeProgressRunnable);
                    updateProgressBar(mStartProgress);
                    mHandler.post(mFakeProgressRunnable);
                }
                
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded in this WebView. The original client's
                    // shouldOverrideUrlLoading is never consulted.
                    view.loadUrl(url);
                    return true;
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (originalClient != null) {
                        originalClient.onPageFinished(view, url);
                    }
                    
                    // 标记游戏页面已加载完成
                    mActualPageLoaded = true;
                    // If progress is still below 99, the runnable sees mActualPageLoaded on its
                    // next tick and switches to steps of 20.
                    mFinishedUrl = url;
                    
                    // 假进度已到99%时直接结束加载
                    if (mFakeProgress >= 99) {
                        triggerFinishLoading();
                    }
                }
                
                // 页面加载失败
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (originalClient != null) {
                        originalClient.onReceivedError(view, errorCode, description, failingUrl);
                    }
                    
                    // A load error ends the loading screen at once and reveals the WebView,
                    // whatever the progress.
                    mFinishedUrl = failingUrl;
                    triggerFinishLoading();
                }
                
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // 调用原始拦截请求方法
                    if (originalClient != null) {
                        // With no original client, the default implementation returns null and the
                        // WebView loads the resource normally.
                        return originalClient.shouldInterceptRequest(view, request);
                    }
                    return super.shouldInterceptRequest(view, request);
                }
            });
            
            // 保存现有的 WebChromeClient
            WebChromeClient originalChromeClient = mWebView.getWebChromeClient();
            
            // Each override returns the original client's result when there is one, so the
            // fallback branches apply only when no chrome client was installed before.
            mWebView.setWebChromeClient(new WebChromeClient() {
                
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (originalChromeClient != null) {
                        originalChromeClient.onProgressChanged(view, newProgress);
                    }
                    
                    PLog.i(TAG, "onProgressChanged, newProgress:"+ newProgress);
                    
                }
                
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // When an original chrome client exists, its result is returned and the
                    // willBack check below is skipped.
                    if (originalChromeClient != null) {
                        return originalChromeClient.onConsoleMessage(consoleMessage);
                    }
                    
                    // 提取日志内容
                    String message = consoleMessage.message();
                    String sourceId = consoleMessage.sourceId();
                    int lineNumber = consoleMessage.lineNumber();
                    
                    // 打印日志
                    Log.d(TAG, "onConsoleMessage Console message: " + message);
                    Log.d(TAG, "onConsoleMessage Source: " + sourceId + ", line: " + lineNumber);
                    Log.d(TAG, "onConsoleMessage Message level: " + consoleMessage.messageLevel());
                    
                    // 检查是否包含特定字符串
                    boolean containsWillBack = message.contains("willBack");
                    boolean containsNot = message.contains("not");
                    
                    Log.d(TAG, "onConsoleMessage contains willBack: " + containsWillBack + ", contains not: " + containsNot);
                    
                    // The test is two independent, case-sensitive substring checks, so both
                    // "willBack not" and "notify willBack" trigger backBtn().
                    if (containsWillBack && containsNot) {
                        // 执行返回
                        backBtn();
                    }
                    
                    return true;
                }
                
                
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    if (originalChromeClient != null) {
                        // Returning true tells the WebView the dialog is handled here, so it shows
                        // no default dialog.
                        return originalChromeClient.onJsAlert(view, url, message, result);
                    }
                    // 默认返回true
                    return true;
                }
                
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    if (originalChromeClient != null) {
                        return originalChromeClient.onJsConfirm(view, url, message, result);
                    }
                    // 默认返回true
                    return true;
                }
                
                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    if (originalChromeClient != null) {
                        return originalChromeClient.onJsBeforeUnload(view, url, message, result);
                    }
                    // 默认返回true
                    return true;
                }
                
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    if (originalChromeClient != null) {
                        return originalChromeClient.onJsPrompt(view, url, message, defaultValue, result);
                    }
                    // 默认返回true
                    return true;
                }
                
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    if (originalChromeClient != null) {
                        // Returning true claims the file chooser request for this client.
                        return originalChromeClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
                    }
                    // 默认返回true
                    return true;
                }
            });
        }
    }
    
    
    /**
     * 更新进度条显示
     *
     * @param progress 进度值（0-100）
     */
    private void updateProgressBar(int progress) {
        // Receives values from mStartProgress up to 99 only.
        mLoadingManager.updateProgress(progress);
    }
    
    /**
     * 隐藏游戏Loading背景
     */
    private void hideLoadingBackground() {
        mLoadingManager.hideLoadingBackground();
    }
    
    // 初始化完成后开始加载URL
    private void startDefinedUrl(){
        // Reads three string extras: openType, startProgress and url. startProgress is read but
        // not used for the progress value.
        Intent intent = getIntent();
        if (intent != null) {
            // --- 在这里处理Intent --- //
            String openType = intent.getStringExtra("openType"); // 1：local webview进行html内容展示
            String startProgress = intent.getStringExtra("startProgress"); // 起始进度条
            String url = intent.getStringExtra("url"); // 如果openType=1，则为url对应的 html 内容，否则是 web 链接
            
            // 记录实际使用的 loadingValue
            mStartProgress = DeviceUtils.app.loadingValue;
            // 关闭 loading
            DeviceUtils.app.stopGameLoading();
            
            // 初始更新进度条
            mFakeProgress = mStartProgress;
            // The initial value is painted before loading starts, so the background shows it
            // before onPageStarted fires.
            updateProgressBar(mStartProgress);
            
            // 开始加载 url 或本地 html 数据
            if (mWebView != null) {
                // openType must be a numeric string; a null or non-numeric value makes
                // Integer.valueOf throw.
                if (Integer.valueOf(openType) == 1) {
                    PLog.e(TAG, "loadData "+ url);
                    // 对 url 进行 Base64 编码
                    String encodedUrl = Base64.encodeToString(url.getBytes(), Base64.NO_PADDING);
                    // 加载 base64 数据
                    mWebView.loadData(encodedUrl, "text/html", "base64");
                } else {
                    PLog.e(TAG, "loadUrl ");
                    mWebView.loadUrl(url);
                }
            }
        } else {
            // Intent 为 null 的处理逻辑 --- //
            PLog.i(TAG, "Intent is null");
        }
    }
    
}
