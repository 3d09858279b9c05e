/*
 * Shows a paged list of games and opens a game's link in the browser when a row is tapped.
 * onCreate builds the adapter over totalList. onCreateView attaches it, registers this fragment as
 * the scroll listener and fetches page 1. onScroll flags when the last row is visible, and
 * onScrollStateChanged then requests the next page once scrolling stops, unless isEnd was set
 * because a page came back short. The response callback appends each page to totalList and clears
 * it only for page 1.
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
import com.cyredex.jynews.entity.GameEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameFragment extends Fragment implements AbsListView.OnScrollListener {

    View currentFragment;
    private ListView lv;

    String nav_id;

    /**
     * One-based page number sent to the server. In this class it is only ever incremented.
     */
    int pageCurrent = 1;
    ArrayList<GameEntity.DataBean.ItemBean> totalList;

    public AbstractBaseAdapter<GameEntity.DataBean.ItemBean> adapter;

    /**
     * isAddMore is true while the last row is on screen. isEnd becomes true once a page holds
     * fewer than 20 items, and from then on no more pages are requested.
     */
    boolean isAddMore, isEnd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game, container,false);

        lv = (ListView) v.findViewById(R.id.listview_game);

        lv.setAdapter(adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes totalList, so the row order matches the list order.
                Jumper.goBrowser(getActivity(), totalList.get(i).getLink(), "");
            }
        });
        getGameList();
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        totalList = new ArrayList<>();

        adapter = new AbstractBaseAdapter<GameEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.fragment_game_item) {
            @Override
            public void bindData(int i, ViewHolder holder) {
                GameEntity.DataBean.ItemBean itemEntity = totalList.get(i);
                try {
                    ImageView iv = (ImageView) holder.findViewById(R.id.game_item_image);
                    ImageView view = (ImageView) holder.findViewById(R.id.game_item_download);

                    // No image load is started when the picture address is empty.
                    if (!StringUtils.IsEmpty(itemEntity.getPic())) {
                        Glide.with(GameFragment.this.getActivity()).load(itemEntity.getPic()).into(iv);
                    }

                    TextView tv_times = (TextView) holder.findViewById(R.id.game_item_downloadtime);
                    tv_times.setText(itemEntity.getDownload_count() + "次下载");

                    TextView game_item_title = (TextView) holder.findViewById(R.id.game_item_title);
                    game_item_title.setText(itemEntity.getName());
                }
                catch (Exception ex){
                    Toast.makeText(GameFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getGameList(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AppService appService = retrofit.create(AppService.class);

        // The page number is sent as a string: "1" on first show, then "2" after the first scroll
        // to the end.
        Call<GameEntity> call = appService.getGameList(String.valueOf(pageCurrent));
        call.enqueue(new Callback<GameEntity>(){
            @Override
            public void onResponse(Call<GameEntity> call, Response<GameEntity> response) {
                // The callback may arrive after the fragment is detached. getActivity is then
                // null, and nothing is shown or changed.
                if (getActivity() == null) return;
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null){
                    Toast.makeText(getActivity(), "获取游戏列表出错", Toast.LENGTH_LONG).show();
                    // an unsuccessful response has no body
                    return;
                }
                GameEntity entity = response.body();
                ArrayList<GameEntity.DataBean.ItemBean> newsSummaryList
                        = (ArrayList<GameEntity.DataBean.ItemBean>) entity.getData().getItem();
                // A page shorter than 20 items counts as the last one. For example, with 20 items
                // on page 1 and 7 on page 2, isEnd becomes true after page 2 and page 3 is never
                // requested.
                if (newsSummaryList == null || newsSummaryList.size() < 20){
                    isEnd = true;
                }

                if (newsSummaryList != null && newsSummaryList.size() > 0){
                    // Only the first page replaces the list; later pages are appended after it.
                    if (pageCurrent == 1) totalList.clear();
                    totalList.addAll(newsSummaryList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<GameEntity> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取游戏列表出错", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if( isAddMore && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !isEnd){
            // pageCurrent is advanced before the request is sent, so the callback sees the new
            // page number when it decides whether to clear the list.
            pageCurrent++;
            getGameList();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is true when the last adapter row is visible; for example, a first visible item of
        // 10 plus 10 visible rows equals 20 in total. With an empty list all three values are 0,
        // so the flag is also set.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) ){
            isAddMore = true;
        }else{
            isAddMore = false;
        }
    }

}
