/*
 * Encodes a bitmap as Base64 text of its JPEG form at quality 90, with no line breaks, so it fits
 * in one string; a null bitmap gives the empty string.
 */
package com.torlevel.assistant.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 把图片压缩成 JPEG 并转为 Base64 字符串，用于上传和本地保存头像
     */
    public static String Bitmap2String(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
