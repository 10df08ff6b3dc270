/*
 * Makes sure the image cache directory under external storage exists, creating it and any missing
 * parent folders when absent.
 */
package com.torvalia.shopmanager.util;

import com.torvalia.shopmanager.MyApplication;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 创建图片缓存目录（SD卡/imageloader/Cache），拍照和裁剪后的图片存放在这里
     */
    public static void initCacheImage() {
        File dir = new File(MyUtil.getSDPath(), MyApplication.IMAGE_CACHE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
