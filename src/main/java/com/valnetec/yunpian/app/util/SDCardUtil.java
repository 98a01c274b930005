/*
 * Reports whether external storage is mounted, writable or has enough free space, and gives its
 * root path or null when it is not usable.
 */
package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtil {
    //检测SD卡是否可用且剩余空间不少于5MB
    public static boolean checkSDCard(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            int blockSize = statFs.getBlockSize();
            int avaliBlocks = statFs.getAvailableBlocks();
            // Both factors are widened to long before multiplying so a large card cannot overflow
            // int. For example, 4096-byte blocks × 1000 free blocks = 4,096,000 bytes, which is
            // below 5 × 1,048,576 = 5,242,880, so the check returns false.
            long avaliSize = Long.valueOf(blockSize) * Long.valueOf(avaliBlocks);

            if (avaliSize < 5 * Long.valueOf(1024 * 1024)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    public static boolean exists() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite();
    }

    public static String getSDCardRootPath() {
        return exists() ? Environment.getExternalStorageDirectory().getPath()
                : null;
    }

}
