/*
 * Shows a pull-to-refresh ListView of news items requested through getNewsList with "51" as its
 * first argument, and opens a tapped item through Jumper.wiseGoto. The view is inflated once and
 * cached in rootView; that first inflation starts the first load, and each later pull calls
 * getNewsData again. getNewsData sends the request asynchronously. Its callback stops the spinner,
 * tags every item "live", and swaps in a new adapter and click handler over the new list.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AuthorShowAdapter;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.Jumper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnchorShowFragment extends Fragment{

    /**
     * Sent as the page argument in decimal form, so 0 goes out as "0"; nothing in this file
     * changes it, so every load asks for the same page.
     */
    private int currentPage=0;
    private View rootView;
    private ListView lv;
    private AuthorShowAdapter adapter;
    private SwipeRefreshLayout srl_author_show;
    ArrayList<NewsSummaryEntity.ItemEntity> dataList ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Because inflation happens only while rootView is null, a recreated view reuses the old
        // one, and the first load and listener setup run once per fragment instance.
        if (rootView==null){
            rootView=inflater.inflate(R.layout.fragment_auchorshow,container,false);
            lv = (ListView) rootView.findViewById(R.id.lv_author_show);
            srl_author_show = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_author_show);

            // Set by hand before the first load because onRefresh fires only for user pulls; both
            // callback branches turn it off.
            srl_author_show.setRefreshing(true);
            getNewsData();
            srl_author_show.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    //在这里下拉刷新的时候将异步进程开启。
                    getNewsData();
                }
            });
        }
        return rootView;
    }


    private void getNewsData(){
        //初始化 Retrofit
        final Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://news.example:5566/index.php/api/").
                addConverterFactory(GsonConverterFactory.create()). //解析方法
                build();
        // 创建网络请求接口的实例
        NewsService newsService = retrofit.create(NewsService.class);
    /*对发送请求进行封装*/
        Call<NewsSummaryEntity> call = newsService.getNewsList("51",""
                ,String.valueOf(currentPage),"","","","");
    /*发送网络请求*/
        call.enqueue(new Callback<NewsSummaryEntity>() {
            // Retrofit on Android delivers this on the main thread, which lets it touch the
            // ListView directly.
            @Override
            public void onResponse(Call<NewsSummaryEntity> call, Response<NewsSummaryEntity> response) {
                srl_author_show.setRefreshing(false);
                // body() is null for a non-2xx reply, so such a reply only stops the spinner and
                // leaves the old list showing.
                NewsSummaryEntity entity = response.body();
                if (entity!=null){
                     // The cast needs getData to return an ArrayList. The field is reassigned, so
                     // the click handler below reads the latest list.
                     dataList = (ArrayList<NewsSummaryEntity.ItemEntity>)entity.getData();
                    if (dataList !=null){
                        for (int i = 0; i < dataList.size(); i++) {
                            // Every item is tagged "live" before display, so Jumper.wiseGoto
                            // receives items with that post type.
                            dataList.get(i).setPost_type("live");
                        }

                        if (dataList!=null){
                            adapter = new AuthorShowAdapter(getActivity(), dataList);
                            lv.setAdapter(adapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Jumper.wiseGoto(getActivity(), dataList.get(position));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsSummaryEntity> call, Throwable t) {
                srl_author_show.setRefreshing(false);
            }
        });

    }

}
