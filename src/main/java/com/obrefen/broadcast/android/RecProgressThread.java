package com.obrefen.broadcast.android;

import android.util.Log;

import sdk.report.ReportCenter;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Once a second, logs position and bandwidth for a player view, or bandwidth for a broadcast view,
 * until stopRun.
 */
public class RecProgressThread extends Thread {
	private BroadcastView myBroadVw = null;
	private IjkVideoView myView = null;
	private boolean isRunnig = false;
	public RecProgressThread(IjkVideoView inView) {
		myView = inView;
	}
	public RecProgressThread(BroadcastView inView) {
		myBroadVw = inView;
	}
	/**
	 * The loop sees the flag only between iterations, so it may take up to one more second to
	 * stop.
	 */
	public void stopRun(){
		isRunnig = false;
	}
	@Override
	public void run() {
		int praCurPos;
		long netRcvBw;
		long netSndBw;
		isRunnig = true;
		while (isRunnig) {
			if (myView != null){
				praCurPos = myView.getCurrentPosition();
				ReportCenter rptCtr = null;
				netRcvBw = 0;
				rptCtr = myView.getInfoReportCtx(); 
				if (rptCtr != null)
				{
					netRcvBw = rptCtr.getNetBw(ReportCenter.DIR_RECEIVE);
				}
				Log.w( "AcSdkPlayer","current-position:" + praCurPos + ", bindwidth:" + netRcvBw);
			}
			if (myBroadVw != null)
			{
				ReportCenter rptCtr = null;
				netSndBw = 0;
				rptCtr = myBroadVw.getInfoReportCtx(); 
				if (rptCtr != null){
					netSndBw = rptCtr.getNetBw(ReportCenter.DIR_SEND);
					Log.w( "AcSdkPlayer","bindwidth:" + netSndBw);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
