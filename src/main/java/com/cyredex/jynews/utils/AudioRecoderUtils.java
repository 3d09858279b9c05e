/*
 * Records microphone audio to one fixed AAC file in external storage, capped at MAX_LENGTH, and
 * reports start, stop or cancel failures through a RecordFailListener. startRecord creates a fresh
 * MediaRecorder each time. stopRecord or cancelRecord must follow it, since both use that recorder
 * and drop it afterwards. The listener must be set before any failure, because it is called
 * without a null check.
 */
package com.cyredex.jynews.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * 类描述:音频工具类
 */
public class AudioRecoderUtils {
    private final String TAG = "cool";

    private MediaRecorder mMediaRecorder;

    public static final int MAX_LENGTH = 1000 * 11;// 最大录音时长11秒

    File mAudioFile;



    private long startTime;
    private long endTime;

    private  String filePath  ;
    //文件夹路径
    private  String FolderPath ;

    public AudioRecoderUtils(){

        FolderPath = Environment.getExternalStorageDirectory() + "/record/";

    }
    public AudioRecoderUtils(String Path ){
        new File(Environment.getExternalStorageDirectory(), Path);
        FolderPath = Path;


    }


    RecordFailListener failListener;

    public interface RecordFailListener{
        public void recoedFail();
    }

    public void setFailListener(RecordFailListener failListener) {
        this.failListener = failListener;
    }

    /**
     * 初始化录音
     */
    public void startRecord() {
	        /* ①Initial：实例化MediaRecorder对象 */
        mMediaRecorder = new MediaRecorder();

        // The same file name is reused, so each recording replaces the last one; deleting it first
        // clears the previous take.
        mAudioFile = new File(Environment.getExternalStorageDirectory(), "zjy_year.m4a");

        if (mAudioFile.exists()) {
            mAudioFile.delete();
        }

        try {
            // MediaRecorder needs this order: source, then output format, then encoder and its
            // settings, then output file, prepare and start. Calling them out of order throws
            // IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); //音频输出格式
            mMediaRecorder.setAudioSamplingRate(44100);                         //音频采样频率
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);     //音频编码方式
            mMediaRecorder.setAudioEncodingBitRate(96000);                      //音频编码比特率
            mMediaRecorder.setOutputFile(mAudioFile.getAbsolutePath());
            mMediaRecorder.setMaxDuration(AudioRecoderUtils.MAX_LENGTH);

            mMediaRecorder.prepare();
            mMediaRecorder.start();

            //录制的时间
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ccccc录音失败");
            failListener.recoedFail();
        }
    }

    public void stopRecord(){
            try {
                mMediaRecorder.stop();
            }catch (Exception e){
                failListener.recoedFail();
            }
            // Release runs whether or not stop succeeded, so the recorder is freed on both paths.
            releaseRecorder();

    }

    /**
     * 释放资源
     */
    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        try {
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {

            // stop can throw when little or no audio was recorded; the recorder is still reset and
            // released.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

        }
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        filePath = "";

    }

}
