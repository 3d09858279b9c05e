// Stand-in for ijkplayer's example IjkVideoView (not served here): only the members this app calls.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import sdk.report.ReportCenter;

/** Plays through the platform's own VideoView where it can. */
public class IjkVideoView extends VideoView {
    private final ReportCenter reportCenter = new ReportCenter();

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Only the stream URL matters to the platform player; the CDN/report settings are not used. */
    public void setVideoPara(String url, String cdnApiKey, String cdnProjectId, String deviceId,
                             String channelId, String channelName, String userId, String sectionId,
                             boolean isLive, String reportParam) {
        setVideoPath(url);
    }

    /** The player's report centre: the rate at which this app receives the stream. */
    public ReportCenter getInfoReportCtx() {
        return reportCenter;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }
}
