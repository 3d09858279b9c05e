/*
 * Shows rooms in a two-column grid with pull-to-refresh, load-more at the bottom and inline video
 * for the first room. Each onResume runs a full load (fetchRoomList) that replaces the adapter's
 * data and resets the load-more page. Stopping a scroll at the end of the list calls
 * fetchMoreRoom, which appends the next page. A tap either starts the first room's video once or
 * opens that room's detail screen.
 */
package com.obrefen.jytvplay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obrefen.jytvplay.bean.RoomListBean;
import com.obrefen.jytvplay.logic.BaseResponse;
import com.obrefen.jytvplay.util.DlgUtils;
import com.obrefen.jytvplay.util.Globals;
import com.obrefen.jytvplay.util.Models;
import com.obrefen.jytvplay.view.MarginDecoration;
import com.obrefen.jytvplay.view.RecyclerViewAdapter;
import com.obrefen.jytvplay.view.RecyclerViewWithEmptyView;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragmentNew extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = RoomListFragmentNew.class.getSimpleName();

    private View empty_view;
    private SwipeRefreshLayout mRefreshLayout;

    private RecyclerViewAdapter mAdapter;
    private RecyclerViewWithEmptyView mRecyclerView;

    private int lastVisibleItem;
    /**
     * Next page fetchMoreRoom asks for; reset to 2 after each successful full load and raised only
     * when a page returns rooms, so an empty page is asked for again.
     */
    private int pageNum = 2;
    /** A next page is on its way; another stop at the end waits for it. */
    private boolean isFetchingMore = false;
    /**
     * True after every full load; the first tap on item 0 whose first stream has type "0" plays
     * inline and clears it, and later taps open the detail screen.
     */
    private boolean isFirClickVideo = true;
    private View title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_room_list_new,container,false);

        empty_view = view.findViewById(R.id.empty_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerViewWithEmptyView) view.findViewById(R.id.rc_list);

        mRefreshLayout.setColorSchemeResources(R.color.bg_status_live,
                R.color.text_color_new, R.color.color_orange, R.color.dark_green);

        initView();

        return view;
    }

    private void initView() {
        mAdapter = new RecyclerViewAdapter(getActivity().getApplicationContext(),mRefreshLayout);

        mRefreshLayout.setOnRefreshListener(this);
        // The spinner's end offset is 24 dp converted to pixels, e.g. 72 px at density 3.0.
        mRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        getActivity().getResources().getDisplayMetrics()));

        mRecyclerView.addItemDecoration(new MarginDecoration(getContext()));
        mRecyclerView.setHasFixedSize(true);
        final GridLayoutManager manager = new GridLayoutManager(getContext(),2);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setEmptyView(empty_view);

        mAdapter.setOnItemClickListener(mOnItemClickListener);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on each scroll and read once scrolling stops.
                lastVisibleItem = manager.findLastVisibleItemPosition();

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling settles with the last adapter item visible: with
                // 20 items the last index must be 19, since 19 + 1 == 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (lastVisibleItem + 1) == mAdapter.getItemCount()) {
                    fetchMoreRoom();
                }

            }
        });
    }

    private void fetchMoreRoom() {
        // Further stops at the end while a page is pending are dropped; both callbacks clear the
        // flag, so a failed request is retried by scrolling again.
        if (isFetchingMore) return;
        isFetchingMore = true;
        CloudTestClient.fetchRoomList(pageNum, new StreamResponseHandler() {
            @Override
            public void onOk(Object data) {
                super.onOk(data);
                isFetchingMore = false;
                RoomListBean rooms = (RoomListBean) data;
                List<Models.RoomNew> mList = rooms.getRoomList();
                if (mList.size() > 0) {
                    pageNum++;
                    mAdapter.addData(mList);
                }

            }

            @Override
            public void onFailure() {
                super.onFailure();
                isFetchingMore = false;
            }
        }, RoomListBean.class);

    }


    private RecyclerViewAdapter.OnItemClickListener mOnItemClickListener = new RecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view) {
                // Taps are ignored during a pull refresh, while the list may be about to be
                // replaced.
                if (mRefreshLayout.isRefreshing()) return;
                int position = mRecyclerView.getChildAdapterPosition(view);
                Models.RoomNew room = (Models.RoomNew) mAdapter.getItem(position);
                if (isFirClickVideo && position == 0 && "0".equals(room.getStreamList()[0].getStreamType())) {
                    mAdapter.startPlayVideo();
                    isFirClickVideo = false;
                } else if (!Globals.isFastDoubleClick()) {
                    TvApplication.doEnterDetail(getActivity(), room.roomId);
                }
        }
    };

    private void fetchRoomList(boolean showWaitDialog) {
        isFirClickVideo = true;
        // The inline video is paused before reloading only when the adapter reports more than one
        // item.
        if (mAdapter != null && mAdapter.getItemCount() > 1) {
            mAdapter.pauseVideo();
        }
        if (showWaitDialog) {
            DlgUtils.showLoadingDlg(getContext(), "正在加载");
        }

        // The full load asks for Globals.userInfo.pageNum, not the fragment's own load-more page.
        CloudTestClient.fetchRoomList(Globals.userInfo.pageNum, new StreamResponseHandler() {
            @Override
            public void onOk(Object data) {
                super.onOk(data);
                DlgUtils.dismissLoadingDlg();
                RoomListBean rooms = (RoomListBean)data;
                List<Models.RoomNew> mList = rooms.getRoomList();
                Log.i(TAG, "fetchRoomList.size = " + (mList == null ? "is null" : "is not null"));
                mAdapter.setData(mList);
                pageNum = 2;
                if (mRefreshLayout != null){
                    mRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure() {
                super.onFailure();
                DlgUtils.dismissLoadingDlg();
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_LONG).show();
                if (mRefreshLayout != null){
                    mRefreshLayout.setRefreshing(false);
                }
                // On failure the list is emptied, which lets the empty view take over.
                mAdapter.setData(new ArrayList<Models.RoomNew>());
            }
        }, RoomListBean.class);
    }

    @Override
    public void onRefresh() {
        fetchRoomList(false);
    }

    /**
     * Response type whose data is the parsed room list held in body.
     */
    public static class ResponseExt extends BaseResponse {
        public RoomListBean body;
        @Override
        public Object getData() {
            return body;
        }
    }

    /**
     * Formats seconds as hours, minutes and seconds with unit words, dropping hours below one
     * hour: 3725 gives 1 hour 2 minutes 5 seconds, and 125 gives 2 minutes 5 seconds.
     */
    private String timeFormat(long time) {
        int hour = 0;
        int minute;
        int second;
        if (time >= 3600) {
            hour = (int) (time / 3600);
            minute = (int) (time % 3600 / 60);
            second = (int) (time % 3600 % 60);
        } else {
            minute = (int) (time / 60);
            second = (int) (time % 60);
        }
        String strTime;
        if (hour > 0) {
            strTime = hour + "小时" + minute + "分钟" + second + "秒";
        } else {
            strTime = minute + "分钟" + second + "秒";
        }
        return strTime;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With one item or none, e.g. on first display, the reload shows a blocking loading
        // dialog; otherwise it reloads quietly over the existing list.
        if (mAdapter != null && mAdapter.getItemCount() > 1) {
            fetchRoomList(false);
        } else {
            fetchRoomList(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Inline video pauses when the fragment leaves the foreground and is stopped for good in
        // onDestroy.
        mAdapter.pauseVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdapter.stopPlay();
    }
}
