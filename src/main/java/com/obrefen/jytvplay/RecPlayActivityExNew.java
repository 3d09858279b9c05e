/*
 * Builds the live room screen from the RoomVo.Room in the intent and ties together playback, chat
 * and danmaku. initPlayer picks the first stream's play or replay URL for the video view; onResume
 * starts playback and onPause pauses it, together with a progress thread. The chat runs on a
 * single worker thread, where sendMsgToServer connects and enters the room. The chat room calls
 * parserComment with incoming frames, which extend the comment list shown in the comment tab and
 * add danmaku over the video. onDestroy queues the disconnect behind any pending chat work before
 * shutting the worker down.
 */
package com.obrefen.jytvplay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.broadcast.android.BroadcastReport;
import com.obrefen.broadcast.android.RecProgressThread;
import com.obrefen.jytvplay.bean.RoomVo;
import com.obrefen.jytvplay.util.Globals;
import com.welrozo.statistics.HuPuMountInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import sdk.CustomerConfig;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The room page: the room's stream (or its replay with ISPLAYVIDEO) with comments flying over it,
 * tabs for the detail, the comments and the raiders text, and the chat input; share and tip go
 * through the host app (TvApplication). Extra ROOMINFO is a RoomVo.Room.
 */
public class RecPlayActivityExNew extends FragmentActivity {
    private static final String TAG = "RecPlayActivityExNew";

    /**
     * Set once from the intent; onCreate finishes the activity when it is missing, so later code
     * uses it without null checks.
     */
    private RoomVo.Room mRoom;
    /**
     * When true, the stream's replay URL is played with a media controller and danmaku are marked
     * as not live.
     */
    private boolean mIsReplay;
    /** The stream being played; null while the room has none. */
    private String mUrl;
    private IjkVideoView mVideoView;
    /** Logs the play position and bandwidth once a second while the page is shown. */
    private RecProgressThread mProgressThread;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private EditText mEtComment;
    private FragmentComment mCommentFragment;
    /**
     * Holds every comment received since the page opened, history included; the comment tab is
     * given this whole list on each update.
     */
    private final List<MessageInfo> mComments = new ArrayList<>();

    private ChatRoom mChatRoom;
    /** Socket calls block, so they run one after another on this thread. */
    private final ExecutorService mChatThread = Executors.newSingleThreadExecutor();
    /** The name the chat server knows this client by; null before entering. */
    private volatile String mEnteredAs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoom = (RoomVo.Room) getIntent().getSerializableExtra("ROOMINFO");
        mIsReplay = getIntent().getBooleanExtra("ISPLAYVIDEO", false);
        // Nothing below can work without the room, so the page closes before inflating its layout.
        if (mRoom == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_rec_play);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mDanmakuView = (IDanmakuView) findViewById(R.id.danmaku_view);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        ((TextView) findViewById(R.id.tv_title)).setText(mRoom.name);
        findViewById(R.id.tv_back).setOnClickListener(mClickListener);
        findViewById(R.id.tv_full).setOnClickListener(mClickListener);
        findViewById(R.id.btn_send).setOnClickListener(mClickListener);
        View link = findViewById(R.id.tv_link);
        link.setOnClickListener(mClickListener);
        // Link and share both depend on linkUrl, so the share button copies the link's visibility.
        link.setVisibility(TextUtils.isEmpty(mRoom.linkUrl) ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_share).setOnClickListener(mClickListener);
        findViewById(R.id.tv_share).setVisibility(link.getVisibility());
        findViewById(R.id.tv_pay).setOnClickListener(mClickListener);

        initPlayer();
        initDanmaku();
        initTabs();

