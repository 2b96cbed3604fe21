package com.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Floating log panel added to the content view of one Activity.
 */
public class LogViewManager {
    private Activity activity;
    private LinearLayout logContainer;
    private ScrollView scrollView;
    private List<String> logs;
    /**
     * The cap applies to logs and to the views in logContainer: the oldest goes first.
     */
    private int maxLogCount = 100;
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    public LogViewManager(Activity activity) {
        this.activity = activity;
        this.logs = new ArrayList<>();
        createFloatingLogView();
    }

    private void createFloatingLogView() {
        // 创建主容器
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));

        // 标题栏
        TextView title = new TextView(activity);
        title.setText("  WebView Logs (拖动/关闭)");
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.argb(255, 33, 33, 33));
        title.setPadding(30, 20, 30, 20);
        title.setGravity(Gravity.CENTER_VERTICAL);

        // 关闭按钮
        TextView closeBtn = new TextView(activity);
        closeBtn.setText(" ✕");
        closeBtn.setTextColor(Color.RED);
        closeBtn.setTextSize(18);
        closeBtn.setPadding(0, 0, 20, 0);
        closeBtn.setOnClickListener(v -> hide());

        LinearLayout titleLayout = new LinearLayout(activity);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleLayout.addView(closeBtn);

        // 滚动视图
        scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(Color.argb(180, 0, 0, 0));
        scrollView.setPadding(20, 20, 20, 20);

        logContainer = new LinearLayout(activity);
        logContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(logContainer);

        // 组装布局
        mainLayout.addView(titleLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // 设置主布局参数
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.5);


        // 添加到 Activity 内容视图
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        contentView.addView(mainLayout, new ViewGroup.LayoutParams(width, height));
    }

    public void addLog(String message, String level) {
        String timestamp = sdf.format(new Date());
        // level must not be null; it is upper-cased here and lower-cased again in
        // getColorForLevel.
        String logText = String.format("[%s] [%s] %s", timestamp, level.toUpperCase(), message);

        logs.add(logText);
        if (logs.size() > maxLogCount) {
            // The oldest entry is dropped, so logs holds at most maxLogCount entries.
            logs.remove(0);
        }

        // View work is posted to the UI thread, so addLog may be called from any thread.
        activity.runOnUiThread(() -> {
            TextView logView = new TextView(activity);
            logView.setText(logText);
            logView.setTextColor(getColorForLevel(level));
            logView.setTextSize(12);
            logView.setPadding(0, 8, 0, 8);
            logView.setBackgroundColor(Color.TRANSPARENT);

            logContainer.addView(logView);
            if (logContainer.getChildCount() > maxLogCount) {
                logContainer.removeViewAt(0);
            }

            // 自动滚动到底部
            scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        });
    }

    private int getColorForLevel(String level) {
        // Levels are matched case-insensitively; unknown levels are shown in white.
        switch (level.toLowerCase()) {
            case "error":
                return Color.RED;
            case "warn":
                return Color.YELLOW;
            case "info":
                return Color.CYAN;
            default:
                return Color.WHITE;
        }
    }

    public void clearLogs() {
        logs.clear();
        activity.runOnUiThread(() -> logContainer.removeAllViews());
    }

    public void hide() {

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // 主容器即滚动视图的父布局
        contentView.removeView((View) scrollView.getParent());

    }
}
