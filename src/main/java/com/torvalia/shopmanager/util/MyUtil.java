/*
 * Static helpers that share no state apart from one precompiled regex. ObjToString and StringToObj
 * work as a pair: text written by one is read back by the other. getSDPath is the base directory
 * on which FileUtil and LogUtil build their cache and log folders.
 */
package com.torvalia.shopmanager.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class MyUtil {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private MyUtil() {
    }

    /**
     * 字符串的MD5，32位小写十六进制
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // Hashing the UTF-8 bytes makes the digest independent of the platform default
            // charset.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Both checked exceptions are wrapped as unchecked, since the Java platform requires
            // MD5 and UTF-8 to be present.
            throw new RuntimeException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0-255 so %02x prints exactly two
            // digits; e.g. byte -1 gives ff and 10 gives 0a. Sixteen hash bytes give 32
            // characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * 对象序列化后转为Base64字符串，失败返回null
     */
    public static String ObjToString(Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            // Base64.DEFAULT breaks long output into lines, which StringToObj's decode with the
            // same flag accepts.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ObjToString的逆过程，失败返回null
     */
    public static Object StringToObj(String str) {
        try {
            // IllegalArgumentException is caught as well because Base64.decode throws it on
            // malformed text. Bad input therefore returns null, just like a stream or class
            // failure.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否为大陆手机号
     */
    public static boolean isMobileNO(String mobiles) {
        // Null returns false instead of throwing; e.g. 13812345678 matches, while 12812345678
        // fails on its second digit.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 提示对话框，只有一个确定按钮
     */
    public static void alert(String message, Context context) {
        alert(message, context, null);
    }

    /**
     * A null listener still shows the button, which then just closes the dialog.
     */
    public static void alert(String message, Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .show();
    }

    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 11dp at density 1.5
        // gives 16.5 + 0.5 = 17.0, so 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 窗口大小：[宽, 高]（像素）
     */
    public static int[] getWindowSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 按宽度等比缩放图片
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The float division keeps the fractional ratio, and using the same factor on both axes
        // keeps the aspect ratio; e.g. 800x600 resized to width 400 uses 0.5 and gives 400x300.
        float scale = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The final true turns on filtering for smoother scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * SD卡（外部存储）根目录
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which is reported as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 当前安装包是否为debug版本
     */
    public static boolean isApkDebugable(Context context) {
        // Reads the debuggable flag of the installed package, so the answer reflects how that
        // build was made.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
