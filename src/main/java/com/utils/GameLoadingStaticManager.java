package com.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * 游戏加载进度条管理器（静态单例版）
 */
public class GameLoadingStaticManager {

    /**
     * volatile lets getInstance's unlocked first check see a fully constructed instance published
     * under the lock.
     */
    private volatile static GameLoadingStaticManager instance;

    private Application mApplication;
    private View mGlobalLoadingView;
    private ImageView mGlobalBackground;
    private ProgressBar mGlobalProgressBar;
    private TextView mGlobalProgressText;

    private static final String TAG = "GameLoadingStatic";

    // 缓存资源文件名
    private static final String LOADING_BG_FILE = "loadingbg.png";
    private static final String PROGRESS_BG_FILE = "Progressbar1.png";
    private static final String PROGRESS_FG_FILE = "Progressbar2.png";

    private static final int DESIGN_BASE_WIDTH = 1334;  // 设计稿基准宽度（像素）
    private static final int DESIGN_BASE_HEIGHT = 750;  // 设计稿基准高度（像素）
    private static final int DESIGN_PROGRESS_WIDTH = 659;  // 进度条宽度
    private static final int DESIGN_PROGRESS_HEIGHT = 68;  // 进度条高度
    private static final int DESIGN_BOTTOM_MARGIN = 124;   // 进度条距底部距离

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mIsShowing = false;
    private int mCurrentProgress = 0;

    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    private int mCachedProgressWidth = 0;  // 缓存进度条宽度
    private int mCachedProgressHeight = 0; // 缓存进度条高度
    private float mCachedScaleY = 0f;      // 缓存高度缩放比例
    private Bitmap mCachedBgBitmap = null; // 缓存灰色进度条图片
    private Bitmap mCachedFgBitmap = null; // 缓存绿色进度条图片
    /**
     * Each of these stays null when its file is absent under files/loading/ or cannot be decoded.
     * createGlobalLoadingView then falls back for that image.
     */
    private Bitmap mCachedLoadingBg = null;

    private static class ScaleInfo {
        float scaleX;
        float scaleY;
        int widthPixels;
        int heightPixels;
        float density;
    }

    /**
     * Double-checked locking: only the first call or calls contend for the lock; later calls
     * return the shared instance without locking.
     */
    public static GameLoadingStaticManager getInstance() {
        if (instance == null) {
            synchronized (GameLoadingStaticManager.class) {
                if (instance == null) {
                    instance = new GameLoadingStaticManager();
                }
            }
        }
        return instance;
    }

    private GameLoadingStaticManager() {
        // 私有构造
    }

    /**
     * 初始化（必须在Application中调用）
     */
    public void init(Application application) {
        // Order matters: images and sizes must be cached before createGlobalLoadingView, which
        // reads mCachedBgBitmap, mCachedFgBitmap, mCachedLoadingBg and the cached sizes.
        mApplication = application;

        preloadImages();
        preCalculateSizes();
        // 创建全局视图（添加到Window视图）
        createGlobalLoadingView();

        // 注册生命周期监听（用于跟随页面跳转自动挂载）
        registerLifecycle();

        Log.d(TAG, "初始化完成");
    }

    private void preloadImages() {
        mCachedLoadingBg = loadBitmapFromFile(LOADING_BG_FILE);
        mCachedBgBitmap = loadBitmapFromFile(PROGRESS_BG_FILE);
        mCachedFgBitmap = loadBitmapFromFile(PROGRESS_FG_FILE);
    }

    /**
     * 预计算尺寸（只计算一次）
     */
    private void preCalculateSizes() {
        // Sizes are computed once from the screen at init time. For example, a 2340x1080 screen
        // gives scaleX 2340/1334 ≈ 1.754 and scaleY 1080/750 = 1.44, so the bar is 1155x97 px.
        ScaleInfo info = calculateScaleFactors();
        mCachedScaleY = info.scaleY;
        mCachedProgressWidth = calculateProgressWidth(info.scaleX);
        mCachedProgressHeight = calculateProgressHeight(info.scaleY);
    }