        // ChatRoom delivers frames through a Handler of the thread that creates it: this one.
        mChatRoom = new ChatRoom();
        // Connects and enters the room as soon as the page opens, without sending anything, so
        // comments arrive before the user writes.
        sendMsgToServer(false, null);
    }

    private void initPlayer() {
        List<RoomVo.StreamVo> streams = mRoom.getStreamList();
        String url = null;
        // Only the first stream is ever used.
        if (!streams.isEmpty()) {
            url = mIsReplay ? streams.get(0).getReplayUrl() : streams.get(0).getPlayUrl();
        }
        // Without a URL, mUrl stays null, which disables the full-screen button and the play and
        // pause steps in onResume and onPause.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "empty url!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsReplay) {
            mVideoView.setMediaController(new MediaController(this));
        }
        mVideoView.setVideoPath(url);
        mUrl = url;
        // the stream SDK's config (bit rate, frame rate, size), read and logged off the UI thread
        new Thread() {
            @Override
            public void run() {
                BroadcastReport.setVideoparamOld(CustomerConfig.CUSTOMER_PUBLISH_KEY);
            }
        }.start();
    }

    private void initDanmaku() {
        mDanmakuContext = DanmakuContext.create();
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Danmaku start only once the view reports it is prepared, which happens after the
                // prepare call below.
                mDanmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });
        // Comments come from the chat only, so the view starts empty.
        mDanmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, mDanmakuContext);
    }

    private void initTabs() {
        final String[] titles = {"简介", "评论", "攻略"};
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps all three tabs alive so the comment fragment survives while the chat keeps filling
        // mComments.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) return FragmentDetail.newInstance(mRoom.detail);
                if (position == 1) return new FragmentComment();
                return FragmentRaiders.newInstance(mRoom.raiders);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object f = super.instantiateItem(container, position);
                if (position == 1) {
                    mCommentFragment = (FragmentComment) f;
                }
                return f;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The list is refreshed on every tab change, because the comment fragment may have
                // missed updates while it had no view.
                showComments();
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_back) {
                finish();
            } else if (id == R.id.tv_full && mUrl != null) {
                startActivity(new Intent(RecPlayActivityExNew.this, FullScreenPlayActivity.class).putExtra("url", mUrl));
            } else if (id == R.id.tv_link) {
                Intent i = new Intent(RecPlayActivityExNew.this, CommonHtmlContainerActivity.class);
                i.putExtra(CommonHtmlContainerActivity.JUMP_URL, mRoom.linkUrl);
                startActivity(i);
            } else if (id == R.id.tv_share) {
                TvApplication.doShare(mRoom.linkUrl, mRoom.name, RecPlayActivityExNew.this);
            } else if (id == R.id.tv_pay) {
                TvApplication.doPay(RecPlayActivityExNew.this, String.valueOf(mRoom.id));
            } else if (id == R.id.btn_send) {
                // Blank or whitespace-only input is refused before any login or network step.
                if (TextUtils.isEmpty(mEtComment.getText().toString().trim())) {
                    Toast.makeText(RecPlayActivityExNew.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else if (!Globals.userInfo.bLogin) {
                    // the comment goes out once the host app reports the login
                    TvApplication.doLogin(RecPlayActivityExNew.this,
                            new IJYThirdLogin(RecPlayActivityExNew.this, true), false);
                } else {
                    sendMsgToServer(true, null);
                }
            }
        }
    };

    /**
     * Connects to the room chat when needed, enters it under the current user's name (again after a
     * login), then sends msg as a comment; with msg null and sendInput set, the input box's text.
     */
    public void sendMsgToServer(boolean sendInput, String msg) {
        // The input box is read and cleared on the main thread, before the work moves to the chat
        // thread.
        if (msg == null && sendInput) {
            msg = mEtComment.getText().toString().trim();
            mEtComment.setText("");
        }
        final String text = msg;
        // Name and icon are captured now, so a login that finishes later does not change this
        // send; a user who is not logged in, or has no name, is sent under the guest name.
        final String name = Globals.userInfo.bLogin && !TextUtils.isEmpty(Globals.userInfo.userName)
                ? Globals.userInfo.userName : "游客";
        final String icon = Globals.userInfo.userIcon;
        mChatThread.execute(new Runnable() {
            @Override
            public void run() {
                // A dropped connection also forgets the entered name, so after reconnecting the
                // next step enters the room again.
                if (!mChatRoom.isConnected()) {
                    mEnteredAs = null;
                    mChatRoom.init(mRoom.id, RecPlayActivityExNew.this);
                }
                // Checked again because init may fail; an empty send fails silently, while a real
                // comment shows a failure toast.
                if (!mChatRoom.isConnected()) {
                    Log.e(TAG, "chat not connected");
                    if (!TextUtils.isEmpty(text)) {
                        toast("发送失败");
                    }
                    return;
                }
                // The room is entered only when the name differs, for example first as guest and
                // then under the user's name after logging in; further sends under the same name
                // skip this step.
                if (!name.equals(mEnteredAs)) {
                    mChatRoom.enterRoom(name, icon);
                    mEnteredAs = name;
                }
                if (!TextUtils.isEmpty(text)) {
                    ChatItem item = new ChatItem();
                    // Type 2 marks a comment, and master carries the room id.
                    item.setType(2);
                    item.setName(name);
                    item.setMaster(mRoom.id);
                    item.setIconUrl(icon);
                    item.setMessage(text);
                    mChatRoom.sendMsg(mChatRoom.userToJson(item));
                }
            }
        });
    }

    private void toast(final String text) {
        // This is called from the chat thread, so the toast is moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RecPlayActivityExNew.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A chat frame: one message object, or an array of them (the room's earlier comments, sent on
     * entering). Messages with text join the comment list; a single new one also flies over the
     * video unless it is a photo (type 9).
     */
    public void parserComment(String json) {
        // Frames can still arrive while the page is closing; they are dropped.
        if (isFinishing() || json == null) {
            return;
        }
        try {
            Object value = new JSONTokener(json).nextValue();
            // An array is the history sent on entering; its comments are listed but not shown as
            // danmaku.
            boolean history = value instanceof JSONArray;
            // A single object is wrapped so that both shapes go through one loop; for example,
            // {"type":"2","message":"hi"} becomes a one-element array and is also shown as
            // danmaku.
            JSONArray array = history ? (JSONArray) value : new JSONArray().put(value);
            for (int i = 0; i < array.length(); i++) {
                MessageInfo info = toMessage(array.optJSONObject(i));
                if (info == null) {
                    continue;
                }
                mComments.add(info);
                if (!history && !"9".equals(info.type)) {
                    addDanmaku(info.message);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad chat frame: " + json);
        }
        // The list is refreshed even when nothing was added.
        showComments();
    }

    private MessageInfo toMessage(JSONObject o) {
        if (o == null || TextUtils.isEmpty(o.optString("message"))) {
            return null; // enter notices carry no text
        }
        MessageInfo info = new MessageInfo();
        info.type = o.optString("type");
        info.message = o.optString("message");
        // A missing subject becomes an empty object, so every subject field reads as an empty
        // string rather than null.
        JSONObject s = o.optJSONObject("subject");
        if (s == null) {
            s = new JSONObject();
        }
        // Subject is an inner class, so it needs an enclosing MessageInfo instance.
        info.subject = info.new Subject();
        info.subject.id = s.optString("id");
        info.subject.joinAt = s.optString("joinAt");
        info.subject.icon = s.optString("icon");
        info.subject.name = s.optString("name");
        info.subject.streamId = s.optString("streamId");
        info.subject.master = s.optString("master");
        return info;
    }

    private void showComments() {
        // Until the comment fragment and its view exist there is nothing to update; the full list
        // is handed over on a later call, such as the next tab change.
        if (mCommentFragment != null && mCommentFragment.getView() != null) {
            mCommentFragment.updateList(mComments);
        }
    }

    private void addDanmaku(String text) {
        // Creates a danmaku that scrolls from right to left.
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = !mIsReplay;
        // Each danmaku is timed half a second after the danmaku view's current time.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUrl != null) {
            mVideoView.start();
            // A new progress thread starts on every resume, and onPause stops it again.
            mProgressThread = new RecProgressThread(mVideoView);
            mProgressThread.start();
        }
        HuPuMountInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded by mUrl just like onResume, since a progress thread exists only when playback
        // was started.
        if (mUrl != null) {
            mVideoView.pause();
            mProgressThread.stopRun();
        }
        HuPuMountInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HuPuMountInterface.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChatRoom != null) {
            // Queued on the chat thread so the disconnect runs after any send still pending, and
            // off the main thread.
            mChatThread.execute(new Runnable() {
                @Override
                public void run() {
                    mChatRoom.disconnectServer();
                }
            });
        }
        // shutdown lets queued tasks, the disconnect included, finish but refuses any new ones.
        mChatThread.shutdown();
        // The danmaku view is null when onCreate finished early because the room was missing.
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
        HuPuMountInterface.onDestroy(this);
    }
}
