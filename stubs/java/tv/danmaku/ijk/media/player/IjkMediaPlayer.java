// Stand-in for ijkplayer (not served here): only the members this app calls.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    /** There is no native profiler in this stand-in, so there is nothing to end. */
    public static void native_profileEnd() {
    }
}
