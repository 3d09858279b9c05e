/*
 * Callback contract for downloads: one success method per result kind, plus failure.
 */
package com.cyredex.jynews.service;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 文件下载用回调
 */

public interface ImageDownloadCallback {
    //下载完成
    public void onDownLoadSuccess(Bitmap bmp);
    public void onDownLoadSuccess(File file);
    //下载失败
    public void onDownLoadFailed();
}
