// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    /** The danmaku clock, in milliseconds. */
    public long currMillisecond;
}
