// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * A plain view that keeps the danmakus it is given and, once started, writes the ones of the last
 * few seconds as lines of text, newest last. No scrolling or layout of its own.
 */
public class DanmakuView extends View implements IDanmakuView {
    private static final long SHOW_MS = 5000;

    private final Danmakus danmakus = new Danmakus();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private Danmakus shown = new Danmakus();
    private long startTime = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        parser.setDisplayer(new AndroidDisplayer(getResources().getDisplayMetrics().density));
        for (BaseDanmaku item : parser.getDanmakus()) {
            danmakus.addItem(item);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /** Nothing is cached: the few lines are drawn directly. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
    }

    @Override
    public long getCurrentTime() {
        return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void release() {
        startTime = -1;
        callback = null;
        clickListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (startTime < 0) {
            return;
        }
        timer.currMillisecond = getCurrentTime();
        if (callback != null) {
            callback.updateTimer(timer);
        }
        Danmakus drawn = new Danmakus();
        float y = 0;
        for (BaseDanmaku item : danmakus) {
            long age = timer.currMillisecond - item.time;
            if (item.text == null || age < 0 || age >= SHOW_MS || y > getHeight()) {
                continue;
            }
            paint.setColor(item.textColor);
            paint.setTextSize(item.textSize);
            y += item.textSize + item.padding;
            canvas.drawText(item.text, item.padding, y, paint);
            drawn.addItem(item);
        }
        shown = drawn;
        postInvalidateDelayed(500);
    }

    /** A tap reports the danmakus on screen, then the newest of them. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && shown.size() > 0) {
            BaseDanmaku latest = null;
            for (BaseDanmaku item : shown) {
                latest = item;
            }
            clickListener.onDanmakuClick(shown);
            clickListener.onDanmakuClick(latest);
        }
        return true;
    }
}
