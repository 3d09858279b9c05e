/*
 * Static navigation helpers that turn a content item, or its raw fields, into an Activity launch.
 * Every launch goes through the Goto family, which builds an Intent and places the id under the
 * "objectId" extra. The wiseGoto overloads choose the screen from the item's post type. For "ad"
 * items they switch again on the jump type and pass the target instead of the post id. Login state
 * lives in Global: CheckLogin and the "audioyear"/"win3" branches read it, and checkLostToken
 * clears it and saves the cleared setting through SettingHelper. showShare builds the ShareSDK
 * one-key share sheet with an extra copy-link entry.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obrefen.jytvplay.TvApplication;
import com.cyredex.jynews.ChongDing.CDMainActivity;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.CollectResult;
import com.cyredex.jynews.entity.HisResult;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.StringUtils;

/**
 * All members are static and the class keeps no fields; any shared state is read or written
 * through Global.
 */
public class Jumper{
	/**
	 * The id goes under the "objectId" extra, and the wiseGoto overloads use this same key for
	 * both post ids and ad targets.
	 */
	public static void Goto(Context context, Class targetActivity, String objectId) {
		Intent intent = new Intent(context, targetActivity);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void PushTo(Context context, Class targetActivity, String objectId) {
		Intent intent = new Intent(context, targetActivity);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		intent.putExtras(bundle);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
		// an application context, where Android otherwise rejects startActivity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void Goto(Context context, Class targetActivity, String objectId, String objectType) {
		Intent intent = new Intent(context, targetActivity);
		Bundle bundle = new Bundle();
		bundle.putString("objectId", objectId);
		// Same as the three-argument Goto, with a second extra "objectType" beside "objectId".
		bundle.putString("objectType", objectType);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	public static void goBrowser(Context context, String url, String id) {
        Intent intent = new Intent(context, WebActivity.class);
        Bundle bundle = new Bundle();
        // WebActivity receives the page address under "url" and the related item id under
        // "objectId".
        bundle.putString("url", url);
        bundle.putString("objectId", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

	public static void Goto(Context context, Class targetActivity, Bundle bundle) {
		Intent intent = new Intent(context, targetActivity);
		// The caller's bundle becomes the extras unchanged, so the caller picks the keys the
		// target expects.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	// check if user is Login, if not, jumper to Login Activity
	public static boolean CheckLogin(Activity context, Bundle bundle) {
		boolean isLogin = true;
		if (Global.getCurrentAccount() == null) {
			isLogin = false;
			Intent intent_login = new Intent(context, LoginActivity.class);
			// The caller's bundle is forwarded, so LoginActivity receives the extras the caller
			// prepared.
			intent_login.putExtras(bundle);
			context.startActivity(intent_login);
		}
		// A false result means login was just started, and the caller should stop the action it
		// was about to take.
		return isLogin;
	}

	public static void goBack() {
		// Instrumentation.sendKeyDownUpSync must not be called on the main thread, so the back key
		// is injected from a new thread; the method returns before the key is delivered.
		new Thread() {
			@Override
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					// Any failure during key injection is only logged, so the caller never sees an
					// exception.
					Log.e("Exception when onBack", e.toString());
				}
			}
		}.start();
	}

	public static void wiseGoto(Activity context, NewsSummaryEntity.ItemEntity itemEntity) {

		// getPost_type() must not return null, because a switch on a null String throws
		// NullPointerException; most types open a detail screen keyed by post id.
		switch (itemEntity.getPost_type()) {
			case "normal":
				Goto(context, NewsDetailActivity.class, itemEntity.getPost_id());
				break;
			case "video":
				Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				break;
			case "audio":
				Goto(context, AudioDetailActivity.class, itemEntity.getPost_id());
				break;
			case "album":
				Goto(context, PhotoNewsDetailActivity.class, itemEntity.getPost_id());
				break;

			case "ask":
				Goto(context, AskDetailActivity.class, itemEntity.getPost_id());
				break;
			case "special":
				Goto(context, TopicActivity.class, itemEntity.getPost_id());
				break;
			case "live":
				// A non-empty target must be a decimal number, or Integer.parseInt throws
				// NumberFormatException; with no target, a video path makes the item fall back to
				// the video detail screen.
				if (!StringUtils.IsEmpty(itemEntity.getTarget())) {
					TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
				} else if (!StringUtils.IsEmpty(itemEntity.getPost_video())) {
					Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				} else {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				}

				break;
			case "rich":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "url":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "ad":
				// For ads the target, not the post id, decides where to go, so an empty target
				// shows a toast and opens nothing.
				if (StringUtils.IsEmpty(itemEntity.getTarget())) {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				} else {
					String jump_type = itemEntity.getJump_type();
					// getJump_type() must be non-null for the same switch reason; every inner case
					// passes getTarget() as the id.
					switch (jump_type) {
						case "ask":
							Goto(context, AskDetailActivity.class, itemEntity.getTarget());
							break;
						case "url":
							String target = itemEntity.getTarget();
							// The session token is appended with whichever separator keeps the
							// query valid: "page" becomes "page?token=abc", while "page?id=7"
							// becomes "page?id=7&token=abc".
							if (target.contains("?")) {
								target = target + "&token=" + Global.getToken();
							} else {
								target = target + "?token=" + Global.getToken();
							}
							// The built address goes to WebActivity as "url", and the ad's own
							// post id goes with it as "objectId".
							goBrowser(context, target, itemEntity.getPost_id());
							break;
						case "live":
							TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
							break;

						case "book":
							Goto(context, ChapterActivity.class, itemEntity.getTarget());
							break;
						case "play":
							Goto(context, PlayActivity.class, itemEntity.getTarget());
							break;
						case "post":
							Goto(context, NewsDetailActivity.class, itemEntity.getTarget());
							break;
						case "rich":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
						case "game":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
						case "audioyear":
							// A null or empty token counts as logged out; otherwise
							// YearAudioActivity opens with no extras.
							if ((Global.getToken() != null) && !Global.getToken().equals("")) {
								//已经登录
								context.startActivity(new Intent(context, YearAudioActivity.class));

							} else {
								Toast.makeText(context, "请先登陆", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context, LoginActivity.class);
								// startActivityForResult needs the Activity parameter; the
								// distinct request codes 1005, 1001 and 1000 let the caller's
								// onActivityResult tell which of these launches has returned.
								context.startActivityForResult(intent, 1005);
							}
							break;

						case "win3": {
							if (StringUtils.IsEmpty(Global.getToken())) {
								Toast.makeText(context, "请先登陆", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivityForResult(intent, 1001);
							} else {
								Intent intent = new Intent(context, CDMainActivity.class);
								context.startActivityForResult(intent, 1000);
							}
						}
					}
				}
				break;
			// A "vr" item, like any post type not listed, opens nothing.
			case "vr":

		}
	}

	/**
	 * Routes a history item like the NewsSummaryEntity overload, except that an ad "url" target is
	 * opened without a token and the "audioyear" and "win3" jump types open nothing.
	 */
	public static void wiseGoto(Activity context, HisResult.DataBean.ItemBean itemEntity) {
		switch (itemEntity.getPost_type()) {
			case "normal":
				Goto(context, NewsDetailActivity.class, itemEntity.getPost_id());
				break;
			case "video":
				Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				break;
			case "audio":
				Goto(context, AudioDetailActivity.class, itemEntity.getPost_id());
				break;
			case "album":
				Goto(context, PhotoNewsDetailActivity.class, itemEntity.getPost_id());
				break;

			case "ask":
				Goto(context, AskDetailActivity.class, itemEntity.getPost_id());
				break;
			case "special":
				Goto(context, TopicActivity.class, itemEntity.getPost_id());
				break;
			case "live":
				if (!StringUtils.IsEmpty(itemEntity.getTarget())) {
					TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
				} else if (!StringUtils.IsEmpty(itemEntity.getPost_video())) {
					Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				} else {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				}

				break;
			case "rich":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "url":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "ad":
				if (StringUtils.IsEmpty(itemEntity.getTarget())) {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				} else {
					String jump_type = itemEntity.getJump_type();
					switch (jump_type) {
						case "ask":
							Goto(context, AskDetailActivity.class, itemEntity.getTarget());
							break;
						case "url":
							String target = itemEntity.getTarget();
							// The target address goes to the browser exactly as stored, with no
							// token added.
							goBrowser(context, target, itemEntity.getPost_id());
							break;
						case "live":
							TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
							break;
						case "book":
							Goto(context, ChapterActivity.class, itemEntity.getTarget());
							break;
						case "play":
							Goto(context, PlayActivity.class, itemEntity.getTarget());
							break;
						case "post":
							Goto(context, NewsDetailActivity.class, itemEntity.getTarget());
							break;
						case "rich":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
						case "game":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
					}
				}
				break;
			case "vr":

		}
	}

	/**
	 * Routes a collected item with the same rules as the history overload, including the unchanged
	 * ad "url" target.
	 */
	public static void wiseGoto(Activity context, CollectResult.DataBean.ItemBean itemEntity) {
		switch (itemEntity.getPost_type()) {
			case "normal":
				Goto(context, NewsDetailActivity.class, itemEntity.getPost_id());
				break;
			case "video":
				Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				break;
			case "audio":
				Goto(context, AudioDetailActivity.class, itemEntity.getPost_id());
				break;
			case "album":
				Goto(context, PhotoNewsDetailActivity.class, itemEntity.getPost_id());
				break;

			case "ask":
				Goto(context, AskDetailActivity.class, itemEntity.getPost_id());
				break;
			case "special":
				Goto(context, TopicActivity.class, itemEntity.getPost_id());
				break;
			case "live":
				if (!StringUtils.IsEmpty(itemEntity.getTarget())) {
					TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
				} else if (!StringUtils.IsEmpty(itemEntity.getPost_video())) {
					Goto(context, VideoDetailActivity.class, itemEntity.getPost_id());
				} else {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				}

				break;
			case "rich":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "url":
				Goto(context, WebActivity.class, itemEntity.getPost_id());
				break;
			case "ad":
				if (StringUtils.IsEmpty(itemEntity.getTarget())) {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				} else {
					String jump_type = itemEntity.getJump_type();
					switch (jump_type) {
						case "ask":
							Goto(context, AskDetailActivity.class, itemEntity.getTarget());
							break;
						case "url":
							String target = itemEntity.getTarget();
							goBrowser(context, target, itemEntity.getPost_id());
							break;
						case "live":
							TvApplication.doEnterDetail(context, Integer.parseInt(itemEntity.getTarget()));
							break;
						case "book":
							Goto(context, ChapterActivity.class, itemEntity.getTarget());
							break;
						case "play":
							Goto(context, PlayActivity.class, itemEntity.getTarget());
							break;
						case "post":
							Goto(context, NewsDetailActivity.class, itemEntity.getTarget());
							break;
						case "rich":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
						case "game":
							Goto(context, WebActivity.class, itemEntity.getTarget());
							break;
					}
				}
				break;
			case "vr":

		}
	}

	/**
	 * Returns to MainActivity and hands it the channel id as its "objectId" extra.
	 */
	public static void channelGoBack(Context context, String object_id) {
		Goto(context, MainActivity.class, object_id);
	}

	/**
	 * Variant for callers holding only raw fields; videoPath matters only for "live", where its
	 * presence picks the video detail fallback when objectTarget is empty.
	 */
	public static void wiseGoto(Activity context, String jumpType, String objectId, String objectTarget, String videoPath) {
		switch (jumpType) {
			case "normal":
				Goto(context, NewsDetailActivity.class, objectId);
				break;
			case "video":
				Goto(context, VideoDetailActivity.class, objectId);
				break;
			case "audio":
				Goto(context, AudioDetailActivity.class, objectId);
				break;
			case "album":
				Goto(context, PhotoNewsDetailActivity.class, objectId);
				break;

			case "ask":
				Goto(context, AskDetailActivity.class, objectId);
				break;
			case "special":
				Goto(context, TopicActivity.class, objectId);
				break;

			case "live":
				if (!StringUtils.IsEmpty(objectTarget)) {
					TvApplication.doEnterDetail(context, Integer.parseInt(objectTarget));
				} else if (!StringUtils.IsEmpty(videoPath)) {
					Goto(context, VideoDetailActivity.class, objectId);
				} else {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				}

				break;
			case "rich":
				Goto(context, WebActivity.class, objectId);
				break;
			case "url":
				Goto(context, WebActivity.class, objectId);
				break;
			case "ad":
				// An empty objectTarget shows the same "no destination" toast as the item-based
				// overloads.
				if (StringUtils.IsEmpty(objectTarget)) {
					Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
				} else {
					switch (jumpType) {
						case "ask":
							Goto(context, AskDetailActivity.class, objectTarget);
							break;
						case "url":
							String target = objectTarget;
							if (target.contains("?")) {
								target = target + "&token=" + Global.getToken();
							} else {
								target = target + "?token=" + Global.getToken();
							}
							goBrowser(context, target, objectId);
							break;
						case "live":
							TvApplication.doEnterDetail(context, Integer.parseInt(objectTarget));
							break;
						case "book":
							Goto(context, ChapterActivity.class, objectTarget);
							break;
						case "play":
							Goto(context, PlayActivity.class, objectTarget);
							break;
						case "post":
							Goto(context, NewsDetailActivity.class, objectTarget);
							break;
						case "rich":
							Goto(context, WebActivity.class, objectTarget);
							break;
						case "game":
							Goto(context, WebActivity.class, objectTarget);
							break;
					}
				}
				break;
			case "vr":
		}
	}

	/**
	 * The parameters are final because the copy-link listener captures context and currentUrlLink
	 * and runs after this method returns.
	 */
	public static void showShare(final Activity context, String title, final String currentUrlLink, String imagePath) {
		OnekeyShare oks = new OnekeyShare();

		//判断是否安装了新浪微博
		Platform sina_weibo1 = ShareSDK.getPlatform(context, SinaWeibo.NAME);

		// The installed-client check only prints to standard output and does not change how the
		// share sheet is built.
		if (sina_weibo1.isClientValid()) {
			System.out.println("安装了新浪微博");
		} else {
			System.out.println("没有安装了新浪微博");
		}

        // An existing Sina Weibo authorization is dropped together with its cookies, so the next
        // Weibo share asks the user to authorize again.
        if (sina_weibo1.isAuthValid()) {
            sina_weibo1.removeAccount(true);
			ShareSDK.removeCookieOnAuthorize(true);
		}

		// Adds a custom tile to the share sheet that shows the copy-link icon and label; tapping
		// it runs the listener below.
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ssdk_oks_classic_copylink);
		String label = "复制链接";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The clipboard entry is plain text labelled "news_url" and holds currentUrlLink,
				// so it replaces whatever the clipboard held before.
				ClipboardManager clipboard = (ClipboardManager)
						context.getSystemService(Context.CLIPBOARD_SERVICE);
//创建ClipData对象
// 第一个参数只是一个标记，随便传入。
//第二个参数是要复制到剪贴板的文本
				ClipData clip = ClipData.newPlainText("news_url", currentUrlLink);
//传递clipData对象.
				clipboard.setPrimaryClip(clip);
			}
		};

		// The title text also serves as the share body, and currentUrlLink is used as the title
		// link, the content URL and the site URL.
		oks.setCustomerLogo(enableLogo, label, listener);
		/**
		 * 在自动授权时可以禁用SSO方式
		 */
		oks.disableSSOWhenAuthorize();
		//标题
		oks.setTitle(title);
		//标题跳转链接
		oks.setTitleUrl(currentUrlLink);
		//分享内容
		oks.setText(title);

		// The image is attached only for a non-null, non-empty path, so text-only shares stay
		// valid.
		if ((imagePath != null) && !imagePath.equals("")) {
			oks.setImageUrl(imagePath);
		}
		//信息来源
		oks.setUrl(currentUrlLink);
		//说说
		oks.setComment("Very Good!");
		//站点名称
		oks.setSite("最江阴APP");
		//站点跳转链接
		oks.setSiteUrl(currentUrlLink);


		//显示分享界面
		oks.show(context);
	}



	/**
	 * errorMsg must not be null, since toLowerCase is called on it; returns true only when the
	 * server reported a lost token.
	 */
	public static boolean checkLostToken(String errorMsg, Activity context) {
		boolean tokenLost = false;
		// The comparison lowercases the message, so "Token Error" and "TOKEN ERROR" also match,
		// but surrounding spaces or extra words do not.
		if (errorMsg.toLowerCase().equals("token error")) {
			tokenLost = true;
			Global.setCurrentAccount(null);
			Global.setToken("");
			Global.getCurrentSetting().setToken(null);
			// The token is cleared both in memory and in the saved setting, so a restart does not
			// bring back the rejected token.
			SettingHelper.saveAppSetting(Global.getCurrentSetting());
			// LoginActivity is started with an empty objectId before the current Activity
			// finishes, so the user lands on the login screen rather than the previous one.
			Goto(context, LoginActivity.class, "");
			context.finish();
			Toast.makeText(context, "登录信息丢失，请检查是否在其他终端上登录", Toast.LENGTH_SHORT).show();
		} else {
			// Any other error is shown as raw text, and the login state is left unchanged.
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		}

		return tokenLost;
	}
}
