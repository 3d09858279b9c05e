/*
 * Lists the accounts the signed-in user follows, each shown with avatar, name, intro and two
 * counts, and lets the user unfollow one. onCreate creates totalList and the adapter, and
 * onCreateView attaches the adapter and requests the follow list. The unfollow icon on each row
 * sends a request whose success callback drops that row. The list reply is decoded into
 * MyFollowEntity through Gson, whereas the unfollow reply is read as raw text and matched by
 * substring. The binder, the click handlers and the callbacks share totalList and index it by the
 * position captured when the row was bound.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.MyFollowEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyFollowFragment extends Fragment {
    View currentFragment;
    static String ARG_PARAM1 = "ARG_PARAM1";
    static String ARG_PARAM2 = "ARG_PARAM2";

    String nav_id;
    String bookName;
    String objectId;

    /**
     * Built in initData before any view exists, so onCreateView can attach it straight away.
     */
    public AbstractBaseAdapter<MyFollowEntity.DataBean.ItemBean> adapter;
    /**
     * Never reassigned after initData; loads and unfollows change it in place and then call
     * notifyDataSetChanged.
     */
    ArrayList<MyFollowEntity.DataBean.ItemBean> totalList;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 显示列表
        View v = inflater.inflate(R.layout.fragment_ask_item, container, false);
        lv = (ListView) v.findViewById(R.id.ask_item_listView);
        // The adapter is non-null here only because onCreate ran initData before this method.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // A new request goes out each time the view is created, and rows appear only once the
        // callback fills totalList.
        getFollowList(); // 从网络获取数据
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Runs in onCreate, after attachment, so getActivity is available for the adapter's
        // context.
        initData();
    }

    private void initData() {
        //初始化总数据表
        totalList = new ArrayList<MyFollowEntity.DataBean.ItemBean>();

        //初始化适配器
        adapter = new AbstractBaseAdapter<MyFollowEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.myask_follow_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                MyFollowEntity.DataBean.ItemBean bean = totalList.get(position);
                try {
                    ImageView myask_account_head = (ImageView) holder.findViewById(R.id.myask_account_head);
                    TextView myask_account_name = (TextView) holder.findViewById(R.id.myask_account_name);
                    TextView myask_comments = (TextView) holder.findViewById(R.id.myask_comments);
                    ImageView myask_nofollow = (ImageView) holder.findViewById(R.id.myask_nofollow);
                    TextView myask_content = (TextView) holder.findViewById(R.id.myask_content);


                    myask_account_name.setText(totalList.get(position).getName());
                    myask_content.setText(totalList.get(position).getIntro());
                    // Joins the two counts into one line, so follower_count 12 and view_count 3
                    // produce "12关注 | 3提问".
                    myask_comments.setText( totalList.get(position).getFollower_count() + "关注 | "
                            + totalList.get(position).getView_count() + "提问");

                    // A load is started only when an avatar URL is present, and with an empty one
                    // the image view is left as it is. Glide.with(getActivity()) ties the load to
                    // the hosting activity's lifecycle.
                    if(!StringUtils.IsEmpty(totalList.get(position).getAvatar())){
                        Glide.with(getActivity()).load(totalList.get(position).getAvatar()).into(myask_account_head);
                    }

                    myask_nofollow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the account id and the bound position are passed, and the
                            // position is later used to remove this row.
                            dounfollow(totalList.get(position).getId(),position);
                        }
                    });

                } catch (Exception ex) {
                    // A binding error for one row is shown as a long toast instead of escaping the
                    // adapter.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Sends an unfollow request for one account and, when the reply text reports code 0, removes
     * the entry at position from totalList.
     */
    private void dounfollow(String current_askId, final int position) {
        //1. 构建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //2. 建筑服务
        AppService appService = retrofit.create(AppService.class);
        // A single timestamp is both signed and sent, keeping the signature consistent with the
        // request.
        String ts = Md5Helper.getTimeStamp();

        Call<String> call = appService.postDoDisFollow(current_askId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), ts), ts);

        //3. 调用，获取json转对象
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // If the fragment detached while the request was in flight, getActivity is null
                // and the reply is ignored.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "无法取消关注", Toast.LENGTH_SHORT).show();
                } else {
                    //如果未问题
                    if(response.body().contains("{\"code\":0")){
                        totalList.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast toast = Toast.makeText(getActivity(),"取消关注成功!", Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        // A body such as {"code":1000,"msg":"xyz"} is reduced to xyz by the two
                        // replacements and then passed through getStrFromUniCode; other codes
                        // leave the JSON text in place.
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"","");
                        errorMsg = errorMsg.replace("\"}","");
                        Toast.makeText(getActivity(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same detach guard as onResponse, because the toast needs a context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the followed accounts with the token, its signature and the timestamp, and swaps them
     * into totalList.
     */
    private void getFollowList() {

        //1. 构建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //2. 建筑服务
        AppService appService = retrofit.create(AppService.class);
        String ts = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<MyFollowEntity> call = appService.getMyFollow(token , Md5Helper.getSignedString(token, ts), ts);

        //3. 调用，获取json转对象
        call.enqueue(new Callback<MyFollowEntity>() {
            @Override
            public void onResponse(Call<MyFollowEntity> call, Response<MyFollowEntity> response) {
                if (getActivity() == null) return;
                // The body is read only after a successful status, and a reply without data is
                // reported like a failure.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    Toast.makeText(getActivity(), "获取关注列表出错", Toast.LENGTH_SHORT).show();
                } else {
                    //如果未问题
                    MyFollowEntity entity = response.body();
                    // Clearing first means a reload replaces the rows rather than appending
                    // duplicates.
                    totalList.clear();
                    totalList.addAll(entity.getData().getItem());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MyFollowEntity> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取关注列表出错", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
