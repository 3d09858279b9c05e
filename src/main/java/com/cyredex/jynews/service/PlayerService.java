/*
 * Handles a video-player click by releasing all playing videos, then opening the news detail
 * screen for the clicked object id.
 */
package com.cyredex.jynews.service;

import android.content.Context;

import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.NewsDetailActivity;

import fm.jiecao.jcvideoplayer_lib.IPlayerClick;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class PlayerService implements IPlayerClick {
    public PlayerService() {
    }

    @Override
    public void DoClick(Context context, String objectId) {
        JCVideoPlayer.releaseAllVideos();
        Jumper.Goto(context, NewsDetailActivity.class,objectId);
    }
}
