/*
 * Hosts a full-screen, immersive WebView that shows a web page with a floating home menu, a
 * loading spinner and a bridge of methods that page scripts can call. onCreate reads launch
 * options from the Intent and builds the float menu. initWebView then attaches the WebView, its
 * two clients and the JavaScript bridge; the view stays hidden behind the spinner until the first
 * page finishes loading. File inputs in the page go through the chrome client to the camera or the
 * image picker, and onRequestPermissionsResult and onActivityResult finish that flow by answering
 * the pending upload callback. The page can be left through the float menu, a double back press, a
 * console message or a bridge call, and some of these notify DeviceUtils.app before finish.
 */
package com.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BaseWebViewActivity extends Activity implements OrientationManager.OrientationChangeListener {

    /**
     * Log tag used by every PLog call here; setTAG lets a subclass replace it, and any call made
     * before that uses this default.
     */
    protected String TAG = "CatDogBaseWebViewActivity";
    protected WebView mWebView;
    private String mgaid = "";
    private String mFlyerUSERID = "";
    private String mJSCall = "";
    /**
     * Read from the "showHome" extra, default 1. Only the value 1 creates the float menu and shows
     * the host's back button; any other value hides that button and leaves floatMenu null.
     */
    private  int _showHome = 0;
    // 0 = auto, 1 = portrait, 2 = landscape
    protected int _screenOrientation = 2;
    /**
     * Read from the "openExitWeb" extra, default 0, and passed unchanged into the FloatMenu
     * constructor.
     */
    private int _openExitWeb = 0;

    private LVCircularCD mLVCircularCD;

    private long mClickBackTime = 0L;

    private static final int ENABLE_ALPHA = 255;
    private static final int DISABLE_ALPHA = 120;

    private final static String mHomeUrl = "file:///android_asset/webpage/homePage.html";

    /**
     * Marker that shouldInterceptRequest looks for in request URLs; whatever is left of such a URL
     * after removing the marker is read as a local file path.
     */
    private static String webLocalImgKey = "http://webviewimg";

    /**
     * Static, so it outlives the instance that created it until onDestroy clears it.
     */
    private static StatusBar statusBar;
    private FloatMenu floatMenu;

    /**
     * Set to the newest instance in onCreate and not cleared here, so backEvent reaches whichever
     * activity was created last.
     */
    public static BaseWebViewActivity staticMe = null;

    /**
     * True while the page has asked to hide the home menu; onResume checks it so that returning to
     * the app does not bring the menu back against the page's request.
     */
    private boolean isGameHideBack = false;
    private String locationPermissionUrl;

    protected void setTAG(String tag) {
        this.TAG = tag; // 通过子类赋值来修改成子类的TAG
    }

    /**
     * Pending single-Uri upload callback from the openFileChooser overloads; it is answered and
     * cleared in onActivityResult or cancelResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-Uri callback from onShowFileChooser; it is answered in onActivityResultAboveL
     * or cancelResult.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * Absolute path of the file the camera writes into; set in takePicture and read after the
     * camera returns.
     */
    private static String mCurrentPhotoPath;
    /**
     * Uri handed to the camera as EXTRA_OUTPUT. The photo is reached through this Uri, not through
     * the Intent the camera returns.
     */
    private Uri mCurrentPhotoUri;
    private static final int CAMERA_REQUEST_CODE = 1001;
    private static final int CHOOSE_IMG_REQUEST_CODE = 1002;

    private ValueCallback<Uri[]> mFilePathCallback;

    private static final int FILE_CHOOSER_REQUEST = 100;



    private OrientationManager orientationManager;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved before anything else so that the static backEvent can reach this activity.
        staticMe = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orientationManager = OrientationManager.getInstance(this);
        orientationManager.setOrientationChangedListener(this);

        // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe reveal them only
        // briefly, and the LAYOUT flags lay content out as if the bars were absent, so the page
        // does not jump when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        isGameHideBack = false;

        Intent intent = getIntent();

        if( intent != null ) {
            mgaid = intent.getStringExtra("gaid");
            mFlyerUSERID = intent.getStringExtra("AppsFlyerId");
            mJSCall = intent.getStringExtra("JSCall");
            // The default of 1 means the float menu is shown when the extra is missing.
            _showHome = intent.getIntExtra("showHome", 1);

            String ori = intent.getStringExtra("screenOrientation");

            PLog.e( TAG, "screenOrientation="+ori);
            // Maps the orientation name onto _screenOrientation; a name that matches none of the
            // three leaves the default 2.
            if(ori.compareTo("auto") == 0) {
                _screenOrientation = 0;
            }
            else if(ori.compareTo("portrait") == 0) {
                _screenOrientation = 1;
            }
            else if(ori.compareTo("landscape") == 0) {
                _screenOrientation = 2;
            }

            _openExitWeb = intent.getIntExtra("openExitWeb", 0);
        }
        else {
            PLog.e( TAG, "Intent is null" );
        }

        PLog.e( TAG, "mgaid="+mgaid+" mFlyerUSERID="+mFlyerUSERID+" _showHome="+_showHome
                +" _screenOrientation="+_screenOrientation+"_openExitWeb="+_openExitWeb+"mJSCall="+mJSCall );
        PLog.e( TAG, "current orientation=" + getResources().getConfiguration().orientation);

        PLog.e( TAG, "current orientation 2222 =" + getResources().getConfiguration().orientation);

        // The color, layout and view ids are looked up by name at run time with getIdentifier, so
        // they only need to exist in the app's package; a missing name yields 0.
        int trans_color = getResources().getIdentifier("transparent", "color", getPackageName());

        int layoutId = getApplicationContext().getResources().getIdentifier("activity_webview", "layout", getPackageName());
        statusBar = new StatusBar(this);
        statusBar.setColor(trans_color);
        statusBar.hide();
        setContentView(layoutId);
        if( _showHome == 1 ) {
            if( DeviceUtils.app != null ) {
                DeviceUtils.app.showBackBtn();
            }
            // The callback runs when the user picks home in the float menu, and it first hands the
            // decision to the page through window.willBack().
            floatMenu = new FloatMenu( BaseWebViewActivity.this, _openExitWeb, new FloatMenu.CallBack(){

                @Override
                public void execute() {
                    // evaluateJsCallBackHome returns true in every case, so with the shown code
                    // control stays with the page and this branch is not reached.
                    if (!evaluateJsCallBackHome()) {
                        if (DeviceUtils.app != null) {
                            DeviceUtils.app.notifyBackHall(false);

                        }
                        finish();
                    }
                }


            });
            // The menu is shown once in state 1, then set to state 0 and dismissed, so it starts
            // hidden; onPageFinished sets state 1 and shows it again once the page is ready.
            floatMenu.setState( 1 );

            floatMenu.show();
            floatMenu.setState( 0 );
            floatMenu.dismiss();
        }
        else {
            if( DeviceUtils.app != null ) {
                DeviceUtils.app.hideBackBtn();
            }
        }
        initWebView();//初始化WebView
        initButtons();
    }

   @Override
    protected void onResume() {
        PLog.e(TAG, " onResumeonResumeonResumeonResume ");
        // A menu that the page hid through hideHome stays hidden across a pause and resume.
        if (floatMenu != null && isGameHideBack == false) {
            floatMenu.show();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        PLog.e(TAG, " onPauseonPauseonPauseonPauseonPause ");

       // The menu is dismissed on every pause and brought back in onResume, so it does not stay on
       // screen while another activity is in front.
       if (floatMenu != null) {
          floatMenu.dismiss();
       }

        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
         PLog.e(TAG, " onWindowFocusChanged hasFocus="+hasFocus );
        if (hasFocus) {
            // The system clears these flags when the bars are revealed or another window takes
            // focus, so they are set again each time the window regains focus.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

    @Override
    public void onOrientationChanged(int orientation) {
        PLog.e( TAG, " onOrientationChanged onOrientationChanged  "+orientation  );

        if (floatMenu != null) {
            // Called by OrientationManager, which was registered in onCreate. The listener's value
            // is passed straight to the menu so it can place itself again.
            floatMenu.onConfigurationChanged(orientation);
        }
    }

    int orientation = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PLog.e( TAG, " onConfigurationChangedonConfigurationChanged " );
        // Checks the orientation of the screen

        if( getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
            int orientation = getApplicationContext().getResources().getConfiguration().orientation;
        }

        if (floatMenu != null) {
            // Forwards the new configuration orientation constant to the same menu hook that
            // onOrientationChanged uses.
            floatMenu.onConfigurationChanged(getApplicationContext().getResources().getConfiguration().orientation);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initWebView() {
        // The WebView is created in code and added to the container from the layout, not inflated
        // from XML.
        mWebView = new WebView(this);
        ViewGroup vg = (ViewGroup) findViewById(getResources().getIdentifier("webViewContainer", "id", getPackageName()));
        vg.addView(mWebView);
        mLVCircularCD = (LVCircularCD) findViewById(getResources().getIdentifier("lv_circularCD", "id", getPackageName()));
        mLVCircularCD.setViewColor(Color.rgb(0, 255, 0));
        // The spinner starts here and is stopped in onPageFinished, which also makes the WebView
        // visible.
        simulateProgress(1);

        mWebView.setVisibility(View.INVISIBLE);
        // The view stays GONE and takes no space until the first page finishes loading.
        mWebView.setVisibility(View.GONE);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持js
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);

        initWebViewClient();
        initWebChromeClient();
        initJavaScriptInterface();
    }


    private void initWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // never moves to a browser or another app.
                view.loadUrl( url );
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                PLog.i(TAG, "onPageStarted, view:" + view + ", url:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //加载结束
                PLog.i(TAG, "onPageFinished, view:" + view + ", url:" + url);

                changeGoForwardButton(view);

                // On the first finished page the menu switches to state 1 and shows; this also
                // runs on every later page load.
                if ( _showHome == 1 && floatMenu !=  null){
                   floatMenu.setState( 1 );
                   floatMenu.show();
                }
                simulateProgress(0);
                // Paired with simulateProgress(0) so that the spinner and the content swap places.
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //出错
                PLog.e(TAG, "onReceivedError: " + errorCode + ", description: " + description + ", url: " + failingUrl);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.contains(webLocalImgKey)) {
                    String picPath = url.replace(webLocalImgKey, "");
                    PLog.e(TAG, "local path：" + url + "====" + picPath.trim());
                    FileInputStream fis = null;
                    try {
                        // Only files under external storage are served; the app's private files are not.
                        File picFile = new File(picPath.trim()).getCanonicalFile();
                        // Canonical paths resolve ".." and symlinks before the prefix test. The
                        // trailing separator stops a sibling directory whose name merely starts
                        // with the storage path from passing.
                        if (!picFile.getPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
                            throw new FileNotFoundException(picFile.getPath());
                        }
                        fis = new FileInputStream(picFile);
                        // The stream is handed to WebView, which reads it. Every file served this
                        // way is labelled image/jpg.
                        WebResourceResponse response = new WebResourceResponse("image/jpg", "UTF-8", fis);
                        return response;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException, including the FileNotFoundException thrown above, falls
                        // back to loading the original URL normally.
                        return super.shouldInterceptRequest(view, request);
                    }
                }


                if (request.getUrl().toString().contains("debugdebug")) {
                    PLog.i("AterDebug", "shouldInterceptRequest");

                    FileInputStream is = null;
                    try {
                        is = new FileInputStream(new File("/sdcard/1.png"));
                    } catch (Exception e) {
                    }


                    return new WebResourceResponse("image/*", "utf-8", is);
                }


                // Requests without either marker load normally.
                return super.shouldInterceptRequest(view, request);
            }




        });
    }

    private void initWebChromeClient() {
        final BaseWebViewActivity self = this;
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // 处理 JavaScript 控制台消息
                String message = consoleMessage.message();
                String source = consoleMessage.sourceId();
                int lineNumber = consoleMessage.lineNumber();
                Log.d(TAG, "onConsoleMessage Console message: " + message);
                Log.d(TAG, "onConsoleMessage Source: " + source + ", line: " + lineNumber);
                Log.d(TAG, "onConsoleMessage Message level: " + consoleMessage.messageLevel());

                // Console output doubles as a command channel: a message that contains both
                // "willBack" and "not" anywhere in its text closes the activity through backBtn.
                // For example, "willBack not handled" matches both words and closes it.
                boolean containsWillBack = message.contains("willBack");
                boolean containsNot = message.contains("not");

                Log.d(TAG, "onConsoleMessage contains willBack: " + containsWillBack + ", contains not: " + containsNot);

                if (containsWillBack && containsNot) {
                    backBtn();
                }




                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                PLog.i(TAG, "onProgressChanged, newProgress:" + newProgress + ", view:" + view);

                changeGoForwardButton(view);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d(TAG, "onJsAlert:" + message + ", url:" + url);
                // Alerts, confirms and beforeunload prompts are answered at once and no dialog is
                // shown, so confirm() in the page returns true and leaving a page is never held
                // up.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // The prompt is answered with the text of a new EditText that is never shown, so
                // the user is not asked anything.
                EditText v = new EditText(self);
                String returnValue = v.getText().toString();
                result.confirm(returnValue);

                return true;
            }

            // These overloads take the single-Uri callback, carry no @Override and store the
            // callback in mUploadMessage. Only the three-argument form passes capture, and any
            // non-null capture string opens the camera.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                PLog.e(TAG, "openFileChooser=1");
                openFileChooserImpl(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                PLog.e(TAG, "openFileChooser=2");
                // acceptType is ignored, so this form always goes to the image picker.
                openFileChooserImpl(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                PLog.e(TAG, "openFileChooser=3");
                openFileChooserImpl(uploadMsg, capture);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                PLog.e(TAG, "onShowFileChooser");
                // isCaptureEnabled chooses camera or picker. Returning true tells WebView that
                // this activity now holds filePathCallback and will answer it.
                if (fileChooserParams.isCaptureEnabled()) {
                    PLog.e(TAG, "onShowFileChooser====capture");
                    openFileChooserImplForAndroid5(filePathCallback, true);
                } else {
                    PLog.e(TAG, "onShowFileChooser====nocapture");
                    openFileChooserImplForAndroid5(filePathCallback, false);
                }
                return true;
            }

            private void openFileChooserImpl(ValueCallback<Uri> uploadMsg, String capture) {
                PLog.e(TAG, "openFileChooserImpl");

                // Stored in a field because the answer comes later, in onActivityResult or
                // onRequestPermissionsResult.
                mUploadMessage = uploadMsg;
                if (capture == null) {    // 选择图片
                    dispatchTakePictureIntent(false);
                } else {   // 启用照相机
                    dispatchTakePictureIntent(true);
                }
            }

            private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg, boolean capture) {
                PLog.e(TAG, "openFileChooserImplForAndroid5");
                mUploadCallbackAboveL = uploadMsg;
                dispatchTakePictureIntent(capture);
            }

            private void dispatchTakePictureIntent(boolean capture) {
                if (mUploadMessage != null) {
                    PLog.e(TAG, "mUploadMessage.toString()="+mUploadMessage.toString());
                }

                if (mUploadCallbackAboveL != null) {
                    PLog.e(TAG, "mUploadCallbackAboveL.toString()="+mUploadCallbackAboveL.toString());
                }

                // The camera path goes through the permission check first; the picker path asks
                // for no runtime permission here.
                if (capture) {
                    requestCameraPermission();
                } else {
                    choosePic();
                }
                return;
            }
        });
    }



