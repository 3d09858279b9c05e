// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model;

/** One comment. The type numbers are the Bilibili "mode" numbers. */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;

    public final int type;
    /** Milliseconds on the danmaku clock when it appears. */
    public long time;
    public String text;
    public float textSize;
    public int textColor;
    public int padding;
    public int priority;
    public boolean isLive;

    public BaseDanmaku(int type) {
        this.type = type;
    }
}
