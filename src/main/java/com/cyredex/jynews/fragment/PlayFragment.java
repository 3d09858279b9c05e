/*
 * Shows a paged list of series items fetched from the server and loads the next page as the user
 * scrolls to the bottom. onCreate builds the shared totalList and its adapter, and onCreateView
 * then attaches the adapter to the ListView and starts the first request. getPlayList asks for
 * page pageCurrent. Its callback appends the rows, or replaces them on page 1, and sets isEnd once
 * a page is short. onScroll records whether the last row is visible, and onScrollStateChanged uses
 * that flag with isEnd to fetch the next page when scrolling stops.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.PlayEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.PlayActivity;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlayFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * The adapter reads rows from totalList, so each change to that list must be followed by
     * notifyDataSetChanged.
     */
    public AbstractBaseAdapter<PlayEntity.DataBean.ItemBean> adapter;
    private ListView lv;
    ArrayList<PlayEntity.DataBean.ItemBean> totalList;

    View currentFragment;

    /**
     * One-based page number sent to the API. Only onScrollStateChanged raises it, and it does so
     * before each follow-up request.
     */
    int pageCurrent = 1;

    String nav_id;

    /**
     * isAddMore is true while the last row is visible. isEnd becomes true after a short page and
     * is never reset, which stops all further loading.
     */
    boolean isAddMore, isEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(

                R.layout.fragment_play, container, false);
        lv = (ListView) v.findViewById(R.id.listview_play);
        // The adapter was built in onCreate, which runs before onCreateView, so it is not null
        // here.
        lv.setAdapter(adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes totalList directly because no header rows are added. The
                // item's id is passed to PlayActivity.
                Jumper.Goto(PlayFragment.this.getActivity(), PlayActivity.class, totalList.get(position).getId());

            }
        });
        // Starts loading as soon as the view exists. Rows appear only when the callback fills
        // totalList.
        getPlayList();
        currentFragment = v;
        return v;

    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Creating the list and adapter here guarantees they exist before onCreateView uses them.
        initData();
    }

    private void initData() {
        totalList = new ArrayList<>();

        adapter = new AbstractBaseAdapter<PlayEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.fragment_play_item) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                final PlayEntity.DataBean.ItemBean itemEntity = totalList.get(position);
                try {
                    ImageView iv = (ImageView) holder.findViewById(R.id.play_item_image);
                    // The image loads only for a non-empty pic URL. Otherwise the image view is
                    // left untouched.
                    if (!StringUtils.IsEmpty(itemEntity.getPic())) {

                        Glide.with(getActivity())
                                .load(itemEntity.getPic())
                                .into(iv);
                    }

                    TextView play_item_title = (TextView) holder.findViewById(R.id.play_item_title);
                    play_item_title.setText(itemEntity.getName());

                    TextView play_item_source = (TextView) holder.findViewById(R.id.play_item_source);
                    // Differing values such as episodes "30" and now_episodes "12" show the total
                    // and the latest episode. Equal values such as "30" and "30" show the series
                    // as complete. A null episodes value throws here, and the catch below reports
                    // it.
                    if (!(itemEntity.getEpisodes().equals(itemEntity.getNow_episodes()))) {
                        play_item_source.setText("总剧集: " + itemEntity.getEpisodes() + " 集，最新更新到：" + itemEntity.getNow_episodes() + " 集");
                    } else {
                        play_item_source.setText(itemEntity.getEpisodes() + "集全");
                    }


                    TextView play_item_source2 = (TextView) holder.findViewById(R.id.play_item_source2);
                    play_item_source2.setText(itemEntity.getView_count() + "次播放 " + itemEntity.getComment_count() + "条评论 ");

                } catch (Exception ex) {
                    // Any exception shows its message in a long toast. Fields after the failing
                    // one stay unset for that row.
                    Toast.makeText(PlayFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

    }


    /**
     * A new Retrofit instance and service are built on every call. The request runs asynchronously
     * through enqueue, and its callbacks arrive on the main thread.
     */
    private void getPlayList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AppService appService = retrofit.create(AppService.class);
        Call<PlayEntity> call = appService.getPlayList(String.valueOf(pageCurrent));
        call.enqueue(new Callback<PlayEntity>() {
            @Override
            public void onResponse(Call<PlayEntity> call, Response<PlayEntity> response) {
                // The response can arrive after the fragment is detached. In that case it is
                // dropped.
                if (getActivity() == null) return;
                // A non-2xx status, empty body or missing data shows an error toast and leaves the
                // list and paging flags unchanged.
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    Toast.makeText(getActivity(), "获取剧集列表出错", Toast.LENGTH_LONG).show();
                    return;
                }
                PlayEntity entity = response.body();
                ArrayList<PlayEntity.DataBean.ItemBean> newsSummaryList = (ArrayList<PlayEntity.DataBean.ItemBean>) entity.getData().getItem();

                // A page of 20 items means more may follow. A page of 7, or a null list, marks the
                // end, so no further loads happen.
                if (newsSummaryList == null || newsSummaryList.size() < 20) {
                    isEnd = true;
                }
                if (newsSummaryList != null && newsSummaryList.size() > 0) {
                    // Page 1 replaces any existing rows, and later pages append to them.
                    if (pageCurrent == 1) totalList.clear();
                    totalList.addAll(newsSummaryList);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<PlayEntity> call, Throwable t) {
                if (getActivity() == null) return;
                // Network or conversion failures show the same error toast, and paging state is
                // not touched.
                Toast.makeText(getActivity(), "获取剧集列表出错", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when scrolling goes idle with the last row visible and the end
        // not yet reached. pageCurrent is incremented first so the request asks for the following
        // page.
        if (isAddMore && scrollState == SCROLL_STATE_IDLE && !isEnd) {
            pageCurrent++;
            getPlayList();
        }
    }

    /**
     * Runs repeatedly during scrolling and only records the flag. For an empty list, 0 + 0 == 0,
     * so isAddMore becomes true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the last item is visible
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }

    }

}
