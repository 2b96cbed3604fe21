package com.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述：图片工具类
 */

public class ImageUtils {

    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String shareFileName) {

        // The directory is created one level deep under external storage; the return value of
        // mkdir is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qrcode");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, shareFileName);

        boolean isSuccess = false;
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // JPEG at quality 80. The method's result is whether compress succeeded; an
            // IOException returns false.
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri uri = Uri.fromFile(file);
            // The broadcast asks the media scanner to index the file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return isSuccess;
    }
}