    /**
     * 创建全局加载视图（挂载到Window）
     */
    private void createGlobalLoadingView() {
        // 主容器（FrameLayout，用于悬浮在所有Activity之上）
        FrameLayout rootLayout = new FrameLayout(mApplication);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // 背景图
        mGlobalBackground = new ImageView(mApplication);
        // Without a background image the overlay is 50% black, so the page underneath stays
        // visible.
        if (mCachedLoadingBg != null) {
            mGlobalBackground.setImageBitmap(mCachedLoadingBg);
        } else {
            // 如果没有背景图，设置半透明背景
            mGlobalBackground.setBackgroundColor(Color.parseColor("#80000000"));
        }
        mGlobalBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.addView(mGlobalBackground, bgParams);

        // 进度条容器（底部对齐）
        RelativeLayout progressContainer = new RelativeLayout(mApplication);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 直接使用设计稿边距
        containerParams.setMargins(0, 0, 0, DESIGN_BOTTOM_MARGIN);
        progressContainer.setLayoutParams(containerParams);

        // 进度条
        mGlobalProgressBar = new ProgressBar(mApplication, null,
                android.R.attr.progressBarStyleHorizontal);
        mGlobalProgressBar.setMax(100);
        mGlobalProgressBar.setProgress(0);

        RelativeLayout.LayoutParams progressBarParams =
                new RelativeLayout.LayoutParams(mCachedProgressWidth, mCachedProgressHeight);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // If either bar image is missing, the bar keeps the platform's default horizontal style,
        // still at the scaled size.
        if (mCachedBgBitmap != null && mCachedFgBitmap != null) {
            // Both layers are pre-scaled to the exact bar size so they line up with each other and
            // with the LayoutParams.
            Bitmap scaledBg = Bitmap.createScaledBitmap(
                    mCachedBgBitmap, mCachedProgressWidth, mCachedProgressHeight, true);
            Bitmap scaledFg = Bitmap.createScaledBitmap(
                    mCachedFgBitmap, mCachedProgressWidth, mCachedProgressHeight, true);

            Drawable bgDrawable = new BitmapDrawable(
                    mApplication.getResources(), scaledBg);
            Drawable fgDrawable = new BitmapDrawable(
                    mApplication.getResources(), scaledFg);

            // The foreground is revealed from the left as progress grows.
            ClipDrawable clipDrawable =
                    new ClipDrawable(
                            fgDrawable,
                            Gravity.LEFT,
                            ClipDrawable.HORIZONTAL
                    );
            LayerDrawable layerDrawable =
                    new LayerDrawable(new Drawable[]{bgDrawable, clipDrawable});

            // ProgressBar looks up layers by these ids. Without android.R.id.progress, setProgress
            // would not change the clip level of the foreground.
            layerDrawable.setId(0, android.R.id.background);
            layerDrawable.setId(1, android.R.id.progress);
            // 前景层内边距：左右各3px，底部1px
            int verticalPadding = 1;
            int horizontalPadding = 3;
            // The inset applies only to layer 1 (the clipped foreground), so it sits inside the
            // background's border.
            layerDrawable.setLayerInset(1,
                    horizontalPadding,  // 左
                    0,  // 上
                    horizontalPadding,  // 右
                    verticalPadding);
            mGlobalProgressBar.setProgressDrawable(layerDrawable);
        }


        progressContainer.addView(mGlobalProgressBar, progressBarParams);

        // 进度文字（居中，加粗）
        mGlobalProgressText = new TextView(mApplication);
        mGlobalProgressText.setText("0%");
        mGlobalProgressText.setTextColor(Color.WHITE);
        mGlobalProgressText.setTypeface(null, Typeface.BOLD);
        // 使用缓存的缩放比例
        mGlobalProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * mCachedScaleY);
        mGlobalProgressText.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressContainer.addView(mGlobalProgressText, textParams);

        rootLayout.addView(progressContainer);

