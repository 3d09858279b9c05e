package sdk.report;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

/**
 * Network rate of this app, from the system's per-uid byte counters.
 */
public class ReportCenter {
    public static final int DIR_SEND = 1;
    public static final int DIR_RECEIVE = 2;

    private final long[] lastBytes = {-1, -1, -1};
    private final long[] lastTime = new long[3];

    /**
     * Bytes a second sent (DIR_SEND) or received (DIR_RECEIVE) since the previous call for that
     * direction; 0 on the first call, for another direction, or where the counters are unsupported.
     */
    public synchronized long getNetBw(int dir) {
        if (dir != DIR_SEND && dir != DIR_RECEIVE) {
            return 0;
        }
        int uid = Process.myUid();
        long bytes = dir == DIR_SEND ? TrafficStats.getUidTxBytes(uid) : TrafficStats.getUidRxBytes(uid);
        long now = SystemClock.elapsedRealtime();
        long rate = 0;
        if (bytes >= 0 && lastBytes[dir] >= 0 && now > lastTime[dir]) {
            rate = (bytes - lastBytes[dir]) * 1000 / (now - lastTime[dir]);
        }
        lastBytes[dir] = bytes;
        lastTime[dir] = now;
        return rate;
    }
}
