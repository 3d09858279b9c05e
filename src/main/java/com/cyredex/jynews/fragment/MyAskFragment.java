/*
 * Lists the questions the signed-in user has asked and lets the user delete one. onCreate builds
 * totalList and its adapter, and onCreateView attaches the adapter and starts the list request.
 * Each row's delete icon sends a delete request, and its callback removes that row on success. The
 * list reply is decoded from JSON into MyAskEntity, while the delete reply is read as a raw String
 * and checked by its text. Row binding, the delete handler and both callbacks share totalList and
 * address rows by adapter position.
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

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.MyAskEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyAskFragment extends Fragment {
    View currentFragment;

    String nav_id;

    public AbstractBaseAdapter<MyAskEntity.DataBean.ItemBean> adapter;
    /**
     * Created in initData and only changed in place afterwards; both the reload and the delete
     * callback modify this same list before notifying the adapter.
     */
    ArrayList<MyAskEntity.DataBean.ItemBean> totalList;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 显示列表
        View v = inflater.inflate(R.layout.fragment_ask_item, container, false);
        lv = (ListView) v.findViewById(R.id.ask_item_listView);
        // This depends on initData having run in onCreate, which comes before onCreateView, so the
        // adapter is already built.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Each view creation triggers a fresh load, and the list stays empty until the callback
        // fills it.
        getMyAskList(); // 从网络获取数据
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    private void initData() {
        //初始化总数据表
        totalList = new ArrayList<MyAskEntity.DataBean.ItemBean>();

        //初始化适配器
        adapter = new AbstractBaseAdapter<MyAskEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.myask_ask_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                MyAskEntity.DataBean.ItemBean bean = totalList.get(position);
                try {
                    TextView myask_comments = (TextView) holder.findViewById(R.id.myask_comments);
                    ImageView myask_delete = (ImageView) holder.findViewById(R.id.myask_delete);
                    TextView myask_content = (TextView) holder.findViewById(R.id.myask_content);

                    myask_content.setText(totalList.get(position).getQuestion());
                    // The comments field shows the formatted question time from
                    // TimeUtils.getAskTime.
                    myask_comments.setText( TimeUtils.getAskTime( totalList.get(position).getQuestion_time() ) );

                    myask_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's topic id and question id go to the server, and the
                            // position captured at bind time is carried along so the success
                            // callback removes exactly that index.
                            dodeleteAsk(totalList.get(position).getTopicid(),
                                    totalList.get(position).getId(), position);
                        }
                    });

                } catch (Exception ex) {
                    // A failure while binding one row becomes a long toast instead of an exception
                    // leaving the adapter.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Asks the server to delete one question and, when the reply text reports code 0, removes the
     * entry at position from totalList and refreshes the list.
     */
    private void dodeleteAsk(String current_askId, String questionId, final int position) {
        //1. 构建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //2. 建筑服务
        AppService appService = retrofit.create(AppService.class);
        // One timestamp feeds both the signature and the request, so the two always match.
        String ts = Md5Helper.getTimeStamp();

        Call<String> call = appService.postDeleteAsk(current_askId, questionId,Global.getToken(), Md5Helper.getSignedString(Global.getToken(), ts), ts);

        //3. 调用，获取json转对象
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "无法删除提问", Toast.LENGTH_SHORT).show();
                } else {
                    //如果未问题
                    if(response.body().contains("{\"code\":0")){
                        totalList.remove(position);
                        adapter.notifyDataSetChanged();
                        Toast toast = Toast.makeText(getActivity(),"删除提问成功!", Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        // For a body like {"code":1000,"msg":"xyz"}, stripping this prefix and the
                        // closing quote and brace leaves xyz, which getStrFromUniCode converts for
                        // display; bodies with any other code keep their JSON wrapper.
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"","");
                        errorMsg = errorMsg.replace("\"}","");
                        Toast.makeText(getActivity(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failures show the throwable's own message.
                Toast.makeText(getActivity(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetches the user's questions using the token, its signature and the timestamp, then replaces
     * the contents of totalList with the returned items.
     */
    private void getMyAskList() {

        //1. 构建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //2. 建筑服务
        AppService appService = retrofit.create(AppService.class);
        String ts = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<MyAskEntity> call = appService.getMyAskList(token , Md5Helper.getSignedString(token, ts), ts);

        //3. 调用，获取json转对象
        call.enqueue(new Callback<MyAskEntity>() {
            @Override
            public void onResponse(Call<MyAskEntity> call, Response<MyAskEntity> response) {
                // Because of the short-circuit, the body is inspected only on a successful status,
                // and a missing data block is treated like a failed request.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    Toast.makeText(getActivity(), "获取提问列表出错", Toast.LENGTH_SHORT).show();
                } else {
                    //如果未问题
                    MyAskEntity entity = response.body();
                    // Clear-then-addAll keeps reloads from duplicating rows.
                    totalList.clear();
                    totalList.addAll(entity.getData().getItem());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MyAskEntity> call, Throwable t) {
                Toast.makeText(getActivity(), "获取提问列表出错", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
