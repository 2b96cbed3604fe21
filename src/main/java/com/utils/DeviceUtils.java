/*
 * Gathers device, process, asset, install and analytics helpers around shared static state.
 * setActivity stores the activity and clipboard that most static helpers use, and init stores the
 * context and AssetManager that asset reads and isDebug need, so both must run before those
 * helpers. Asset lookups record success or failure per path in mFileTable, which isFileExists and
 * getBytes both fill. CPU usage is measured between successive getProcessCpuRate calls from /proc
 * counters kept in instance fields. APK installs go through installApk, then permissionDialog and
 * onActivityResult with request code 10086, until install launches the system installer.
 */
package com.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

// 设备相关工具类
public class DeviceUtils {
    /**
     * Log tag passed to every PLog call in this class.
     */
    protected static String TAG = "CatDogDeviceUtils";
    /**
     * Static, so it is shared by all instances; set only by setActivity, and most static helpers
     * dereference it without a null check (tip is the exception).
     */
    protected static Activity m_activity;
    public static AppActivity app;
    /**
     * Static context set by init; isDebug and both Firebase helpers read it, so they need init to
     * have run.
     */
    protected static Context m_appCon;
    /**
     * Static but assigned through the instance in init; while it is null, isFileExists returns
     * false and getBytes returns null.
     */
    private static AssetManager sAssetManager = null;
    // Assets文件是否获取的状态,Key:文件路径和文件名, Value:true-获取成功, false-获取失败
    private Hashtable<String, Boolean> mFileTable = new Hashtable<String, Boolean>();
    /**
     * Cached by setActivity and used by gameCopyMessage; PasteData looks up its own
     * ClipboardManager instead.
     */
    private static ClipboardManager clipboard;
    /**
     * Sum of this process's user and kernel clock ticks from the previous sample;
     * getProcessCpuRate copies processCpu_new here after each rate computation.
     */
    private long processCpu_old;   //进程CPU时间(旧)
	private long processCpu_new;   //进程CPU时间(新)
	/**
	 * Each list holds at most one value, the total ticks from the first /proc/stat line of one
	 * sample, and only index 0 is read. totalCpu_old starts empty, so the first getProcessCpuRate
	 * call returns 0.
	 */
	private ArrayList<Long> totalCpu_old = new ArrayList<Long>();
	private ArrayList<Long> totalCpu_new = new ArrayList<Long>();

    /**
     * Never returns null: a null mccStr on the application singleton becomes an empty string.
     */
    public static String  getMcc() {
        PLog.e(TAG, "======getMcc====== ");
        String mccstr = "";
        if (DLApplication.getInstance().mccStr!=null){
            mccstr = DLApplication.getInstance().mccStr ;
        }
        return mccstr;
    }
    public static String  getLanguage() {
        PLog.e(TAG, "======getLanguage====== ");
        String  languageStr = "";
        if (DLApplication.getInstance().languageStr!=null){
            languageStr = DLApplication.getInstance().languageStr ;
        }
        return languageStr;
    }

    /**
     * Joins the base config entries with "|", so {"a","b"} gives "a|b", or "" when there is no
     * config. It also hides the splash screen on every call, including the empty case.
     */
    public static String  getInitconfig() {
        PLog.e(TAG, "======getInitconfig====== ");
        String  initconfig = "";
        if (DLApplication.getInstance()._baseconfig !=null){
            initconfig = String.join("|",DLApplication.getInstance()._baseconfig) ;
        }
        AppActivity.hideSplash();
        return initconfig;
    }

