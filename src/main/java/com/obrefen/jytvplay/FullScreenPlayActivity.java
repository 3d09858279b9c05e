/*
 * Plays one stream full screen with a scrolling comment overlay on top. onCreate drops the title
 * and status bars and binds four image buttons to the shared mClickListener. It then builds the
 * overlay from the bundled comments_full raw file through findViews and createParser, and only
 * after that starts playback and the one-second timer in StartPlayer. onDestroy tears down in
 * reverse order: timer, overlay, video view, then the native profiler.
 */
package com.obrefen.jytvplay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrefen.jytvplay.ui.MyJiweiAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FullScreenPlayActivity extends Activity{
    IjkVideoView mVideoView;
    ImageView mDanmu;
    ImageView mBack;
    ImageView mDianzan;
    ImageView mShare;

    //弹幕
    private IDanmakuView mDanmakuView;
    private DanmakuContext mContext;
    /**
     * Set only when the overlay view exists; besides feeding prepare, it supplies the display
     * density that addDanmaku scales text by.
     */
    private BaseDanmakuParser mParser;


    ListView mListView;
    MyJiweiAdapter jiweiAdapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this call stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_play);
        mVideoView = (IjkVideoView)findViewById(R.id.video_view);
        mDanmu = (ImageView)findViewById(R.id.danmu);
        mBack = (ImageView)findViewById(R.id.full);
        mDianzan = (ImageView)findViewById(R.id.dianzan);
        mShare = (ImageView)findViewById(R.id.imgShare);

        mDanmu.setOnClickListener(mClickListener);
        mBack.setOnClickListener(mClickListener);
        mDianzan.setOnClickListener(mClickListener);
        mShare.setOnClickListener(mClickListener);

        //弹幕
        findViews();

        // The overlay has already been handed its parser here, so comments can start drawing as
        // soon as preparation completes.
        StartPlayer();
    }

    /**
     * Hands the room's stream (from the room screen) and fixed stream settings to the video view,
     * starts playback, then starts a timer. The timer is cancelled in onDestroy.
     */
    void StartPlayer(){
        String url = getIntent().getStringExtra("url");

        // cdn_service_api_key is the cdn_service secret for valid the
        // user's api request.
        String cdn_service_api_key = "YOUR_CDN_SERVICE_API_KEY";

        String cdn_project_id = "YOUR_CDN_PROJECT_ID";
        String device_id = "123456789";
        String channel_id = "12305";
        String channel_name = "jingcaijinqiu";
        String user_id = "360market";
        String report_param = "reserved";
        String section_id = "2010000";

        // The arguments go in a different order than the locals are declared: section_id precedes
        // the boolean, and report_param comes last.
        mVideoView.setVideoPara(url, cdn_service_api_key, cdn_project_id,
                device_id, channel_id, channel_name, user_id, section_id,
                false, report_param);

        mVideoView.start();

        // With delay 0 and period 1000 the task runs right away and then every second on the
        // Timer's own background thread, so any view work placed in AsyncAddTask.run must be
        // posted back to the main thread.
        timer =  new Timer();
        timer.schedule(new AsyncAddTask(), 0, 1000);
    }

    Timer timer;
    class AsyncAddTask extends TimerTask {
        @Override
        public void run() {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is null if StartPlayer never ran; clearing the field after cancel makes a
        // second pass skip it.
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (mDanmakuView != null) {
            // dont forget release!
            mDanmakuView.release();
            mDanmakuView = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    //弹幕
    private BaseDanmakuParser createParser(InputStream stream) {

        // A missing stream yields a parser that produces an empty comment collection, so the
        // overlay still prepares and just shows nothing.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        // On malformed data the exception is only printed, and the parser is still built from
        // whatever data source the loader holds.
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;

    }
    private void findViews() {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        // If the layout has no full_danmaku view, all overlay setup below is skipped and mParser
        // stays unset.
        mDanmakuView = (IDanmakuView) findViewById(R.id.full_danmaku);
        mContext = DanmakuContext.create();
        if (mDanmakuView != null) {
            mParser = createParser(this.getResources().openRawResource(R.raw.comments_full));
            // The callback is registered before prepare so that prepared() is in place to start
            // drawing once parsing finishes.
            mDanmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }

                @Override
                public void prepared() {
                    mDanmakuView.start();
                }
            });
            mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {

                @Override
                public void onDanmakuClick(IDanmakus danmakus) {
                    Log.d("DFM", "onDanmakuClick danmakus size:" + danmakus.size());
                }

                @Override
                public void onDanmakuClick(BaseDanmaku latest) {
                    Log.d("DFM", "onDanmakuClick text:" + latest.text);
                }
            });
            mDanmakuView.prepare(mParser, mContext);
            mDanmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * Adds one right-to-left scrolling comment; it returns quietly if the factory gives nothing or
     * the overlay view is gone.
     */
    private void addDanmaku(boolean islive, String strText) {
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = strText;
        danmaku.padding = 5;
        danmaku.priority = 5;  // 一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = islive;
        // Scheduled 1200 ms past the overlay's current time, e.g. a current time of 5000 ms gives
        // 6200 ms.
        danmaku.time = mDanmakuView.getCurrentTime() + 1200;
        // Text size grows with screen density: density 2.0 gives 25 × 1.4 = 35, and density 3.0
        // gives 60.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.WHITE;
        mDanmakuView.addDanmaku(danmaku);

    }


    private View.OnClickListener mClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int resId = v.getId();
            // Toggles the overlay and swaps the button icon: jy_danmu2 while hidden, jy_danmu1
            // while shown.
            if (resId == R.id.danmu) {
                if(mDanmakuView.isShown()){
                    mDanmakuView.hide();
                    mDanmu.setImageResource(R.drawable.jy_danmu2);
                }else
                {
                    mDanmakuView.show();
                    mDanmu.setImageResource(R.drawable.jy_danmu1);
                }
            } else if (resId == R.id.dianzan) {
                Toast.makeText(FullScreenPlayActivity.this, "点赞", Toast.LENGTH_LONG).show();
            } else if (resId != R.id.imgShare && resId == R.id.full) {
                finish();
            }
        }
    };

}
