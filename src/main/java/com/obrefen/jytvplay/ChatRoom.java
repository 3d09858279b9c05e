/*
 * Keeps one WebSocket connection for a chat room and passes incoming server text to
 * RecPlayActivityExNew.parserComment. init must run first: it stores the room id and activity,
 * then connects and blocks until the handshake ends. enterRoom then sends a join message built by
 * userToJson. Incoming frames arrive on the socket's thread in onMessage and are handed through a
 * Handler as what 2 with the text under "info", so parsing runs on the handler's thread.
 */
package com.obrefen.jytvplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrefen.jytvplay.util.Constant;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoom {
	private 	WebSocketWorker webSocketWorker;
	private 	int nRoomId 	= 	0;
	private 	boolean bEnterRoom 	= 	false;
	private 	RecPlayActivityExNew mActivityEx;
	private 	final String TAG = "JyTV-ChatRoom";

	/**
	 * connectBlocking holds the caller until the connection opens or fails; an interrupt is only
	 * printed, so the worker may be left unconnected.
	 */
	public void init(int roomId, RecPlayActivityExNew act) {
		this.nRoomId = roomId;
		mActivityEx =   act;
	    Constant sktCst = new Constant();
		URI uri = 	sktCst.getSocketUri();
		Log.e(TAG, "init-uri:" + uri);
		webSocketWorker = new WebSocketWorker(uri, new Draft_17());
		Log.e(TAG, "init-webSocketWorker:" + webSocketWorker);
		try {
			webSocketWorker.connectBlocking();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.e(TAG, "init-ext");
	}

	/**
	 * Sends a type 1 message carrying the name, room id as master and icon; only a name other than
	 * "游客" sets bEnterRoom.
	 */
	public void enterRoom(String userName, String iconUrl) {
		ChatItem chatIf = new ChatItem();
		chatIf.setType(1);
		chatIf.setName(userName);
		chatIf.setMaster(nRoomId);
		chatIf.setIconUrl(iconUrl);

		String strJson = userToJson(chatIf);
		webSocketWorker.send(strJson);
		if (!userName.equals("游客")) {
			bEnterRoom = true;
		}
	}

	/**
	 * Produces {"subject":{"name","master","icon"},"type","message"}; on JSONException the empty
	 * string is returned and logged.
	 */
	public String userToJson(ChatItem chatIf) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", chatIf.getName());
			jsonObj.put("master", chatIf.getMaster());
			jsonObj.put("icon", chatIf.getIconUrl());

			object.put("subject", jsonObj);
			object.put("type", chatIf.getType());
			object.put("message", chatIf.getMessage());

			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.w(TAG, "gen-json-str:" + jsonresult);

		return jsonresult;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs ChatRoom, and only
	 * what 2 messages are acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 2) {
				Bundle bundle = new Bundle();
				bundle = 	msg.getData();
				String strPath = bundle.getString("info");
				if (null != mActivityEx) {
					mActivityEx.parserComment(strPath);
				}
			}
		}

	};


	private class WebSocketWorker extends WebSocketClient{

		private boolean bConnected = false;

		public WebSocketWorker(URI serverUri, Draft draft) {
			super(serverUri, draft);
		}

		@Override
		public void onClose(int arg0, String arg1, boolean arg2) {
			Log.e(TAG, "on-close, arg0:" + arg0 + ", arg1:" + arg1 + ", arg2:" + arg2);
			bConnected = false;
		}

		@Override
		public void onError(Exception arg0) {
			Log.e(TAG, "on-error:" + arg0);
		}

		/**
		 * Called on the socket's own thread, so the text is not given to the activity directly but
		 * posted through handler.
		 */
		@Override
		public void onMessage(String strmsg) {

			Bundle bundle = new Bundle();
			bundle.putString("info", strmsg);
			Message msg = new Message();
			msg.what = 2;
			msg.setData(bundle);
			Log.e(TAG, "on-msg:" + strmsg);
			handler.sendMessage(msg);
		}

		@Override
		public void onOpen(ServerHandshake arg0) {
			Log.e(TAG, "on-open:" + arg0);
			bConnected = true;
		}

		public boolean isConnected() {
			return bConnected;
		}
	}

	/**
	 * Does nothing before init, because webSocketWorker is still null.
	 */
	public void sendMsg(String jsonStr) {
		if (null != webSocketWorker) {
			webSocketWorker.send(jsonStr);
		}
	}

	public void disconnectServer() {
		try {
			if (null != webSocketWorker) {
				webSocketWorker.closeBlocking();
			}
		} catch (InterruptedException e) {
			Log.e("ch", "~~~~~~~~~~" + e.toString());
		}
	}

	public boolean isEnterRoom() {
		return bEnterRoom;
	}

	public boolean isConnected() {
		return webSocketWorker != null ? webSocketWorker.isConnected(): false;
	}
}
