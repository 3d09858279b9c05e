/*
 * Shows a paged list of accounts from AppService.getAllMPList and opens MpInfoActivity for a
 * tapped row. initData fetches the page in currentPage and installs a new adapter on the list.
 * When scrolling stops at the last row, loadMoreInfo asks for the next page and appends its items
 * to the same data object. Both paths parse the raw response string with Gson, and the item click
 * reads its row from that shared data.
 */
package com.cyredex.jynews.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AllFollowAdapter;
import com.cyredex.jynews.entity.AllFollowBean;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AllFollowActivity extends AppCompatActivity
{
    private ImageView iv_back;
    private ListView lv;
    public AllFollowAdapter adapter;
    /**
     * Page number sent to the server. loadMoreInfo raises it before requesting and lowers it again
     * when the page is empty or the call fails.
     */
    private int currentPage = 1;
    /**
     * Created with the no-arg constructor so loadMoreInfo's null checks can run before initData
     * replaces it.
     */
    private AllFollowBean data = new AllFollowBean();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_follow);
        iv_back = (ImageView) findViewById(R.id.toolbar);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AllFollowActivity.this.finish();
            }
        });
        lv = (ListView)findViewById(R.id.listView_all_mp);
        initData();
        lv.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {

            }

            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState)
            {

                switch (scrollState)
                {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部

                        if (lv.getLastVisiblePosition() == (lv.getCount() - 1))
                        {
                            loadMoreInfo();
                        }
                        break;

                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id)
            {
                Bundle mpBundle = new Bundle();
                // position indexes the same item list that backs the adapter, so the bundle
                // describes the tapped row.
                mpBundle.putString("objectId",data.getData().getItem().get(position).getId());
                mpBundle.putString("mpName",data.getData().getItem().get(position).getMpname());
                // A null intro is sent as "" so MpInfoActivity always gets a string.
                mpBundle.putString("mpIntro",data.getData().getItem().get(position).getIntro()==null?"":data.getData().getItem().get(position).getIntro().toString());
                mpBundle.putString("mpAvatar",data.getData().getItem().get(position).getAvatar());
                mpBundle.putString("mpFcount",data.getData().getItem().get(position).getFollower_count());
                mpBundle.putBoolean("isTuijian",true);
                Jumper.Goto(AllFollowActivity.this,MpInfoActivity.class,mpBundle);
            }
        });
    }

    private void loadMoreInfo()
    {
        // If the first page never loaded, reaching the bottom retries it with the current page
        // instead of asking for the next one.
        if(data==null || data.getData()==null)
        {
            initData();
            return;
        }
        // Raised before the request so the call asks for the next page. The callbacks undo it when
        // nothing new arrives.
        currentPage++;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService service = retrofit.create(AppService.class);
        Call<String> call = service.getAllMPList(Global.getToken(), String.valueOf(currentPage));
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call,Response<String> response)
            {
                // Gson returns null for a null body, which the following check treats like an
                // empty page.
                AllFollowBean moreData = new Gson().fromJson(response.body(),AllFollowBean.class);
                if(moreData!=null && moreData.getData()!=null
                        && moreData.getData().getItem()!=null && moreData.getData().getItem().size()>0)
                {
                    // Appends to the list held in data and asks the adapter to redraw.
                    data.getData().getItem().addAll(moreData.getData().getItem());
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    ToastUtils.show(AllFollowActivity.this,"已经加载了所有数据");
                    // Lowered so the next scroll to the bottom asks for the same page again.
                    currentPage--;
                }
            }

            @Override
            public void onFailure(Call<String> call,Throwable t)
            {
                currentPage--;
            }
        });

    }

    private void initData()
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService service = retrofit.create(AppService.class);
        Call<String> call = service.getAllMPList(Global.getToken(), String.valueOf(currentPage));
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call,Response<String> response)
            {
                // Replaces data entirely, and a later item click reads from this new object.
                data = new Gson().fromJson(response.body(),AllFollowBean.class);
                if(data!=null && data.getData()!=null)
                {
                    adapter = new AllFollowAdapter(AllFollowActivity.this,data.getData().getItem());
                    lv.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<String> call,Throwable t)
            {

            }
        });

    }
}
