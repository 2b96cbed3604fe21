/*
 * Builds a loading overlay on top of an Activity's window: a stretched background image, a
 * horizontal progress bar drawn from two images, and a percentage label centred over the bar.
 * Sizes come from a 1334x750 landscape design, scaled separately along each axis to the real
 * screen size. addLoadingBackground creates every view and attaches it to the decor view.
 * updateProgress, hideLoadingBackground, removeLoadingBackground and refreshLayout post their view
 * work to the UI thread and act on the views kept in the fields. Images are read from a "loading"
 * folder under the app's internal files directory.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameLoadingBgManager {
    private static final String TAG = "CatDogGameLoadingBgManager";

    // 资源文件名
    private static final String LOADING_BG_FILE = "loadingbg.png";
    /**
     * The first image is the bar's track and the second its fill, as wired in createProgressBar.
     */
    private static final String PROGRESS_BG_FILE = "Progressbar1.png";
    private static final String PROGRESS_FG_FILE = "Progressbar2.png";

    // 设计尺寸
    private static final int DESIGN_BASE_WIDTH = 1334;
    /**
     * Design canvas in landscape; the scale factors divide the real screen size by these values.
     */
    private static final int DESIGN_BASE_HEIGHT = 750;
    private static final int DESIGN_PROGRESS_BG_WIDTH = 733;
    private static final int DESIGN_PROGRESS_BG_HEIGHT = 124;
    private static final int DESIGN_PROGRESS_FG_WIDTH = 680;
    private static final int DESIGN_PROGRESS_FG_HEIGHT = 60;
    private static final int DESIGN_PROGRESS_FG_OFFSET_X = 0;
    /**
     * Design pixels; a negative value moves the fill layer up within the track.
     */
    private static final int DESIGN_PROGRESS_FG_OFFSET_Y = -5;
    /**
     * Used as a raw pixel margin; it is not multiplied by any scale factor.
     */
    private static final int DESIGN_BOTTOM_MARGIN = 124;

    /**
     * Result of calculateScaleFactors, with width always the longer screen side.
     */
    private static class ScaleInfo {
        public int widthPixels;
        public int heightPixels;
        public float scaleX;
        public float scaleY;
        public float density;
    }
    
    private Activity mActivity;
    private ImageView mLoadingBackground;
    /**
     * Value shown when the bar and label are first built; changing it later has no effect on
     * existing views unless passed through updateProgress.
     */
    private int mStartProgress = 0;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Set only after every view is attached; refreshLayout does nothing while it is false, and
     * removeLoadingBackground clears it.
     */
    private boolean mIsAdded = false;

    public GameLoadingBgManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Touches views directly instead of posting to the UI thread as the other public methods do,
     * so it must run on the UI thread.
     */
    public void addLoadingBackground(int startProgress) {
        if(mIsAdded){
            // On the UI thread runOnUiThread runs the removal at once, so the old overlay is gone
            // before the fields are reassigned below.
            removeLoadingBackground();
        }
        mStartProgress = startProgress;
        
        ViewGroup decorView = getRootView();
        // Without an Activity nothing is built and mIsAdded stays false.
        if (decorView == null) return;
        
        // 先让 Activity 全屏
        makeActivityFullscreen();

        // 添加背景图
        addBackgroundImage(decorView);
        
        // X and Y factors differ on most screens, so widths follow scaleX and heights follow
        // scaleY.
        ScaleInfo scaleInfo = calculateScaleFactors();
        float xTimes = scaleInfo.scaleX;
        float yTimes = scaleInfo.scaleY;
        
        // On a 2400x1080 screen these come to 733 * 1.7991004 = 1318, 124 * 1.44 = 178, 680 *
        // 1.7991004 = 1223 and 60 * 1.44 = 86, all truncated.
        int bgWidth = calculateProgressBgWidth(xTimes);
        int pbHeight = calculateProgressBgHeight(yTimes);
        int fgWidth = calculateProgressFgWidth(xTimes);
        int fgHeight = calculateProgressFgHeight(yTimes);
        // The int cast truncates toward zero: -5 * 1.44 = -7.2 becomes -7.
        int offsetX = (int) (DESIGN_PROGRESS_FG_OFFSET_X * xTimes);
        int offsetY = (int) (DESIGN_PROGRESS_FG_OFFSET_Y * yTimes);
        
        createProgressBar(bgWidth, pbHeight, fgWidth, fgHeight, offsetX, offsetY);
        
        createProgressText(yTimes);
        
        // Added after the background image, so the bar and label are drawn above it.
        addProgressContainer(decorView, bgWidth, pbHeight);
        
        mIsAdded = true;
    }

    // 全屏设置
    private void makeActivityFullscreen() {
        if (mActivity == null) return;
        // setSystemUiVisibility replaces rather than adds flags, so this overwrites the smaller
        // set applied in getRootView.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
        // Short-edge cutout mode, available from Android P, lets the window draw into a notch
        // area.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            mActivity.getWindow().setAttributes(lp);
        }
    }
    
    public void updateProgress(final int progress) {
        // Returns when neither view exists, such as before addLoadingBackground or after removal.
        if(mProgressBar == null && mProgressText == null) {
            return;
        }
        if(mActivity == null){
            return;
        }
        // ProgressBar.setProgress clamps to 0..100, while the label shows the raw value, so 120
        // draws a full bar labelled "120%".
        mActivity.runOnUiThread(() -> {
            if(mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }
            if(mProgressText != null) {
                mProgressText.setText(progress + "%");
            }
        });
    }
    
    /**
     * Only hides the views; they stay attached, mIsAdded stays true, and updateProgress keeps
     * updating them.
     */
    public void hideLoadingBackground() {
        if(mActivity == null){
            return;
        }
        mActivity.runOnUiThread(() -> {
            if (mLoadingBackground != null) {
                mLoadingBackground.setVisibility(View.GONE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mProgressText != null) {
                mProgressText.setVisibility(View.GONE);
            }
        });
    }

    public void removeLoadingBackground() {
        if (mActivity == null) return;
        // Clears the fields inside the posted task, so calls made before it runs still see the old
        // views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingBackground != null) {
                    ViewGroup parent = (ViewGroup) mLoadingBackground.getParent();
                    if (parent != null) {
                        parent.removeView(mLoadingBackground);
                    }
                    mLoadingBackground = null;
                }
                if (mProgressBar != null) {
                    ViewGroup parent = (ViewGroup) mProgressBar.getParent();
                    if (parent != null) {
                        parent.removeView(mProgressBar);
                        // The bar's parent is the RelativeLayout container, which is detached from
                        // the decor view here; the label is then removed from that already
                        // detached container.
                        if (parent.getParent() != null) {
                            ((ViewGroup) parent.getParent()).removeView(parent);
                        }
                    }
                    mProgressBar = null;
                }
                if (mProgressText != null) {
                    ViewGroup parent = (ViewGroup) mProgressText.getParent();
                    if (parent != null) {
                        parent.removeView(mProgressText);
                    }
                    mProgressText = null;
                }
                mIsAdded = false;
            }
        });
    }
    
    public void refreshLayout() {
        // Skipped until addLoadingBackground has completed.
        if(mActivity == null || !mIsAdded) return;
        
        mActivity.runOnUiThread(() -> {
            if (mLoadingBackground != null) {
                mLoadingBackground.requestLayout();
            }
            if (mProgressBar != null) {
                mProgressBar.requestLayout();
            }
            // 同步重新全屏状态
            makeActivityFullscreen();
        });
    }
    
    /**
     * After the overlay exists this also pushes the value to the live views.
     */
    public void setStartProgress(int progress) {
        mStartProgress = progress;
        updateProgress(progress);
    }

    private ViewGroup getRootView() {
        if (mActivity == null) return null;
        ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
        // Lets content lay out behind the status and navigation bars; makeActivityFullscreen later
        // replaces these flags.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return decorView;
    }
    
    private void addBackgroundImage(ViewGroup decorView) {
        // Created even when the image is missing, so a black full-screen cover still hides the
        // content beneath.
        mLoadingBackground = new ImageView(mActivity);
        Bitmap loadingBg = loadBitmapFromFile(LOADING_BG_FILE);
        if (loadingBg != null) {
            mLoadingBackground.setImageBitmap(loadingBg);
        } else {
            mLoadingBackground.setBackgroundColor(Color.BLACK);
        }
        // FIT_XY stretches the image to the view's size and ignores its aspect ratio.
        mLoadingBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        
        ViewGroup.LayoutParams bgParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Match-parent size on the decor view covers the whole window, drawn above views added
        // earlier.
        decorView.addView(mLoadingBackground, bgParams);
        mLoadingBackground.setFitsSystemWindows(false);
    }
    
    private Bitmap loadBitmapFromFile(String fileName) {
        if (mActivity == null) return null;
        // Resolves to <files dir>/loading/<fileName>.
        String filePath = mActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/loading/" + fileName;
        // decodeFile returns null for a missing or undecodable file; callers fall back instead of
        // failing.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            Log.e(TAG, "Bitmap解码失败: " + fileName);
        }
        return bitmap;
    }
    
    private ScaleInfo calculateScaleFactors() {
        ScaleInfo scaleInfo = new ScaleInfo();

        // Only density is taken from these resource metrics; the sizes here do not feed the
        // returned scale factors.
        android.util.DisplayMetrics buildDm = mActivity.getResources().getDisplayMetrics();
        int buildWidth = buildDm.widthPixels;
        int buildHeight = buildDm.heightPixels;
        if (buildWidth < buildHeight) {
            int tmp = buildWidth;
            buildWidth = buildHeight;
            buildHeight = tmp;
        }

        // 使用 getRealMetrics 获取真实物理像素
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        // Real metrics give the full physical size, including areas used by system bars.
        display.getRealMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Swapped so a portrait-reported screen still maps its long side to the 1334 design width.
        if (widthPixels < heightPixels) {
            int temp = widthPixels;
            widthPixels = heightPixels;
            heightPixels = temp;
        }

        scaleInfo.widthPixels = widthPixels;
        scaleInfo.heightPixels = heightPixels;

        // Design size to real screen, e.g. 2400 / 1334 = 1.7991004 and 1080 / 750 = 1.44.
        scaleInfo.scaleX = (float) widthPixels / DESIGN_BASE_WIDTH;
        scaleInfo.scaleY = (float) heightPixels / DESIGN_BASE_HEIGHT;
        scaleInfo.density = buildDm.density;

        return scaleInfo;
    }

    private LayerDrawable buildProgressDrawable(Bitmap bgBitmap, Bitmap fgBitmap,
                                                int pbWidth, int pbHeight,
                                                int fillWidth, int fillHeight,
                                                int offsetX, int offsetY) {
        BitmapDrawable bgDrawable = new BitmapDrawable(mActivity.getResources(), bgBitmap);
        BitmapDrawable fgDrawable = new BitmapDrawable(mActivity.getResources(), fgBitmap);
        // Gravity LEFT with HORIZONTAL clipping reveals the fill from the left edge as the level
        // rises.
        ClipDrawable clipProgress = new ClipDrawable(fgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable progressDrawable = new LayerDrawable(new Drawable[]{bgDrawable, clipProgress});
        // ProgressBar looks up these ids to find the layer it sets levels on; progress 40 of 100
        // sets level 4000, showing the left 40% of the fill.
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);

        // The insets centre the fill layer inside the bar and then shift it by the offset. Right
        // and bottom are taken as remainders, so the fill keeps exactly fillWidth x fillHeight
        // even when the halving rounds down. Example on a 2400x1080 screen: bar 1318x178 and fill
        // 1223x86 with offsetY -7 give left 47, top 39, right 48 and bottom 53.
        int leftInset = (pbWidth - fillWidth) / 2 + offsetX;
        int topInset = (pbHeight - fillHeight) / 2 + offsetY;
        int rightInset = pbWidth - fillWidth - leftInset;
        int bottomInset = pbHeight - fillHeight - topInset;
        progressDrawable.setLayerInset(1, leftInset, topInset, rightInset, bottomInset);
        return progressDrawable;
    }

    private void createProgressBar(int pbWidth, int pbHeight, int fillWidth, int fillHeight,
                                   int offsetX, int offsetY) {
        // The horizontal style makes the bar determinate and gives it a default drawable, kept
        // when either image fails to load.
        mProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(mStartProgress);

        Bitmap progressBar1 = loadBitmapFromFile(PROGRESS_BG_FILE);
        Bitmap progressBar2 = loadBitmapFromFile(PROGRESS_FG_FILE);
        // Both images are needed; with only one the stock look is used.
        if (progressBar1 != null && progressBar2 != null) {
            LayerDrawable progressLayer = buildProgressDrawable(progressBar1, progressBar2, pbWidth, pbHeight, fillWidth, fillHeight, offsetX, offsetY);
            mProgressBar.setProgressDrawable(progressLayer);
        }

        // A generated id is needed so the label's RelativeLayout rules can refer to the bar.
        mProgressBar.setId(View.generateViewId());
    }


    private void createProgressText(float yTimes) {
        mProgressText = new TextView(mActivity);
        // Text size is set in pixels, scaled by yTimes only, so it follows screen height.
        mProgressText.setText(mStartProgress + "%");
        mProgressText.setTextColor(Color.WHITE);
        mProgressText.setTypeface(null, android.graphics.Typeface.BOLD);
        // The size is in raw pixels: 30 * 1.44 = 43.2 px on a 2400x1080 screen.
        mProgressText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 30 * yTimes);
        // Combined with the label's alignment to all four bar edges, this centres the text over
        // the bar.
        mProgressText.setGravity(Gravity.CENTER);
    }

    private void addProgressContainer(ViewGroup decorView, int progressWidth, int progressHeight) {
        RelativeLayout progressContainer = new RelativeLayout(mActivity);
        FrameLayout.LayoutParams containerParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Container spans the width and sits at the bottom; the bar is centred horizontally inside
        // it.
        containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        containerParams.setMargins(0, 0, 0, DESIGN_BOTTOM_MARGIN);
        
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                 progressWidth, progressHeight);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressContainer.addView(mProgressBar, progressBarParams);

        if(mProgressText != null) {
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The label's box is matched to the bar's bounds rather than placed beside it.
            textParams.addRule(RelativeLayout.ALIGN_TOP, mProgressBar.getId());
            textParams.addRule(RelativeLayout.ALIGN_BOTTOM, mProgressBar.getId());
            textParams.addRule(RelativeLayout.ALIGN_LEFT, mProgressBar.getId());
            textParams.addRule(RelativeLayout.ALIGN_RIGHT, mProgressBar.getId());
            progressContainer.addView(mProgressText, textParams);
        }

        // Decor view is a FrameLayout, which is why the container uses FrameLayout.LayoutParams.
        decorView.addView(progressContainer, containerParams);
    }

    /**
     * Each size helper multiplies a design size by its factor and truncates toward zero.
     */
    private int calculateProgressBgHeight(float yTimes) {
        return (int) (DESIGN_PROGRESS_BG_HEIGHT * yTimes);
    }

    private int calculateProgressBgWidth(float xTimes) {
        return (int) (DESIGN_PROGRESS_BG_WIDTH * xTimes);
    }

    private int calculateProgressFgHeight(float yTimes) {
        return (int) (DESIGN_PROGRESS_FG_HEIGHT * yTimes);
    }

    private int calculateProgressFgWidth(float xTimes) {
        return (int) (DESIGN_PROGRESS_FG_WIDTH * xTimes);
    }

}
