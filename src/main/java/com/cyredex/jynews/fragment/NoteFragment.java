/*
 * Shows the logged-in user's system notices in a ListView, or shows a not-logged-in panel with a
 * login button. onCreate builds the adapter over totalList before any view exists; onCreateView
 * then checks the account and token, attaches the adapter and calls getNoteList. getNoteList sends
 * a signed request, refills totalList and refreshes the adapter. An empty result reuses the
 * not-logged-in panel as an empty-state message and hides its login button.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.UpVoteResult;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.LoginActivity;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoteFragment extends Fragment{


    /**
     * Backing list for the adapter, whose bindData reads it directly; it is cleared and refilled
     * in place, never replaced.
     */
    ArrayList<UpVoteResult.DataBean.ItemBean> totalList;
    public AbstractBaseAdapter<UpVoteResult.DataBean.ItemBean> adapter;
    LinearLayout layout_unlogin;
    /**
     * Root view kept so the asynchronous response can find the empty-state widgets after
     * onCreateView has returned.
     */
    View currentFragment;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_note,container,false);
        lv = (ListView) v.findViewById(R.id.note_listView);
        layout_unlogin=(LinearLayout)v.findViewById(R.id.layout_unlogin);

        // The list is shown only when there is both a current account and a non-empty token;
        // otherwise the login panel is shown.
        if (Global.getCurrentAccount()!=null&&!StringUtils.IsEmpty(Global.getToken())) {
            layout_unlogin.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                }
            });
            // The adapter is attached before the request, so the later notifyDataSetChanged is
            // enough to show the results.
            getNoteList();

        }
        else
        {
            lv.setVisibility(View.GONE);
            layout_unlogin.setVisibility(View.VISIBLE);

            ImageView acount_topic_image = (ImageView)v.findViewById(R.id.acount_topic_image);
            acount_topic_image.setVisibility(View.GONE);
            TextView account_topic_none=(TextView) v.findViewById(R.id.account_topic_none);
            account_topic_none.setText("暂无系统通知");


            Button account_login=(Button)v.findViewById(R.id.account_login);
            account_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // LoginActivity is told the request came from the account screen, and the host
                    // activity is finished so it leaves the back stack.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "account");

                    Jumper.Goto(getActivity(), LoginActivity.class, bundle);
                    getActivity().finish();
                }
            });

        }

        currentFragment=v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the adapter already exists when the list is
        // attached to it.
        initData();

    }


    private void initData() {
        totalList = new ArrayList<>();
        adapter = new AbstractBaseAdapter<UpVoteResult.DataBean.ItemBean>(getActivity(), totalList, R.layout.note_item) {


            @Override
            public void bindData(int position, ViewHolder holder) {

                UpVoteResult.DataBean.ItemBean itemEntity = totalList.get(position);

                // A failure while binding one row is shown as a long toast with its message
                // instead of crashing the list; empty content or time fields are skipped.
                try {

                    if (!StringUtils.IsEmpty(itemEntity.getContent())) {
                        TextView note_content = (TextView) holder.findViewById(R.id.note_content);
                        note_content.setText(itemEntity.getContent());
                    }
                    if (!StringUtils.IsEmpty(itemEntity.getAddtime())) {
                        TextView note_time = (TextView) holder.findViewById(R.id.note_time);
                        note_time.setText(TimeUtils.getAskTime(itemEntity.getAddtime()));
                    }

                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        };

    }
    private void getNoteList(){
        // No custom OkHttp client is set, so the default timeouts apply here, unlike the 3-second
        // connect timeout used for channels.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl("https://news.example:5566/index.php/api/").
                addConverterFactory(GsonConverterFactory.create()).
                build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        // The same timestamp is used both inside the Md5Helper signature of the token and as its
        // own request parameter.
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<UpVoteResult> call = interactiveService.getNoticeList("3", token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<UpVoteResult>() {
            @Override
            public void onResponse(Call<UpVoteResult> call, Response<UpVoteResult> response) {
                // Stops if the fragment was detached while the request was pending.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "获取系统通知错误", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    UpVoteResult result = response.body();
                    // A non-zero code is passed as its message to Jumper.checkLostToken instead of
                    // updating the list.
                    if (result.getCode() == 0) {
                            // Only a non-null, non-empty item list replaces the contents of
                            // totalList.
                            if(result.getData()!=null&&result.getData().getItem()!=null&&result.getData().getItem().size()>0)
                            {
                                totalList.clear();
                                totalList.addAll(result.getData().getItem());
                                adapter.notifyDataSetChanged();

                            }
                            else
                            {
                                // An empty result switches to the login panel as an empty-state
                                // message, with its login button hidden because the user is
                                // already logged in.
                                lv.setVisibility(View.GONE);
                                layout_unlogin.setVisibility(View.VISIBLE);


                                ImageView acount_topic_image = (ImageView)currentFragment.findViewById(R.id.acount_topic_image);
                                acount_topic_image.setVisibility(View.GONE);
                                TextView account_topic_none=(TextView) currentFragment.findViewById(R.id.account_topic_none);
                                account_topic_none.setText("暂无系统通知");


                                Button account_login=(Button)currentFragment.findViewById(R.id.account_login);
                                account_login.setVisibility(View.GONE);
                                totalList.clear();
                                adapter.notifyDataSetChanged();
                            }
                    } else {
                            Jumper.checkLostToken(result.getMsg(), getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpVoteResult> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取系统通知错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
