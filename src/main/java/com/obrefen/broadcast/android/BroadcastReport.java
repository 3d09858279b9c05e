package com.obrefen.broadcast.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

/**
 * Static helpers that collect stream config, memory and CPU figures for reporting; each one logs
 * its progress under the "debug" tag.
 */
public class BroadcastReport {
	
	/**
	 * Fetches the config for the given public key. Returns null on a non-200 status, a missing
	 * field, a resolution without "*", or any exception, since all exceptions end in the catch
	 * below.
	 */
	public static ReportVidInfo setVideoparamOld(String strPublicKey)
	{
		Log.i("debug", "begin setVideoparam");
		ReportVidInfo mVidInfo = null;
		try {
			
			// Permits everything, including network on the calling thread, so the request below
			// can run even on the main thread; the policy stays set afterwards.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()  
            .permitAll().build();  
			StrictMode.setThreadPolicy(policy);
			HttpClient httpclient = new DefaultHttpClient();
			// Connect and read timeouts are 1000 ms each; a timeout throws and the method returns
			// null.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000);
			
			String geturl = "http://api.broadcast-service.example/broadcast/1/-/config?publicKey=";
			geturl += strPublicKey;
			geturl += "&platform=android";
			Log.i("debug", "geturl:" + geturl);
			
			HttpGet httpget = new HttpGet(geturl);
			httpget.addHeader("Content-Type", "text/xml");
	
			HttpResponse response = httpclient.execute(httpget);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.i("debug", "video param responseCode:" + responseCode);
			
			if( 200 == responseCode)
			{	
				HttpEntity resEntity = response.getEntity();
				InputStreamReader isr = new InputStreamReader(
						resEntity.getContent(), "utf-8");
				BufferedReader in = new BufferedReader(isr);
				in.toString();
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
	
				while ((line = in.readLine()) != null) {
					stringBuffer.append(line);
				}
	
				String responseText = stringBuffer.toString();
				Log.i("debug", "video param response: "+responseText);
				
				JSONObject jresp = new JSONObject(responseText);
				String strbitrate = null, strfps = null, strwidth = null, strheigh = null;
				String strResolution = null;
				
				if( jresp.has("bitRate"))
					strbitrate = jresp.getString("bitRate");
				if( jresp.has("frameRate"))
					strfps = jresp.getString("frameRate");
				if( jresp.has("resolution"))
					strResolution = jresp.getString("resolution");
				if( jresp.has("bundle"))
					jresp.getString("bundle");	
				
				strResolution = strResolution.trim();
				// resolution is given as "width*height"
				int pos = strResolution.indexOf("*");
				// A resolution such as "1280*720" splits into width "1280" and height "720";
				// without "*" it cannot be split.
				if( pos < 0 )
				{
					return null;
				}
				int end = strResolution.length();
				strwidth = strResolution.substring(0, pos);
				strheigh = strResolution.substring(pos+1, end);
					
				if( null == strbitrate || null == strfps || 
						null == strwidth || null == strheigh )
				{
					return null;
				}
					
				strbitrate = strbitrate.trim();
				strfps = strfps.trim();
				strwidth = strwidth.trim();
				strheigh = strheigh.trim();
					
				int parambitrate, paramfps, paramwidth, paramheigh,temp = 0;
			
				// A non-numeric value throws NumberFormatException, which the catch turns into
				// null.
				parambitrate = Integer.parseInt(strbitrate);
				paramfps = Integer.parseInt(strfps);
				paramwidth  = Integer.parseInt(strwidth);
				paramheigh  = Integer.parseInt(strheigh);
				
				// always report landscape orientation
				if( paramwidth < paramheigh )
				{
					// For "720*1280", width becomes 1280 and height 720; square sizes stay
					// unchanged.
					temp = paramwidth;
					paramwidth = paramheigh;
					paramheigh = temp;
				}
				
				mVidInfo = new ReportVidInfo();
				mVidInfo.mBitrate = parambitrate;
				mVidInfo.mFps = paramfps;
				mVidInfo.mWidth = paramwidth;
				mVidInfo.mHeight = paramheigh;
				
				Log.i("debug", "parambitrate:"+parambitrate+" paramfps:"
						+paramfps+" paramwidth:"+paramwidth+" paramheigh:"+paramheigh);
				
			}		 
		} catch (Exception e) {
			Log.i("debug", "get video param error");
			e.printStackTrace();
			Log.i("debug", "end setVideoparam");
			return null;
		}
		
		return mVidInfo;
	}
	