    /**
     * Returns null instead of throwing when the settings lookup fails.
     */
    static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    // 获取wlan0网卡的MAC地址(大写, 冒号分隔)
    static String getWifiMacAddress() {
        try {
            // Returns the wlan0 hardware address as uppercase colon-separated hex, or null when
            // the interface is missing, has no address, or any call throws.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface != null) {
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++) {
                        if (i != 0) {
                            builder.append(':');
                        }
                        // Masking with 0xff maps the signed byte to 0..255 so negative bytes don't
                        // print as ffffffxx; a one-digit result is padded, so byte 0x0A becomes
                        // "a", then "0a", then "0A" after upper-casing.
                        String hex = Integer.toHexString(macBytes[i] & 0xff);
                        if (hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        builder.append(hex);
                    }
                    return builder.toString().toUpperCase();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Must run before any asset helper or isDebug, since those depend on the static AssetManager
     * and context set here.
     */
    public void init(Context context) {
        this.sAssetManager = context.getAssets();
        this.m_appCon = context;
    }

    /**
     * Must run before the static helpers that read m_activity or clipboard.
     */
    public void setActivity(Activity _activity, AppActivity _app) {
        m_activity = _activity;
        app = _app;
        clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // 获取设备id
    public static String GetDeviceId() {
        // The ID is kept in this activity's private preferences under "GUID", so once written the
        // same value comes back on every later call.
        SharedPreferences preferences = m_activity.getPreferences(Context.MODE_PRIVATE);
        String dID = preferences.getString("GUID", null);

        boolean bExist = !TextUtils.isEmpty(dID);

        // On the first call the ID is derived: the Android ID passed through MD5Utils.getMD5, or a
        // random UUID passed through it when the Android ID is empty. It is then saved so later
        // calls reuse it.
        if (!bExist) {
            String strId = Settings.System.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);//android_id
            if (!TextUtils.isEmpty(strId))
                dID = MD5Utils.getMD5(strId);
            else
                dID = MD5Utils.getMD5(UUID.randomUUID().toString());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("GUID", dID);
            editor.apply();

        }
        PLog.i(TAG, "GetDeviceId=" + dID);
        return dID;
    }

    /**
     * Counts entries in /sys/devices/system/cpu that CPUFilter accepts; the single-digit pattern
     * matches cpu0 through cpu9 only. Falls back to 1 when the listing is null, empty or throws.
     */
    public int getProcessorCount() {
        int cores = 1;
        try {
            File[] cpuFiles = new File("/sys/devices/system/cpu/").listFiles(new CPUFilter());
            if (cpuFiles != null && cpuFiles.length > 0) {
                cores = cpuFiles.length;
            }
        } catch (Exception e) {
        }
        return cores;
    }

    /**
     * Reads each core's maximum frequency, sorts ascending and takes the last entry, the highest.
     * For example {1800000, 2400000, 1800000} gives 2400000 (cpuinfo_max_freq reports kHz). Any
     * exception yields 0.
     */
    public int getProcessorFrequency() {
        int maxRate = 0;
        try {
            int proCount = getProcessorCount();
            int[] perProRates = new int[proCount];
            for (int i = 0; i < proCount; i++) {
                perProRates[i] = getSpecificProcessorFrequency(i);
            }
            Arrays.sort(perProRates);
            maxRate = perProRates[proCount - 1];
        } catch (Exception e) {

        }
        return maxRate;
    }

    /**
     * Reads the sysfs file by running cat and parsing its output; returns 0 when the process, the
     * read or the integer parse fails.
     */
    public int getSpecificProcessorFrequency(int index) {
        try {
            String path = String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", index);
            /* 读数据  */
            ProcessBuilder cmd;
            cmd = new ProcessBuilder("/system/bin/cat", path);
            Process process = cmd.start();

            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            String line = "";
            while (in.read(re) != -1) {
                line += (new String(re));
            }
            in.close();
            if (line != "") {
                // trim removes the trailing newline and the unused zero bytes of the 24-byte
                // buffer, since String.trim strips every char up to U+0020, including NUL.
                return Integer.parseInt(line.trim()); //所以转换的时候通常要trim一下
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns this process's total PSS in megabytes, e.g. 153600 kB / 1024 = 150.0. It reads
     * m_activity, so setActivity must have run.
     */
    public float getPURSS() {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo info = null;
        if (myPid != 0) {
            info = activityManager.getProcessMemoryInfo(new int[]{myPid})[0];
        } else {
            Log.e("Device", "Failed to get PSS");
        }
        // PSS 单位是kB, 换算成MB
        return info.getTotalPss() / 1024.0F;

    }

    /**
     * Rate is process tick delta over total tick delta times 100: process 1000→1050 and total
     * 200000→201000 give 50 / 1000 * 100 = 5.0. It needs two calls to produce a value, because the
     * current sample only becomes the baseline at the end.
     */
    public double getProcessCpuRate() {
        double cpuRate = 0;
        totalCpu_new.clear();
        double processCpuRatio = 0;
        readCpuStat();

        if (totalCpu_old != null && totalCpu_old.size() > 0) {
            processCpuRatio = (double) (processCpu_new - processCpu_old) / (totalCpu_new.get(0) - totalCpu_old.get(0)) * 100.0;
            cpuRate = processCpuRatio;
        }

        // A copy is needed because the next call clears totalCpu_new in place; sharing the list
        // would erase the baseline before it is used.
        totalCpu_old = (ArrayList<Long>) totalCpu_new.clone();
        processCpu_old = processCpu_new;

        try {
            BigDecimal b = new BigDecimal(cpuRate);
            // A zero total delta makes the double division NaN or Infinity, which BigDecimal
            // rejects, so that case returns -0.1 instead of a rate.
            cpuRate = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();  //处理成2位小数点
        } catch (Exception e) {
            Log.e("Device", "cpu转换成2位小数点时出错:", e);
            return -0.1;
        }

        return cpuRate;
    }

    /**
     * Splits /proc/<pid>/stat on spaces; fields 13 and 14 are utime and stime in clock ticks, and
     * their sum is the process's CPU time. If reading fails, processCpu_new keeps its previous
     * value. The system total is read afterwards in every case.
     */
    private void readCpuStat() {
        try {
            int pid = android.os.Process.myPid();
            RandomAccessFile rafreadproc = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            StringBuffer procstatbuffer = new StringBuffer();
            procstatbuffer.setLength(0);
            String thisline;
            while ((thisline = rafreadproc.readLine()) != null) {
                procstatbuffer.append(thisline + "\n");
            }
            String[] procStatInfo = procstatbuffer.toString().split(" ");
            processCpu_new = Long.parseLong(procStatInfo[13]) + Long.parseLong(procStatInfo[14]);
            rafreadproc.close();
        } catch (FileNotFoundException e) {
            Log.e("Device", "FileNotFoundException : ", e);
        } catch (IOException e) {
            Log.e("Device", "Exception : ", e);
        }

        readTotalCpuStat();
    }

    /**
     * Only the first line of /proc/stat, the aggregate "cpu" line, is read. After splitting on
     * whitespace, index 0 is "cpu" and 1..7 are user, nice, system, idle, iowait, irq and softirq.
     * Idle is included, so the sum is total elapsed ticks across all cores.
     */
    private void readTotalCpuStat() {
        try {
            RandomAccessFile rafreadtotal = new RandomAccessFile("/proc/stat", "r");

            String thisLine = null;
            if ((thisLine = rafreadtotal.readLine()) != null) {
                if (thisLine.startsWith("cpu")) {
                    String[] cpuinfo = thisLine.split("\\s+");
                    long totalCpuCost = Long.parseLong(cpuinfo[1]) +
                            Long.parseLong(cpuinfo[2]) +
                            Long.parseLong(cpuinfo[3]) +
                            Long.parseLong(cpuinfo[4]) +
                            Long.parseLong(cpuinfo[6]) +
                            Long.parseLong(cpuinfo[5]) +
                            Long.parseLong(cpuinfo[7]);
                    totalCpu_new.add(totalCpuCost);
                }
            }
            rafreadtotal.close();
        } catch (FileNotFoundException e) {
            Log.e("Device", "FileNotFoundException : ", e);
        } catch (IOException e) {
            Log.e("Device", "Exception : ", e);
        }
    }


    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Paths are relative to the assets root. Both outcomes are cached, so a path that fails once
     * is reported missing for the rest of this instance's life. The stream is opened only as a
     * probe and closed straight away.
     */
    public boolean isFileExists(String fullFileName) {
        // 优先从缓存当中读取数据
        if (this.mFileTable.containsKey(fullFileName)) {
            return this.mFileTable.get(fullFileName).booleanValue();
        }

        // 如果当前的AssetManager为空则直接返回false
        if (this.sAssetManager == null) {
            return false;
        }

        // 尝试打开文件并缓存文件结果
        boolean fileExist = true;
        InputStream is = null;
        try {
            is = this.sAssetManager.open(fullFileName);
            this.mFileTable.put(fullFileName, Boolean.valueOf(true));
        } catch (Exception e) {
            fileExist = false;
            this.mFileTable.put(fullFileName, Boolean.valueOf(false));
        } finally {
            // 关闭文件
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }
        return fileExist;
    }

    /**
     * True only when debug.u3d exists at the root of the app-specific external files directory and
     * its whole content equals a fixed token exactly. A trailing newline or extra bytes make it
     * false. Any Throwable, or a missing external storage directory, also gives false.
     */
    public boolean isDebug() {
        try {
            String pathDebugFile;
            try {
                File externalFilesDir = this.m_appCon.getExternalFilesDir("");
                if (externalFilesDir == null) {
                    return false;
                }
                pathDebugFile = externalFilesDir.getPath() + "/debug.u3d";
            }catch (Exception e){
                PLog.e(TAG," isDebug "+e.toString() );
                return false;
            }

            boolean bAccess = isFileExists_SD(pathDebugFile);
            if (bAccess) {
                byte[] data = getBytes_SD(pathDebugFile);
                if (data != null) {
                    String dataString = new String(data);
                    if (!TextUtils.isEmpty(dataString)) {
                        if (dataString.compareTo("cyh666") == 0) {
                            return true;
                        }
                    }

                }
            }
        } catch (Throwable cde) {
        }
        return false;
    }

    public boolean isFileExists_SD(String fullFileName) {
        return fileExists(fullFileName);
    }

    /**
     * A null or empty path gives false without touching the file system.
     */
    private boolean fileExists(String fullFileName) {
        boolean fileExist = false;
        if (TextUtils.isEmpty(fullFileName)) {
            return fileExist;
        }

        File file = new File(fullFileName);
        fileExist = file.exists();
        return fileExist;
    }

    /**
     * The whole asset is read into one array sized by available(). The cache is written only when
     * the path has no entry yet, so an earlier isFileExists result is kept.
     */
    public byte[] getBytes(String path) {
        if (this.sAssetManager != null) {
            InputStream is = null;
            byte[] data = null;
            try {
                is = this.sAssetManager.open(path);
                int length = is.available();
                data = new byte[length];
                is.read(data);
                is.close();
                // 保存文件状态
                if (!this.mFileTable.containsKey(path)) {
                    this.mFileTable.put(path, Boolean.valueOf(true));
                }
            } catch (Exception e) {
                Log.e("Device", "获取二进制文件路径：" + path + ", 错误:" + e.getMessage());

                // 保存文件状态
                if (!this.mFileTable.containsKey(path)) {
                    this.mFileTable.put(path, Boolean.valueOf(false));
                }
                // On failure this returns whatever data holds, which is null when open itself
                // threw.
                return data;
            } finally {
                Log.d("Device", "获取二进制文件路径finally:" + path);
            }
            return data;
        } else {
            PLog.e(TAG, "this.sAssetManager==null");
        }
        return null;
    }

    /**
     * Returns null when the file is missing or cannot be opened; sizing relies on available() as
     * getBytes does.
     */
    public byte[] getBytes_SD(String path) {
        byte[] data = null;
        boolean fileExist = fileExists(path);
        if (fileExist) {
            File file = new File(path);
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                int length = fis.available();
                data = new byte[length];
                fis.read(data);
                fis.close();

            } catch (IOException e) {
                Log.e("Device", "getBytes_SD file error:" + e);
            }
        }
        return data;
    }

    /**
     * Removes every space character (not tabs) before splitting on \r\n, \n or \r. For example "a
     * b\r\nc\n" gives ["ab", "c"], since split drops trailing empty strings. Returns null when the
     * asset cannot be read.
     */
    public String[] getAssetsContent(String indexFileName) {
        String oneLine;
        byte data[] = this.getBytes(indexFileName);
        if (data == null) {
            return null;
        }
        oneLine = new String(data);
        oneLine = oneLine.replaceAll(" ", "");
        String array[] = oneLine.split("\\r?\\n|\\r");

        return array;
    }

    /**
     * Returns the asset text unchanged, or "" instead of null when it cannot be read; with bLog
     * set, the full content is logged.
     */
    public String getAssetsContentOrg(String indexFileName, boolean bLog) {
        String oneLine;
        byte data[] = this.getBytes(indexFileName);
        if (data == null) {
            return "";
        }
        oneLine = new String(data);
        if (bLog) {
            PLog.e(TAG, "=======>>>" + oneLine);
        }

        return oneLine;
    }

    /**
     * 发送广播，添加图片到媒体库
     */
    public void scanFile(String path) {
        // Needs m_activity from setActivity to send the broadcast.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        m_activity.sendBroadcast(scanIntent);
    }

    /**
     * The path is kept in ConstDef.apkpath because install may run later, from onActivityResult
     * after the permission round trip. On API 26+ it installs only when unknown-source installs
     * are allowed, otherwise it asks first; older versions install directly.
     */
    public static void installApk(String path) {
        PLog.i(TAG, "path_Apk "+ path);
        ConstDef.apkpath = path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Cocos2dxActivity.getContext().getPackageManager().canRequestPackageInstalls()) {
                install(Cocos2dxActivity.getContext());
            }else
                DeviceUtils.permissionDialog();
        } else {
            DeviceUtils.install(Cocos2dxActivity.getContext());
        }
    }

    public static void permissionDialog() {
        ((Activity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so only its two buttons close it. The positive
                // button opens this package's unknown-sources settings with request code 10086,
                // which onActivityResult matches.
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext(), 4);
                builder.setMessage("To install the application, you need to enable unknown source permission, and the update package can be installed normally after it is allowed!");
                builder.setCancelable(false);
                builder.setPositiveButton("skip", (dialog, which) -> {
                    Uri packageURI = Uri.parse("package:" + Cocos2dxActivity.getContext().getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, 10086);
                });
                builder.setNegativeButton("cancel", (dialog, which) -> {
                    dialog.dismiss();
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The buttons are styled after show because AlertDialog.getButton returns null
                // until the dialog has been created.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(15);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(15);
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PLog.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // For request 10088, both storage permissions are checked directly; grantResults is not
        // consulted.
        if (requestCode == 10088) {
            if (ActivityCompat.checkSelfPermission(Cocos2dxActivity.getContext(), ConstDef.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Cocos2dxActivity.getContext(), ConstDef.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                writeFile();
            } else {
                Log.i("tag", "存储权限获取失败");

            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen with RESULT_OK retries the install; any other result
        // shows the permission dialog again, so refusing leads straight back to it.
        if (requestCode == 10086) {
            PLog.i(TAG, "onActivityResult: INSTALL_APK_CODE " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                install(Cocos2dxActivity.getContext());
            }else
                DeviceUtils.permissionDialog();
        } else if (requestCode == 10088) {
            // For 10088 only API 30+ is handled, through the all-files-access check; on older
            // versions this branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    writeFile();
                } else {
                    Log.i("tag", "存储权限获取失败");

                }
            }
        }
    }

    private static void writeFile() {
        PLog.i(TAG, "写入文件成功");
    }

    public static void install(Context context) {
        if (TextUtils.isEmpty(ConstDef.apkpath)) {
            return;
        }
        PLog.e(TAG, "apkpath=" + ConstDef.apkpath);
        File apkFile = new File(ConstDef.apkpath);
        if (!apkFile.exists()) {
            PLog.e(TAG, " not exists " + ConstDef.apkpath);
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

        }
        context.startActivity(i);
    }


    private class CPUFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "cpu", followed by a single digit number
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }

            return false;
        }

    }

    /**
     * A missing scheme or "file" uses the URI path directly. "content" queries the MediaStore DATA
     * column of the first row. Other schemes, or a failed or empty query, give null.
     */
    public String getImagePath(Uri uri) {
        String imagePath = null;
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null) {
            imagePath = uri.getPath();
        } else if ("file".equals(scheme)) {
            imagePath = uri.getPath();
        } else if ("content".equals(scheme)) {
            Uri originUri = uri;
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = m_activity.getContentResolver();
            Cursor cursor = resolver.query(originUri, proj, null, null, null);

            if (null != cursor) {
                // getColumnIndexOrThrow throws if the provider's result lacks the DATA column;
                // only the first row is read.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(index);
                }
                cursor.close();
            }

        }
        return imagePath;
    }

    /**
     * Uses the clipboard cached by setActivity, so calling it before setActivity fails.
     */
    public void gameCopyMessage(String text){
        ClipData clipData = ClipData.newPlainText("text",text);
        clipboard.setPrimaryClip(clipData);
    }

    public String PasteData() {
        ClipboardManager cmb =(ClipboardManager)m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String PasteData=  "";
        // Returns "" when there is no clip or it has no items; String.valueOf turns an item with
        // null text into the string "null".
        if(cmb != null && cmb.hasPrimaryClip() && cmb.getPrimaryClip().getItemCount() > 0 ) {
            PasteData=String.valueOf(cmb.getPrimaryClip().getItemAt(0).getText());
        }
        PLog.i(TAG, "PasteData=" + PasteData);
        return PasteData;
    }
    /**
     * 获取当前应用的版本号
     *
     * @return 版本号, 获取失败返回0
     */
    public static int getVersionCode() {
        // Returns 0 when the package lookup fails; this and the two helpers below read m_activity,
        // so setActivity must have run.
        int currentVersion = 0;
        try {
            PackageInfo info = m_activity.getApplicationContext().getPackageManager().getPackageInfo(m_activity.getApplicationContext().getPackageName(), 0);
            currentVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException
                e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    public static String getVersionName() {
        String currentVersionName = "";
        try {
            PackageInfo info = m_activity.getApplicationContext().getPackageManager().getPackageInfo(m_activity.getApplicationContext().getPackageName(), 0);
            currentVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException
                e) {
            e.printStackTrace();
        }
        return currentVersionName;
    }

    /**
     * Combines name and code as "name-code", e.g. "1.2.3-45"; if the lookup throws, both parts
     * stay empty and the result is "-".
     */
    public static String  getVersion() {
        String name = "";
        String code = "";
        PackageInfo pi = null;
        try {
            pi = m_activity.getApplicationContext().getPackageManager().getPackageInfo(m_activity.getApplicationContext().getPackageName(), 0);
            name = pi.versionName;
            code = pi.versionCode+"";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  name+"-"+code;
    }
    /**
     * Returns "1" or "0" as a string; a missing setting counts as 0.
     */
    public static String isAutoRotateOn() {
        String ret = "";
        ret = String.valueOf(Settings.System.getInt(m_activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));

        return ret;
    }

    /**
     * revenue must parse as a double, or NumberFormatException reaches the caller before any event
     * is sent. The order id joins the token and the current millisecond time with "_".
     */
    public static void adPurchaseJustEvent(String token ,String revenue ,String currency ){
        long time =System.currentTimeMillis();
        PLog.e(TAG, "=====>adjustevent logEventUserId  ===================="+token+revenue+currency+time);
        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.setRevenue(Double.parseDouble(revenue),currency);
        adjustEvent.setOrderId(token+"_"+time);
        Adjust.trackEvent(adjustEvent);
    }

    public static void adJustEvent(String token){
        PLog.e(TAG, "=====>adjustevent adJustEvent  ===================="+token);
        AdjustEvent adjustEvent = new AdjustEvent(token);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Sets the user id on the FirebaseAnalytics instance for m_appCon, which needs init first.
     */
    public static void logEventUserId(String userId ){
        PLog.e(TAG, "=====> logEventUserId  ===================="+userId);
        FirebaseAnalytics mFirebaseAnalytics =  FirebaseAnalytics.getInstance(m_appCon);
        mFirebaseAnalytics.setUserId(userId);
    }

    public static void logEvent(String key ,String value){
        PLog.e(TAG, "=====> logEvent  ===================="+key+"==="+value);
        FirebaseAnalytics mFirebaseAnalytics =  FirebaseAnalytics.getInstance(m_appCon);
        try {
            //json方式参数
            JSONObject json = new JSONObject(value);
            //json转Bundle
            Bundle bundle = new Bundle();
            // value must be JSON object text. Long, Integer and Boolean values keep their types,
            // and everything else is stored as its string form: {"lvl":3,"ok":true,"s":1.5} gives
            // an int, a boolean and the string "1.5". On any parse error the error is logged and
            // no event is sent.
            Iterator<String> iterator = json.keys();
            while(iterator.hasNext()){
                String key_ = iterator.next();
                Object object = json.get(key_);
                if (object instanceof Long){
                    bundle.putLong(key_, (Long)object);
                }else if (object instanceof Integer){
                    bundle.putInt(key_, (int)object);
                }else if (object instanceof Boolean){
                    bundle.putBoolean(key_, (boolean)object);
                }else {
                    bundle.putString(key_, object.toString());
                }
            }
            PLog.e(TAG, "=====>mFirebaseAnalytics logEvent  =============json error======="+key+"=="+value);
            mFirebaseAnalytics.logEvent(key, bundle);
        } catch (Exception e){
            PLog.e(TAG, "=====> logEvent  =============json error======="+e);
        }
    }

    /**
     * Opens X5WebViewActivity for result with request code 666, passing startProgress in addition
     * to the extras of the five-argument overload; the no-animation flag and the zero transition
     * keep the switch instant.
     */
    public static void ShowWebX5(String openType, String url,String screenOrientation,String showHome,String jsCall,String startProgress) {
        PLog.e(TAG, "=====> ShowWebX5  222222 openType="+openType+" url="+url);
        PLog.e(TAG, "=====> ShowWebX5  222222 screenOrientation="+screenOrientation+" showHome="+showHome);
        PLog.e(TAG, "=====> ShowWebX5  222222 jscall="+jsCall);
        Intent openws = new Intent(m_activity.getApplicationContext(),X5WebViewActivity.class);
        openws.putExtra("openType",openType);
        openws.putExtra("url",url);
        openws.putExtra("gaid","AppsGaid");
        openws.putExtra("AppsFlyerId","AppsFlyerUSERID");
        openws.putExtra("screenOrientation",screenOrientation);
        openws.putExtra("showHome",1);
        openws.putExtra("openExitWeb",0);
        openws.putExtra("JSCall",jsCall);
        openws.putExtra("startProgress",startProgress);
        openws.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        m_activity.startActivityForResult(openws,666);
        m_activity.overridePendingTransition(0,0);
    }

    /**
     * Same launch as the overload above, without the startProgress extra.
     */
    public static void ShowWebX5(String openType, String url,String screenOrientation,String showHome,String jsCall) {
        PLog.e(TAG, "=====> ShowWebX5  222222 openType="+openType+" url="+url);
        PLog.e(TAG, "=====> ShowWebX5  222222 screenOrientation="+screenOrientation+" showHome="+showHome);
        PLog.e(TAG, "=====> ShowWebX5  222222 jscall="+jsCall);
        Intent openws = new Intent(m_activity.getApplicationContext(),X5WebViewActivity.class);
        openws.putExtra("openType",openType);
        openws.putExtra("url",url);
        openws.putExtra("gaid","AppsGaid");
        openws.putExtra("AppsFlyerId","AppsFlyerUSERID");
        openws.putExtra("screenOrientation",screenOrientation);
        openws.putExtra("showHome",1);
        openws.putExtra("openExitWeb",0);
        openws.putExtra("JSCall",jsCall);
        openws.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        m_activity.startActivityForResult(openws,666);
        m_activity.overridePendingTransition(0,0);
    }

    public static void KeFuOpen() {
        PLog.e(TAG, "=====> KeFuOpen  KeFuOpen KeFuOpen=");

    }

    public static String getX5Enable() {
        PLog.i(TAG, "getX5Enable: fail");
        return "";
    }




    //解压方法
    public static String GetParseMsg(String msg){
        // The decompressed bytes are turned into text with the platform default charset.
        return new String(ZlibUtil.decompress(msg));
    }

    /**
     * 删除文件
     * @param filePath
     * @return 文件存在且删除成功返回true  不存在或删除失败返回false
     */
    public static boolean delete(String filePath) {
        // Returns false for a missing path; otherwise the result comes from deleteSingleFile for a
        // file or deleteDirectory for a directory.
        PLog.i(TAG, "delete = "+ filePath );
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) {
            PLog.e(TAG, "删除文件失败:" + filePath + "不存在！");
            return flag;
        } else {
            if (file.isFile()) {
               return deleteSingleFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的路径
     * @return String  true:删除成功 false：删除失败
     */
    public static boolean deleteSingleFile(String filePath) {
        // Rechecks that the path exists and is a regular file, so calling it on a directory
        // returns false.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                PLog.e(TAG, "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                PLog.e(TAG, "删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            PLog.e(TAG, "删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 要删除的目录的文件路径
     * @return String  true:目录删除成功 false：目录删除失败
     */

    public static boolean deleteDirectory(String filePath) {
        // Deletes depth-first, recursing into subdirectories and removing the directory itself
        // last. The first failing child stops the loop and the method returns false, leaving the
        // remaining entries in place.
        boolean flag = false;
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            PLog.e(TAG, "删除目录失败：" + filePath + "不存在！");
            return false;
        }
        flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            PLog.e(TAG, "删除目录失败");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            PLog.e(TAG, "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            PLog.e(TAG, "删除目录：" + filePath + "失败！");
            return false;
        }
    }

    /**
     * Does nothing before setActivity; posting to the UI thread lets callers on any thread show
     * the toast.
     */
    public static void tip(final String message) {
        if (m_activity == null) {
            return;
        }
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_activity.getApplicationContext(),
                        message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Decides from the suffix of nativeLibraryDir: "/data/app/x/lib/arm64" gives true and
     * "/lib/arm" gives false. Any other suffix leaves curABI empty and also gives false. The
     * result reflects how this app was installed, not what the device supports.
     */
    public static boolean is64BitAbi(Context ctx) {
        String path = ctx.getApplicationInfo().nativeLibraryDir;
        String curABI = "";
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith("/lib/arm64")) {
                curABI = "lib/arm64-v8a";
            } else if (path.endsWith("/lib/arm")) {
                curABI = "lib/armeabi-v7a";
            }
        }

        PLog.e(TAG, curABI);
        return "lib/arm64-v8a".equals(curABI);
    }

    /**
     * "64" whenever the device lists any 64-bit ABI, even when this app runs as 32-bit, unlike
     * is64BitAbi.
     */
    public static String getDeviceAbiBit() {
        String bits = "32";
        try {
            if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                bits = "64";
            } else {
                bits = "32";
            }
        } catch (Exception e){
            PLog.e(TAG, "getDeviceAbiBit error=" + e.toString());
        }
        PLog.i(TAG, "getDeviceAbiBit=" + bits);
        return bits;
    }
}