        // The same view tree is reused for every Activity; only its parent changes.
        mGlobalLoadingView = rootLayout;
    }

    /**
     * 将加载视图附着到指定Activity
     */
    private void attachToActivity(Activity activity) {
        // A finishing Activity is skipped so the overlay is never attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A view can have only one parent, so it is detached from the previous Activity before
        // being added to the new one.
        try {
            // 如果已经被添加，先移除
            if (mGlobalLoadingView.getParent() != null) {
                ((ViewGroup) mGlobalLoadingView.getParent()).removeView(mGlobalLoadingView);
            }

            // 获取Activity的根布局
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

            // 确保覆盖全屏
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // Adding to the decor view puts the overlay above the Activity's content.
            decorView.addView(mGlobalLoadingView, params);

            // 恢复进度（切换页面时继承上次进度）
            mGlobalProgressBar.setProgress(mCurrentProgress);
            // Progress is restored here because updates may have arrived while the view was
            // attached elsewhere.
            mGlobalProgressText.setText(mCurrentProgress + "%");

            // 刷新显示状态（重要！）
            mGlobalLoadingView.setVisibility(mIsShowing ? View.VISIBLE : View.GONE);

            // Held weakly so a destroyed Activity is not kept alive by this singleton.
            mCurrentActivity = new WeakReference<>(activity);

            Log.d(TAG, "全局视图已附着到: " + activity.getClass().getSimpleName()
                    + "，显示状态:" + mIsShowing);
        } catch (Exception e) {
            Log.e(TAG, "附着失败", e);
        }
    }

    /**
     * 注册生命周期监听
     */
    private void registerLifecycle() {
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "Activity恢复: " + activity.getClass().getSimpleName()
                        + "，Loading显示状态:" + mIsShowing);
                // 如果正在显示Loading，自动附着到新Activity
                if (mIsShowing) {
                    // The overlay follows page changes only while it is showing. After hide(), new
                    // Activities are not touched.
                    attachToActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // 如果销毁的是当前附着的Activity，清除引用
                if (mCurrentActivity.get() == activity) {
                    if (mGlobalLoadingView.getParent() != null) {
                        ((ViewGroup) mGlobalLoadingView.getParent()).removeView(mGlobalLoadingView);
                    }
                    mCurrentActivity.clear();
                }
            }
        });
    }

    /**
     * 从files目录加载图片（如果有的话）
     */
    private Bitmap loadBitmapFromFile(String fileName) {
        // Images are read from <filesDir>/loading/. A missing file yields null rather than an
        // exception.
        String filePath = mApplication.getFilesDir().getAbsolutePath() + "/loading/" + fileName;
        File file = new File(filePath);

        if (file.exists()) {
            return BitmapFactory.decodeFile(filePath);
        }

        return null;
    }

    /**
     * 计算缩放比例
     */
    private ScaleInfo calculateScaleFactors() {
        ScaleInfo info = new ScaleInfo();

        // 1. 获取DisplayMetrics（作为兜底数据）
        DisplayMetrics dm = mApplication.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        
        // 2. 归一化宽高（确保width是长边）
        if (widthPixels < heightPixels) {
            int temp = widthPixels;
            widthPixels = heightPixels;
            heightPixels = temp;
        }

        // 3. 获取真实屏幕尺寸
        try {
            // Real metrics include the system bars and replace the values above. If this fails,
            // the normalized getDisplayMetrics values are kept.
            WindowManager wm = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics realDm = new DisplayMetrics();
            display.getRealMetrics(realDm);
            widthPixels = realDm.widthPixels;
            heightPixels = realDm.heightPixels;
            
            // 归一化真实尺寸
            if (widthPixels < heightPixels) {
                int temp = widthPixels;
                widthPixels = heightPixels;
                heightPixels = temp;
            }
        } catch (Exception e) {
            Log.e(TAG, "获取真实尺寸失败", e);
        }

        info.widthPixels = widthPixels;
        info.heightPixels = heightPixels;

        // 4. 计算缩放比例（相对设计稿）
        info.scaleX = (float) widthPixels / DESIGN_BASE_WIDTH;
        info.scaleY = (float) heightPixels / DESIGN_BASE_HEIGHT;
        // Density always comes from getDisplayMetrics, even when real metrics were used for size.
        info.density = dm.density;

        return info;
    }

    /**
     * 计算进度条宽度（基于设计稿）
     */
    private int calculateProgressWidth(float scaleX) {
        // The cast truncates, e.g. 659 × 1.754 = 1155.9 becomes 1155.
        return (int) (DESIGN_PROGRESS_WIDTH * scaleX);
    }

    /**
     * 计算进度条高度（基于设计稿）
     */
    private int calculateProgressHeight(float scaleY) {
        return (int) (DESIGN_PROGRESS_HEIGHT * scaleY);
    }

    /**
     * 显示加载视图（挂载到当前页面，进度保持上次值）
     */
    public void show() {
        show(mCurrentProgress);
    }

    /**
     * 显示加载视图并设置进度
     */    
    public void show(int initialProgress) {
        // Progress is stored before the showing check, so both branches below see the new value.
        mCurrentProgress = initialProgress;  // 更新当前进度
        
        if (mIsShowing) {
            // 已经在显示中，只更新进度
            updateProgress(initialProgress);
            return;
        }

        mIsShowing = true;

        // Attaching happens later on the main thread, so mIsShowing is already true before the
        // view is actually attached.
        mMainHandler.post(() -> {
            Activity activity = getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                // attachToActivity会自动设置进度，不需要再调用updateProgress
                attachToActivity(activity);
            } else {
                Log.e(TAG, "没有可用Activity，延迟重试");
                // This re-enters show with the same value after 500 ms, unless hide() ran
                // meanwhile. Because mIsShowing is already true, that call takes the
                // updateProgress branch; attaching then happens in onActivityResumed.
                mMainHandler.postDelayed(() -> {
                    if (mIsShowing) {
                        show(initialProgress);
                    }
                }, 500);
            }
        });
    }

    /**
     * 显示加载视图并设置进度 - 外部传入Activity
     */
    public void show(Activity activity, int initialLoadingProgress) {
        // This overload attaches immediately on the calling thread, so it must be called on the
        // main thread.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "传入的Activity无效");
            return;
        }

        mCurrentProgress = initialLoadingProgress;  // 更新当前进度

        if (mIsShowing) {
            // 已经在显示中，只更新进度
            updateProgress(initialLoadingProgress);
            return;
        }

        mIsShowing = true;
        // 直接使用传入的Activity，不需要回调
        attachToActivity(activity);
    }

    /**
     * 隐藏加载视图
     */
    public void hide() {
        // The flag is cleared at once, so an onActivityResumed that runs before the posted hide
        // will not attach the view again.
        mIsShowing = false;

        mMainHandler.post(() -> {
            if (mGlobalLoadingView != null) {
                mGlobalLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 更新进度（全局同步）
     */
    public void updateProgress(int progress) {
        // No range check is done; the bar's max is 100, but the text shows the raw value.
        mCurrentProgress = progress;

        mMainHandler.post(() -> {
            if (mGlobalProgressBar != null) {
                mGlobalProgressBar.setProgress(progress);
            }
            if (mGlobalProgressText != null) {
                mGlobalProgressText.setText(progress + "%");
            }
        });
    }

    /**
     * 反射获取当前顶部Activity
     */
    private Activity getTopActivity() {
        try {
            // ActivityThread and its fields are reached by reflection. Any failure is logged and
            // yields null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);

            // ActivityThread keeps the records in a map (an ArrayMap on current Android); any other
            // type yields null.
            if (activities instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Object, Object> activityMap =
                        (Map<Object, Object>) activities;

                // The first record that is not paused is returned. If several are unpaused, which
                // one comes first depends on the map's order.
                for (Object activityRecord : activityMap.values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    boolean paused = pausedField.getBoolean(activityRecord);

                    if (!paused) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "获取顶部Activity失败", e);
        }

        return null;
    }

    /**
     * 获取当前进度
     */
    public int getCurrentProgress() {
        return mCurrentProgress;
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * 设置进度条起始进度
     * 注意：这只设置进度值，不会自动显示Loading
     */
    public void setStartProgress(int progress) {
        // This only changes the value; visibility is left as it is.
        mCurrentProgress = progress;
        // 同步更新视图
        updateProgress(progress);
    }
}