	/**
	 * Returns null for a null context. mStrMemory is total RAM in MiB and mStrMemUsage is the
	 * truncated percentage still available, e.g. 1 GiB free of 4 GiB gives "4096" and "25".
	 */
	public static ReportSystemMem getSysteminfo(Context ctx)
	{
		if( null == ctx )
			return null;
		ReportSystemMem mSysMem = new ReportSystemMem();
		Log.i("debug", "BroadcastView start getSysteminfo");
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mInfo);
		
		long availMem = mInfo.availMem;
		long totalMem = mInfo.totalMem;
		float perMemory = (float) availMem / totalMem * 100.0F;
		int perMem = (int) perMemory;
		
		mSysMem.mStrMemory = "" + totalMem/(1024*1024);
		mSysMem.mStrMemUsage = "" + perMem;

		Log.i("debug", "BroadcastView end getSysteminfo");
		return mSysMem;
	}
	
	/**
	 * Share of all CPU time since boot used by this process, as a truncated percentage string, not
	 * a current load figure.
	 */
	public static String getCPUInfo()
	{
		Log.i("debug", "begin getCPUInfo");
		float CPUPercent = 0;
        String strcpuUsage = "Unknow";
        String num[] = null;
        long totalCpu = 0;
        long appCpuTime = 0;
        try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			new FileInputStream("/proc/stat")), 1000);
			
			String load = reader.readLine();
			reader.close();
			// The line starts "cpu" followed by two spaces, so index 1 is empty and the time
			// fields start at index 2.
			num = load.split(" ");
		} catch (IOException ex) {
			Log.i("debug", "read /proc/stat failed");
			ex.printStackTrace();
		}
        
        try
        {
        	// sum of the overall cpu time fields from /proc/stat
        	if (num != null)
        		totalCpu = Long.parseLong(num[2]) + Long.parseLong(num[3])
                + Long.parseLong(num[4]) + Long.parseLong(num[6])
                + Long.parseLong(num[5]) + Long.parseLong(num[7])
                + Long.parseLong(num[8]); 	
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        	Log.i("debug", "parse /proc/stat failed");
        	ex.printStackTrace();
        }
        
        try {
			int pid = android.os.Process.myPid();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			new FileInputStream("/proc/" + pid + "/stat")), 1000);
			
			String load = reader.readLine();
			reader.close();
			
			// Indices 13-16 assume the process name in the second field holds no spaces.
			num = load.split(" ");
		} catch (IOException ex) {
			Log.i("debug", "read pid cup file failed");
			ex.printStackTrace();
		}
        try
        {
        	// utime + stime + cutime + cstime of this process
        	if (num != null)
        		appCpuTime = Long.parseLong(num[13])
                + Long.parseLong(num[14]) + Long.parseLong(num[15])
                + Long.parseLong(num[16]);	
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        	Log.i("debug", "parse pid cup file failed");
        	ex.printStackTrace();
        }
      
        // Both sums must be positive, otherwise "Unknow" is returned; e.g. 50 of 2000 ticks gives
        // 2.5, reported as "2".
        if (totalCpu>0 && appCpuTime>0) 
        {
            CPUPercent = ((float) appCpuTime / (float) totalCpu * 100);
            int CPUUsagedest = (int)CPUPercent;
            strcpuUsage = ""+CPUUsagedest;
            Log.i("debug", "totalCpu:"+totalCpu+"appCpuTime:"+appCpuTime);
            Log.i("debug", "strcpuUsage:"+strcpuUsage);
        }
        else
        {
        	Log.i("debug", "strcpuUsage:"+strcpuUsage);
        }
        Log.i("debug", "end getCPUInfo");
          
        return strcpuUsage;
	}
}
