/*
 * Shows the upvotes received by the logged-in account. onCreate builds the backing list and
 * adapter. onCreateView checks the account and token held by Global: without them it shows a login
 * panel and makes no request, and with them it shows the list and calls getUpvoteList. That
 * request carries the token, a timestamp and a signature built from both by Md5Helper. A result
 * code of 0 replaces the rows or, when there are none, switches to an empty-state message. Any
 * other code is passed to Jumper.checkLostToken.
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

import com.bumptech.glide.Glide;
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
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpvoteFragment extends Fragment{
    public AbstractBaseAdapter<UpVoteResult.DataBean.ItemBean> adapter;
    private ListView lv;
    /**
     * This one panel serves as both the logged-out prompt and the empty-list message.
     */
    LinearLayout layout_unlogin;

    /**
     * The list is shared with the adapter and replaced as a whole on each successful load, because
     * there is no paging.
     */
    ArrayList<UpVoteResult.DataBean.ItemBean> totalList;

    /**
     * The inflated view is kept so the asynchronous callback can reach the panel's child views.
     */
    View currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(

                R.layout.fragment_upvote, container, false);
        lv = (ListView)v.findViewById(R.id.upvote_listView);
        layout_unlogin = v.findViewById(R.id.layout_unlogin);

        // The user counts as logged out when there is no current account or the token is empty.
        // Nothing is requested then.
        if (Global.getCurrentAccount() == null || StringUtils.IsEmpty(Global.getToken())) {
            lv.setVisibility(View.GONE);

            layout_unlogin.setVisibility(View.VISIBLE);

            ImageView acount_topic_image =  v.findViewById(R.id.acount_topic_image);
            // The panel's image is hidden and its text is set to the no-upvotes message, while the
            // login button stays visible.
            acount_topic_image.setVisibility(View.GONE);

            TextView account_topic_none = v.findViewById(R.id.account_topic_none);
            account_topic_none.setText("暂无点赞信息");

            Button account_login = v.findViewById(R.id.account_login);


            account_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "account");
                    // Opens LoginActivity with the extra "from" set to "account", then finishes
                    // the hosting activity.
                    Jumper.Goto(UpvoteFragment.this.getActivity(), LoginActivity.class, bundle);
                    UpvoteFragment.this.getActivity().finish();
                }
            });
        }else {
            layout_unlogin.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            // The adapter comes from onCreate, which has already run.
            lv.setAdapter(adapter);
            // Clicking a row does nothing.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });

            // A request is sent only in the logged-in branch.
            getUpvoteList();
        }


        currentFragment = v;
        return v;

    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Creating the list and adapter here ensures they exist before onCreateView sets the
        // adapter.
        initData();
    }
    private void initData(){
        this.totalList = new ArrayList<>();

        this.adapter = new AbstractBaseAdapter<UpVoteResult.DataBean.ItemBean>(getActivity(),totalList, R.layout.upvote_item) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                UpVoteResult.DataBean.ItemBean itemEntity = totalList.get(position);
                try {
                    // Content and avatar are written only when they are non-empty. Otherwise the
                    // row's views are left as they were.
                    if (!StringUtils.IsEmpty(itemEntity.getContent())) {
                        TextView tv_source = (TextView) holder.findViewById(R.id.upvote_content);
                        tv_source.setText(itemEntity.getContent());
                    }

                    if (!StringUtils.IsEmpty(itemEntity.getAvatar())) {
                        RoundedImageView iv_head = (RoundedImageView) holder.findViewById(R.id.upvote_head);
                        Glide.with(getActivity())
                                .load(itemEntity.getAvatar())
                                .into(iv_head);
                    }

                    TextView tv_nickname = (TextView) holder.findViewById(R.id.upvote_nickname);
                    tv_nickname.setText(itemEntity.getNickname());

                    TextView tv_time = (TextView) holder.findViewById(R.id.upvote_time);
                    // addtime is formatted for display by TimeUtils.getAskTime.
                    tv_time.setText(TimeUtils.getAskTime(itemEntity.getAddtime()));


                } catch (Exception ex) {
                    // Any binding exception is shown as a long toast containing its message.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getUpvoteList(){
        // A new Retrofit instance and service are created on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        // A single timestamp is used both in the signature and as a request field, so the two
        // always match.
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<UpVoteResult> call = interactiveService.getNoticeList("2", token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<UpVoteResult>() {
            @Override
            public void onResponse(Call<UpVoteResult> call, Response<UpVoteResult> response) {
                // A non-2xx status only shows a short error toast.
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "获取点赞列表错误",Toast.LENGTH_SHORT).show();
                } else {
                    UpVoteResult result = response.body();
                    // Code 0 is handled as success. A null data object, a null item list or an
                    // empty item list all lead to the empty state.
                    if (result.getCode() == 0) {
                        if (result.getData() == null ||
                                result.getData().getItem() == null ||
                                result.getData().getItem().size() <= 0) {


                            // Reuses the logged-out panel as the empty state, this time with the
                            // login button hidden.
                            lv.setVisibility(View.GONE);
                            layout_unlogin.setVisibility(View.VISIBLE);

                            ImageView acount_topic_image =  currentFragment.findViewById(R.id.acount_topic_image);
                            acount_topic_image.setVisibility(View.GONE);

                            TextView account_topic_none = currentFragment.findViewById(R.id.account_topic_none);
                            account_topic_none.setText("暂无点赞信息");

                            Button account_login = currentFragment.findViewById(R.id.account_login);
                            account_login.setVisibility(View.GONE);


                            // Clearing the list and notifying keeps the adapter in step with the
                            // empty state.
                            totalList.clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            // Earlier rows are replaced, not appended.
                            totalList.clear();
                            totalList.addAll(result.getData().getItem());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // For a nonzero code, the server message and the activity are handed to
                        // Jumper.checkLostToken.
                        Jumper.checkLostToken(result.getMsg(), getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<UpVoteResult> call, Throwable t) {
                // A transport or conversion failure shows the same short error toast.
                Toast.makeText(getActivity(), "获取点赞列表错误",Toast.LENGTH_SHORT).show();
            }
        });

    }
}
