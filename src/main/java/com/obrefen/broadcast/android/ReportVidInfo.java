package com.obrefen.broadcast.android;

/**
 * A stream config that BroadcastReport could read and check: bit rate, frame rate and size, the
 * width always the larger side.
 */
public class ReportVidInfo {
    public int mBitrate;
    public int mFps;
    public int mWidth;
    public int mHeight;
}