/**
 * Opens a system chooser for images with multiple selection allowed; the result returns to
 * onActivityResult under CHOOSE_IMG_REQUEST_CODE.
 */
private void choosePic() {
    Intent i = new Intent(
            Intent.ACTION_GET_CONTENT);
    i.setType("image/*");
    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    startActivityForResult(Intent.createChooser(i, "Image Browser"), CHOOSE_IMG_REQUEST_CODE);
}


    private void requestCameraPermission() {
        // 检查并申请相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 3 is matched in onRequestPermissionsResult, which either takes the
            // picture or cancels the pending upload.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    3); // 3 是权限请求码
        } else {
            takePicture();
        }
    }

    private void takePicture() {
        PLog.e(TAG, "takePicture=== ");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is started when no installed activity can handle the camera intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // 创建临时文件
                File photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (photoDir == null) {
                    photoDir = getFilesDir();
                }
                // Names are built from a millisecond timestamp, e.g. "JPEG_123.jpg" at 123 ms, so
                // each capture goes to a new file.
                String fileName = "JPEG_" + System.currentTimeMillis() + ".jpg";
                File photoFile = new File(photoDir, fileName);
                mCurrentPhotoPath = photoFile.getAbsolutePath();

                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                    String authority = getPackageName() + ".fileprovider";
                    mCurrentPhotoUri = FileProvider.getUriForFile(this, authority, photoFile);
                } else {
                    mCurrentPhotoUri = Uri.fromFile(photoFile);
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoUri);
                // The grant flags let the camera app write to the content Uri.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);

            } catch (Exception ex) {
                // Any failure while preparing the file or Uri, such as an undeclared provider, is
                // only logged here.
                PLog.e(TAG, "创建拍照文件失败", ex);
            }
        }
    }

    /**
     * Shows or hides the home button for the game; a button that a pause took off is put back.
     */
    public void showHome(boolean show) {
        if (floatMenu == null) {
            return;
        }
        isGameHideBack = !show;
        if (show) {
            floatMenu.show();
        } else {
            floatMenu.hide();
        }
    }

  /**
   * Returns the fixed string "go".
   */
  public static String backTestStr(){
  return  "go";
  }
  /**
   * Static entry point that closes the last created activity; some instance must have run onCreate
   * first, or staticMe is null.
   */
  public static void backEvent(){
     staticMe.backBtn();
  }

    /**
     * DeviceUtils.app is used here without a null check, so it must be set whenever this runs,
     * whether from backEvent or the console signal.
     */
    public void backBtn() {
        DeviceUtils.app.realClose();
        finish();
    }
  
      private void initJavaScriptInterface() {
        // Copied into locals when the bridge is registered; getgaid and getAppsFlyerId return
        // these copies even if the fields change later.
        String _AppsGaid = mgaid;
        String _AppsFlyerUSERID = mFlyerUSERID;

        PLog.e(TAG, "_AppsGaid=== " + _AppsGaid);
        PLog.e(TAG, "_AppsFlyerUSERID=== " + _AppsFlyerUSERID);
        PLog.e(TAG, "mJSCall=== " + mJSCall);
        // Captured so the anonymous bridge can call the activity's own finish and showHome.
        final BaseWebViewActivity self = this;
        // Exposed to page scripts under the name from the "JSCall" extra. Only methods marked
        // @JavascriptInterface can be called, and they run on a WebView background thread, not the
        // UI thread.
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {

        @JavascriptInterface
        public void gameBack() {
            // Like backBtn, this calls DeviceUtils.app without a null check before finishing.
            DeviceUtils.app.realClose();


            self.finish();
            PLog.e(TAG, "gameBack ");
        }

        @JavascriptInterface
        public void hideHome() {
            // The UI change is posted to the main thread because bridge calls arrive on a
            // background thread.
            runOnUiThread(() -> self.showHome(false));
            PLog.e(TAG, "hideHome");
            // 隐藏按钮

        }
        @JavascriptInterface
        public void showHome()  {
            // Clears the hide flag so that onResume shows the menu again, and calls showBtns on
            // the existing menu.
            runOnUiThread(() -> {
                isGameHideBack = false;
                if (floatMenu != null) {
                    floatMenu.showBtns();
                }
            });
        }

        @JavascriptInterface
        public void exitH5() {

            try {
            // Finishes without calling DeviceUtils.app, unlike gameBack, which calls realClose
            // first.
            self.finish();
            }catch(Exception e)
            {

            }
        }

        @JavascriptInterface
        public void openDebugX5() {
            mWebView.loadUrl("http://debugx5.qq.com");
        }

        @JavascriptInterface
        public void openQRCodeScan()  {

        }


        @JavascriptInterface
            public void openWebkit() {
            }

        @Override
        @JavascriptInterface
        public String getgaid() {
            PLog.e(TAG, "_AppsGaid=== " + _AppsGaid);
            return _AppsGaid;

        }

        @Override
        @JavascriptInterface
        public String getAppsFlyerId() {
             PLog.e(TAG, "_AppsFlyerUSERID=== " + _AppsFlyerUSERID);
            return _AppsFlyerUSERID;
        }

        @Override
        public void onJsFunctionCalled(String tag) {

        }


    }, mJSCall);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            initWebView();
            //先调用这个方法处理一下初始化流程
        }

        if (requestCode == 3) { // 摄像头权限
            // An empty grantResults array, which the system can deliver when the request is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture(); // 用户选择了同意，启用照相机
            } else {
                // Answering with null releases the page's pending file input so that it can be
                // used again.
                cancelResult(); // 用户选择了拒绝，提示相机不可用
                Toast.makeText(this, "Camera permission is required to take a photo.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared when this instance is destroyed.
        statusBar = null;
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy so that its resources go with the
            // activity.
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back never steps through the WebView history; leaving takes two presses within three
        // seconds.
        if (i == KeyEvent.KEYCODE_BACK) {
            PLog.e(TAG, "KEYCODE_BACKKEYCODE_BACKKEYCODE_BACK");

            long clickTime = System.currentTimeMillis();
            long interval = clickTime - mClickBackTime;

            // Example: mClickBackTime starts at 0, so the first press gives a huge interval, shows
            // the toast and stores, say, 10000. A second press at 11500 gives 1500 < 3000 and
            // finishes; a press at 14000 gives 4000 and only restarts the window.
            if (interval < 3 * 1000) {
                if (DeviceUtils.app != null) {
                    DeviceUtils.app.notifyBackHall(false);
                }
                finish();
            }
            else {
                Toast.makeText( getApplicationContext(), "Press the back button again to exit", Toast.LENGTH_SHORT ).show();
                mClickBackTime = clickTime;
            }

            // Returning true consumes the key, so the default back handling, which would finish on
            // the first press, does not run.
            return true;
      }

        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Each pending callback gets null once and is then cleared, so no callback is answered twice.
     */
    private void cancelResult() {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PLog.e(TAG, "onActivityResult requestCode=" + requestCode + "  resultCode=" + resultCode);
        // Only OK and CANCELED are handled: OK routes by request code, and CANCELED answers null
        // through cancelResult.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_IMG_REQUEST_CODE) {
                // 检查回调变量
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return; // 如果没有任务等待处理，直接返回
                }

                // When both callbacks are set, the array callback is answered.
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, data);
                } else if (mUploadMessage != null) {
                    Uri result = data.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // 检查回调变量
                if (mUploadMessage == null && mUploadCallbackAboveL == null) {
                    return; // 如果没有任务等待处理，直接返回
                }
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, data);
                } else if (mUploadMessage != null) {
                    File photoFile = new File(mCurrentPhotoPath);  // Create file out of the mCurrentPhotoPath
                    Uri contentUri = Uri.fromFile(photoFile);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);

                    Uri photoUri = Uri.fromFile(photoFile);
                    mUploadMessage.onReceiveValue(photoUri);
                    mUploadMessage = null;
                }

            }
        } else if (resultCode == RESULT_CANCELED) {
            cancelResult();
        }

    }

    /**
     * Answers mUploadCallbackAboveL for both the picker and the camera, and clears it at the end
     * on every path past the null check.
     */
    private void onActivityResultAboveL(int requestCode, Intent data) {
        if (mUploadCallbackAboveL == null)
            return;

        PLog.e(TAG, "{onActivityResultAboveL}" + CHOOSE_IMG_REQUEST_CODE);
        if (requestCode == CHOOSE_IMG_REQUEST_CODE) {
            // A single pick arrives through getData; several picks arrive as ClipData while
            // getData is null.
            Uri result = data.getData();
            if (result != null) {
                PLog.e(TAG, "onActivityResultAboveL=============1==" + result.toString());
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
            } else {
                if (data.getClipData() != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    Uri[] results = null;
                    if (clipData != null) {
                        // One Uri per clip item in clip order; for example, three selected images
                        // give an array of length 3.
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                    PLog.e(TAG, "onActivityResultAboveL=============2==" + results.toString());
                    mUploadCallbackAboveL.onReceiveValue(results);
                }
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            // The camera wrote the photo to the Uri set in takePicture, so that Uri is reported
            // rather than anything in data.
            Uri photoUri = mCurrentPhotoUri;
            if (mCurrentPhotoPath != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mCurrentPhotoPath)));
                sendBroadcast(mediaScanIntent);
            }
            PLog.e(TAG, "拍照成功，Uri: " + photoUri);
            if (mUploadCallbackAboveL != null) {
                if(photoUri != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[] {photoUri});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
                mUploadCallbackAboveL = null;
            }

            // Cleared so that a later capture cannot report this photo again.
            mCurrentPhotoUri = null;
            mCurrentPhotoPath = null;
        }
        mUploadCallbackAboveL = null;
    }

    /**
     * Asks the page to run window.willBack(). The call is asynchronous, its result is only logged,
     * and true is returned in every case, so the page itself must close the activity, for example
     * through the console signal or a bridge call.
     */
    public boolean evaluateJsCallBackHome() {

        PLog.i(TAG, "evaluateJsCallBackHome");

        mWebView.evaluateJavascript("window.willBack();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                PLog.i(TAG, "onReceiveValue value=" + value);
            }
        });

        return true;
    }



    private void evaluateJsCallPicture(String result) {
        // 正确的 JavaScript 函数调用方式
        String javaScriptCode = "onPictureResult('" + result + "')";
        mWebView.evaluateJavascript(javaScriptCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                PLog.i(TAG, "onReceiveValue value=" + value);
            }
        });
    }


    private void openFileChooseProcess(boolean willOpenAlbum) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("*/*"); // 设置类型，我这里是任意类型，任意后缀的可以这样写。
        if( willOpenAlbum ) {// 允许多选
            PLog.e( TAG, "putExtra" );
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(
                Intent.createChooser(intent, "FileChooser"),
                FILE_CHOOSER_REQUEST);
    }


    /**
     * A share of 1 shows and animates the spinner; any other value stops and hides it.
     */
    private void simulateProgress(int share) {

        if (share == 1) {
            mLVCircularCD.setVisibility(View.VISIBLE);//通知进度条显示
            mLVCircularCD.startAnim();//开启动画
        } else {
            mLVCircularCD.stopAnim();//关闭动画
            mLVCircularCD.setVisibility(View.GONE);//通知进度条隐藏
        }
    }


    private void changeGoForwardButton(WebView view) {
    }

    private void initButtons() {
    }
}
