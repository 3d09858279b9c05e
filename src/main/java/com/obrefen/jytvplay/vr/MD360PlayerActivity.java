// Stand-in for a 360° (panorama) player: no 360 renderer can be had here, so this plays the video
// flat in the platform's VideoView.
package com.obrefen.jytvplay.vr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Replays a 360 room's video, given as the intent's data.
 */
public class MD360PlayerActivity extends Activity {

    /**
     * Opens the player for the given URI, which becomes the intent's data.
     */
    public static void startVideo(Context context, Uri uri) {
        Intent i = new Intent(context, MD360PlayerActivity.class);
        i.setData(uri);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code: a black frame with the VideoView centred and filling it.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        // The MediaController adds play, pause and seek controls over the video.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(getIntent().getData());
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground; nothing resumes it in onResume.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopPlayback releases the player once the activity is gone.
        mVideoView.stopPlayback();
    }
}
