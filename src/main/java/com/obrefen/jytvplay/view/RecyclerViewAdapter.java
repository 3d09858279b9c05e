/*
 * Binds room rows to grid cells whose views are built in code and loads covers with Glide. Inline
 * play uses one IjkVideoView, created lazily and added to the frame of the holder last bound at
 * position 0. startPlayVideo needs that holder to exist, so it only works after row 0 has been
 * bound. While the video plays, pull-to-refresh is turned off; pauseVideo and stopPlay turn it
 * back on. stopPlay also detaches and drops the video view, and setData calls it so a new list
 * never keeps the old video. Clicks go to one listener, which gets the clicked cell view.
 */
package com.obrefen.jytvplay.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrefen.jytvplay.bean.RoomNew;
import com.obrefen.jytvplay.util.Models;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The room grid. Each cell (built in code) shows the cover, a status label and the name; the first
 * room's stream can play inline in its cell.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final Context mContext;
    /**
     * Only used to turn pull-to-refresh off during inline play and back on afterwards.
     */
    private final SwipeRefreshLayout mRefreshLayout;
    private final List<Models.RoomNew> mList = new ArrayList<>();
    private OnItemClickListener mListener;
    /** The holder bound to position 0, where inline play happens. */
    private Holder mTopHolder;
    /**
     * Null until the first start and again after stopPlay; reused while it stays attached.
     */
    private IjkVideoView mVideoView;

    public RecyclerViewAdapter(Context context, SwipeRefreshLayout refreshLayout) {
        mContext = context;
        mRefreshLayout = refreshLayout;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout frame;
        final ImageView cover;
        final TextView status;
        final TextView name;

        Holder(FrameLayout frame, ImageView cover, TextView status, TextView name) {
            super(frame);
            this.frame = frame;
            this.cover = cover;
            this.status = status;
            this.name = name;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(mContext);
        // The cell is 110 dp high, while its width follows the grid column.
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(110)));
        frame.setBackgroundColor(Color.DKGRAY);
        ImageView cover = new ImageView(mContext);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView status = new TextView(mContext);
        status.setTextColor(Color.WHITE);
        status.setPadding(dp(4), dp(1), dp(4), dp(1));
        // The status label sits at the top-left corner, above the cover.
        frame.addView(status, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        TextView name = new TextView(mContext);
        name.setTextColor(Color.WHITE);
        name.setBackgroundColor(0x80000000);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        name.setPadding(dp(4), dp(2), dp(4), dp(2));
        frame.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The listener gets the cell view, not a position, so it must work out the row itself.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v);
                }
            }
        });
        return new Holder(frame, cover, status, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Binding row 0 marks this holder as the inline-play cell.
        if (position == 0) {
            mTopHolder = holder;
        } else if (holder == mTopHolder) {
            // the inline player's cell now shows another room
            stopPlay();
            mTopHolder = null;
        }
        Models.RoomNew room = mList.get(position);
        holder.name.setText(room.name);
        // Status 1 shows "直播" and 2 shows "回放"; any other value falls back to "预告".
        holder.status.setText(room.status == 1 ? "直播" : room.status == 2 ? "回放" : "预告");
        // Only live rooms get the red label; every other status is grey.
        holder.status.setBackgroundColor(room.status == 1 ? 0xFFE53935 : 0xFF757575);
        if (!TextUtils.isEmpty(room.coverUrl)) {
            Glide.with(mContext).load(room.coverUrl).into(holder.cover);
        } else {
            // A recycled cell with no cover URL is cleared so it does not keep the previous room's
            // image.
            holder.cover.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /** Replaces the rows; an inline video of the old first row stops. */
    public void setData(List<Models.RoomNew> list) {
        // The inline video belongs to the old first row, so it stops before the rows are replaced.
        stopPlay();
        mList.clear();
        // A null list leaves the grid empty.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends rows without rebinding the existing ones; the list must not be null.
     */
    public void addData(List<Models.RoomNew> list) {
        int start = mList.size();
        mList.addAll(list);
        // With 10 rows and 5 added, positions 10 to 14 are reported as inserted.
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Plays the first room's first stream inside its cell. Pull-to-refresh is off while it plays.
     */
    public void startPlayVideo() {
        // Does nothing until row 0 has been bound at least once.
        if (mList.isEmpty() || mTopHolder == null) {
            return;
        }
        RoomNew.StreamNew[] streams = mList.get(0).getStreamList();
        // Uses only the first stream; no streams, or a stream with no usable URL, means no play.
        String url = streams == null || streams.length == 0 ? null : playUrl(streams[0]);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (mVideoView == null) {
            mVideoView = new IjkVideoView(mContext);
        }
        // The video view is moved only when it is not already in the current top cell, which can
        // change after recycling.
        if (mVideoView.getParent() != mTopHolder.frame) {
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            // Index 1 puts the video above the cover (index 0) but under the status and name
            // labels.
            mTopHolder.frame.addView(mVideoView, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mVideoView.setVideoPath(url);
        mVideoView.start();
        // Refresh stays off while playing, so a pull gesture does not reload the list under the
        // video.
        mRefreshLayout.setEnabled(false);
    }

    /**
     * The video view stays attached and keeps its place, so play can resume later.
     */
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        mRefreshLayout.setEnabled(true);
    }

    /**
     * Fully releases the player; the next startPlayVideo makes a new view.
     */
    public void stopPlay() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            mVideoView = null;
        }
        mRefreshLayout.setEnabled(true);
    }

    /**
     * Same order as on the detail page: HLS, then FLV, then RTMP, returned even when empty.
     */
    private static String playUrl(RoomNew.StreamNew s) {
        if (!TextUtils.isEmpty(s.playhlsUrl)) return s.playhlsUrl;
        if (!TextUtils.isEmpty(s.playflvUrl)) return s.playflvUrl;
        return s.playrtmpUrl;
    }

    /**
     * Rounds dp to pixels; 110 dp at density 1.5 is 165 px.
     */
    private int dp(int v) {
        return Math.round(v * mContext.getResources().getDisplayMetrics().density);
    }
}
