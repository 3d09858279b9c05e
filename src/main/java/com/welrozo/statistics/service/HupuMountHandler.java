/*
 * Buffers event records in memory and uploads them as GZIP- and Base64-encoded JSON batches,
 * falling back to a file cache when a post is not possible. One process-wide instance from
 * getInstance registers a connectivity receiver and starts a location lookup. postJob and flush
 * submit JobTask runs to one static single-thread executor, so enqueue and sendData run in
 * submission order on that thread. sendData first resends cached files, then drains up to 20
 * buffered records, groups them by key_type and posts them. A failed post writes the batch to the
 * cache, and if that write also fails the records go back into the buffer.
 */
package com.welrozo.statistics.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;

import com.welrozo.statistics.data.Header;
import com.welrozo.statistics.net.DSHttpClient;
import com.welrozo.statistics.utils.CacheUtils;
import com.welrozo.statistics.utils.CommonUtils;
import com.welrozo.statistics.utils.HashUtils;
import com.welrozo.statistics.utils.HttpUrlHelper;
import com.welrozo.statistics.utils.HupuLog;
import com.welrozo.statistics.utils.LocationHelper;
import com.welrozo.statistics.utils.MySharedPrefsMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HupuMountHandler {
	
	private  ConnectivityReceiver connectivityReceiver; 
	private Context context;
	private DSHttpClient httpClient;
	private static HupuMountHandler instance = null;
	/**
	 * Scratch map from key_type to content lists. encodeBatch clears it before and after each use,
	 * so it carries nothing between batches.
	 */
	private HashMap groupedContents = new HashMap();
	/**
	 * A single worker thread shared by every instance, which makes queued jobs run one at a time
	 * in submission order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * drainBatch may replace this field with a sub-list view of its own tail.
	 */
	private List buffer = Collections.synchronizedList(new LinkedList());
	
	private HupuMountHandler(Context context){
		// The application context is kept rather than the caller's, so the singleton holds no
		// activity.
		this.context = context.getApplicationContext();
		initComponents();
		initLocation();

	}
	
	/**
	 * Returns null for a null or empty list. Example: (click,"{a}"), (click,"{b}") and
	 * (view,"{c}") give {"body":{"click":[{a},{b}],"view":[{c}],"header":{...}}}. Contents are
	 * copied as raw JSON text, and key order follows the HashMap.
	 */
	private String encodeBatch(List list) throws IOException{
		if(list == null || list.size() <= 0){
			return null;
		}	
		groupedContents.clear();
		
		// Iterating a synchronized list requires holding its lock by hand.
		synchronized(list){
			Iterator it = list.iterator();
			while(it.hasNext()){
				ContentValues values = (ContentValues)it.next();
				List tempList = (List)groupedContents.get(values.getAsString("key_type"));
				if(tempList == null) {
					tempList = new ArrayList();
				}
				tempList.add(values.getAsString("key_content"));
				groupedContents.put(values.getAsString("key_type"), tempList);
			}	
		}
		
		Set keys = groupedContents.keySet();

		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"body\":{");
		Iterator iter = keys.iterator();
		
		while(iter.hasNext()) {
			String key = (String)iter.next();
			List contentList =(List)groupedContents.get(key);
			builder.append("\"").append(key).append("\":[");
			for (int i=0; i<contentList.size(); i++) {
				builder.append((String)contentList.get(i));
				if (i!=contentList.size() -1) {
					builder.append(",");
				}
			}
			builder.append("],");
		}
		// The header becomes the last member inside body. The comma after the last group is what
		// separates it.
		appendHeader(builder);
		builder.append("}");
		builder.append("}");
		groupedContents.clear();
		HupuLog.i("tag", builder.toString());
		return HttpUrlHelper.GZIPBase64Encode(builder.toString());
	}
	  
	/**
	 * Job 1001 runs sendData. Job 1002 buffers a ContentValues payload. Other ids, and 1002 with
	 * any other payload, do nothing.
	 */
	public static class JobTask implements Runnable {
		final HupuMountHandler owner;
		private int jobId = 0;
		private Object payload;

		public JobTask(HupuMountHandler owner, int jobId) {
			this(owner, jobId, null);
		}

		public JobTask(HupuMountHandler owner, int jobId, Object payload) {
			this.owner = owner;
			this.jobId = jobId;
			this.payload = payload;
		}

		@Override
		public void run() {
			switch (this.jobId) {
			case 1001:
				this.owner.sendData();
				break;
			case 1002:
				if (this.payload instanceof ContentValues) {
					this.owner.enqueue((ContentValues) payload);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private synchronized void enqueue(ContentValues values) {
		this.buffer.add(values);
		HupuLog.i("databuffer", "buffer size ----" + buffer.size());
		// The threshold matches drainBatch's batch size of 20, so reaching it fills exactly one
		// batch.
		if (this.buffer.size() >= 20) {
			sendData();
		}
	}

	private void appendHeader(StringBuilder builder) {
		String deviceId = MySharedPrefsMgr.getString("android_id", "");
		// The token hashes the stored device id joined with the JSON built so far, so it covers
		// the body content.
		String token = HashUtils.hash64Hex(deviceId+ builder.toString());
		builder.append("\"header\":");
		builder.append(new Header(token).toJson());
	}

	private void initLocation() {
		try {
			LocationHelper.location(this.context);
		} catch (Throwable ex) {
			HupuLog.e("HupuMountService", "getLocation", ex);
		}
	}

	
	private void initComponents() {
		CacheUtils.init(this.context);
		connectivityReceiver = new ConnectivityReceiver();
		httpClient = new DSHttpClient();
		this.context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
	}
	
	final synchronized void sendData() {
		HupuLog.e("HupuMountService", "sendData....1");
		sendCachedFiles();
		HupuLog.e("HupuMountService", "sendData......2");
		sendBuffer();
		HupuLog.e("HupuMountService", "sendData......3");
	}
	
	private void sendCachedFiles() {
		// Cached files are sent only from the main process and only while a network is available.
		if(CommonUtils.isMainProcess(context) == false)
			return;
		if (CommonUtils.isNetworkAvailable(this.context)) {
			List cacheList = CacheUtils.getCacheList();
			if (!cacheList.isEmpty()) {
				 
				try {
					Iterator iter = cacheList.iterator();
					while (iter.hasNext()) {
						File f = (File)iter.next();
						String content = CacheUtils.readText(f.getName());
						if (content != null && content.length() > 0 ) {
							String url = "https://collector.example/_log.app?et=app_log&ts=" + System.currentTimeMillis();
							if (httpClient.post(this.context, url, content)){
								HupuLog.i("HupuMountService", "post file-----------success");
								// A file is deleted only after its post succeeds. An exception
								// stops the loop, leaving the remaining files for a later call.
								CacheUtils.deleteFile(f.getName());
							}else {
								HupuLog.i("HupuMountService", "post file-----------fail");
							}
						}
					}
				} catch (Throwable e) {
					HupuLog.e("HupuMountService", "sendFromFiles", e);
				}
			}
		}
	}
	
	private void sendBuffer() {
		try {
			// Records leave the buffer here, before the network check, so when offline they move
			// into the file cache.
			List list = drainBatch();
			String content = encodeBatch(list);
			if ((content != null) && (content.length() > 0)) {
				// true when the batch must not be posted now and goes to the file cache instead
				boolean cacheOnly = true;
				if (CommonUtils.isNetworkAvailable(this.context)) {
					if (CommonUtils.isMainProcess(context)) {
						cacheOnly = false;
					}
				}
				
				String url = "https://collector.example/_log.app?et=app_log&ts=" + System.currentTimeMillis();
				// Short-circuit: a post is attempted only when cacheOnly is false.
				if ((cacheOnly) || (!httpClient.post(this.context, url, content))) {
				
					if(!CacheUtils.writeToFile(content)){
						// If the cache write fails, the records are appended back to the buffer
						// for a later attempt.
						this.buffer.addAll(list);
					}
					HupuLog.i("HupuMountService", "post buffer-----------fail");
				} else {
					HupuLog.i("HupuMountService", "post buffer-----------success");
					return;
				}
			}
			
		}catch (Throwable e) {
			HupuLog.e("HupuMountService", "sendFromBuffer", e);
		}

	}
	
	/**
	 * Only the first call's context is used. Later callers get the same instance whatever context
	 * they pass.
	 */
	public synchronized static HupuMountHandler getInstance(Context context){
		if(null == instance){
			instance = new HupuMountHandler(context);
		}
		return instance;
	}
	
	// Takes at most 20 entries off the front of the buffer.
	private List drainBatch() {
		List batch = null;
		int size = this.buffer.size();
		if ( size> 0) {
			if (size > 20) {
				batch = new LinkedList(this.buffer.subList(0, 20));
				this.buffer = this.buffer.subList(20, size);
			} else {
				batch = new LinkedList(this.buffer);
				this.buffer.clear();
			}
		}
		return batch;
	}
	
	/**
	 * Returns immediately; the send runs later on the executor.
	 */
	public void flush() {
		executor.submit(new JobTask(this,1001));
	}
	
	public void postJob(int jobId, Object content) {
		executor.submit(new JobTask(this, jobId, content));
	}
	
	/**
	 * Blocks until this send, and every job queued before it, has finished. Failures are only
	 * printed.
	 */
	public void flushAndWait() {
		try {
			executor.submit(new JobTask(this,1001)).get();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
