/*
 * Shows a paged list of ask entries in a ListView, loads further pages as the user scrolls to the
 * bottom, and lets the user follow or unfollow an entry from its row. onCreate runs initData to
 * build totalList and the adapter before onCreateView attaches that adapter and requests the first
 * page, so that order must hold. Every response appends to the same totalList the adapter reads.
 * onScroll records whether the last row is in view, and onScrollStateChanged uses that, together
 * with isEnd, to fetch the next page when scrolling stops. Follow and unfollow requests go out
 * only when CheckLogin returns true, and their outcome is reported in a toast.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.AskEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.AskDetailActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.MyAskActivity;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AskFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Page number sent to the server, starting at 1. It is only ever incremented, right before a
     * load-more request, so page 1 is the only response that clears totalList.
     */
    int pageCurrent = 1;
    /**
     * Rewritten by onScroll on every scroll callback and read by onScrollStateChanged to decide
     * whether to load more.
     */
    boolean isAddMore; // 自动加载
    /**
     * Set once a page returns fewer than 20 items or no list at all. Nothing in this class clears
     * it, so after that no further pages are requested.
     */
    boolean isEnd; // 是否最后一项
    public AbstractBaseAdapter<AskEntity.DataBean.ItemBean> adapter;
    /**
     * Backing list shared with the adapter. Row clicks and bindData both index it directly by list
     * position.
     */
    ArrayList<AskEntity.DataBean.ItemBean> totalList;
    View currentFragment;
    String nav_id;
    private ListView lv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ask, container, false);
        lv = (ListView) v.findViewById(R.id.listview_ask);
        // The adapter was created in onCreate, which runs before onCreateView, so it is already
        // set here.
        lv.setAdapter(this.adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row's id is stored under "objectId" so AskDetailActivity receives the entry
                // that was tapped.
                bundle.putSerializable("objectId", totalList.get(position).getId());
                Jumper.Goto(getActivity(), AskDetailActivity.class, bundle);
            }
        });
        // The "my ask" row, the avatar, the name and the arrow each get their own listener, and
        // all four open MyAskActivity with an empty extra.
        RelativeLayout layout_ask_myask = (RelativeLayout) v.findViewById(R.id.layout_ask_myask);
        layout_ask_myask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.Goto(getActivity(), MyAskActivity.class, "");
            }
        });
        ImageView ask_author_image = (ImageView) v.findViewById(R.id.ask_author_image);
        ask_author_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.Goto(getActivity(), MyAskActivity.class, "");
            }
        });
        TextView ask_author_name = (TextView) v.findViewById(R.id.ask_author_name);
        ask_author_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.Goto(getActivity(), MyAskActivity.class, "");
            }
        });
        ImageView ask_account_next= (ImageView) v.findViewById(R.id.ask_account_next);
        ask_account_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.Goto(getActivity(), MyAskActivity.class, "");
            }
        });
        // Starts the first load with the current pageCurrent. The result arrives asynchronously
        // and fills totalList, which refreshes the list.
        getAskList();
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    /**
     * Builds the backing list and an anonymous adapter whose bindData fills one ask_list_item row
     * from totalList at the given position.
     */
    private void initData() {
        this.totalList = new ArrayList<>();
        this.adapter = new AbstractBaseAdapter<AskEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.ask_list_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                AskEntity.DataBean.ItemBean itemEntity = AskFragment.this.totalList.get(position);
                // Captured as final so the click listeners made for this row send the id of the
                // item bound at this moment.
                final String id = itemEntity.getId();
                try {
                    ImageView ask_author_image = (ImageView) holder.findViewById(R.id.ask_author_image);
                    // The avatar is loaded only when its URL is non-empty. The item picture below
                    // instead falls back to the ask_no_image drawable.
                    if (!StringUtils.IsEmpty(itemEntity.getAvatar())) {
                        Glide.with(AskFragment.this.getActivity()).load(itemEntity.getAvatar()).into(ask_author_image);
                    }
                    TextView ask_author_name = (TextView) holder.findViewById(R.id.ask_author_name);
                    ask_author_name.setText(itemEntity.getName());
                    ImageView ask_item_image = (ImageView) holder.findViewById(R.id.ask_item_image);
                    if (!StringUtils.IsEmpty(itemEntity.getPic())) {
                        Glide.with(AskFragment.this.getActivity()).load(itemEntity.getPic()).into(ask_item_image);
                    } else {
                        Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_no_image).into(ask_item_image);
                    }
                    TextView ask_item_title = (TextView) holder.findViewById(R.id.ask_item_title);
                    ask_item_title.setText(itemEntity.getIntro());
                    // Limits the intro to two lines and cuts off any overflow with an ellipsis at
                    // the end.
                    ask_item_title.setMaxLines(2);
                    ask_item_title.setText(AskFragment.this.totalList.get(position).getIntro());
                    ask_item_title.setEllipsize(TextUtils.TruncateAt.END);
                    TextView ask_item_number = (TextView) holder.findViewById(R.id.ask_item_number);
                    // Joins the follower count and the question count. For example, 12 and 3 give
                    // "12关注 | 3提问".
                    ask_item_number.setText(itemEntity.getFollower_count() + "关注 | " + itemEntity.getQuestions() + "提问");
                    final ImageView ask_item_like = (ImageView) holder.findViewById(R.id.ask_item_like);
                    final TextView ask_item_like_text = (TextView) holder.findViewById(R.id.ask_item_like_text);
                    // Only an isfollow value of 1 shows the pressed icon and red text. The Boolean
                    // tag on the text view holds the follow state that the click listeners read
                    // and flip.
                    if (itemEntity.getIsfollow() == 1) {
                        Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_pressed).into(ask_item_like);
                        ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorred1));
                        ask_item_like_text.setTag(true);
                    } else {
                        Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_normal).into(ask_item_like);
                        ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorgray1));
                        ask_item_like_text.setTag(false);
                    }
                    // Toggles the follow state. When the tag is true it calls dounfollow and
                    // switches to the normal look; otherwise it calls dofollow and switches to the
                    // pressed look. The icon and tag change at once, without waiting for the
                    // server reply.
                    ask_item_like.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sibling views are found through the clicked view's parent, so
                            // both must share one direct parent in the row layout.
                            ImageView ask_item_like = (ImageView) ((View) v.getParent()).findViewById(R.id.ask_item_like);
                            TextView ask_item_like_text = (TextView) ((View) v.getParent()).findViewById(R.id.ask_item_like_text);
                            // A missing tag counts as not followed, so the click leads to
                            // dofollow.
                            if (ask_item_like_text.getTag() != null && (boolean) ask_item_like_text.getTag()) {
                                if (ask_item_like_text.getTag() != null && (boolean) ask_item_like_text.getTag()) {
                                    AskFragment.this.dounfollow(id);
                                    Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_normal).into(ask_item_like);
                                    ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorgray1));
                                    ask_item_like_text.setTag(false);
                                }
                            } else {
                                AskFragment.this.dofollow(id);
                                Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_pressed).into(ask_item_like);
                                ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorred1));
                                ask_item_like_text.setTag(true);
                            }
                        }
                    });
                    // Gives the label the same toggle as the icon, so tapping either one has the
                    // same effect.
                    ask_item_like_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView ask_item_like = (ImageView) ((View) v.getParent()).findViewById(R.id.ask_item_like);
                            TextView ask_item_like_text = (TextView) ((View) v.getParent()).findViewById(R.id.ask_item_like_text);
                            if (ask_item_like_text.getTag() != null && (boolean) ask_item_like_text.getTag() == true) {
                                if (ask_item_like_text.getTag() != null && (boolean) ask_item_like_text.getTag() == true) {
                                    AskFragment.this.dounfollow(id);
                                    Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_normal).into(ask_item_like);
                                    ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorgray1));
                                    ask_item_like_text.setTag(false);
                                }
                            } else {
                                AskFragment.this.dofollow(id);
                                Glide.with(AskFragment.this.getActivity()).load(R.drawable.ask_like_pressed).into(ask_item_like);
                                ask_item_like_text.setTextColor(AskFragment.this.getResources().getColor(R.color.colorred1));
                                ask_item_like_text.setTag(true);
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception while binding a row is shown as a long toast with its message
                    // instead of being thrown out of the adapter.
                    Toast.makeText(AskFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Requests one page of asks using Gson. When a token exists, the call also carries the token,
     * a signature made from the token and a timestamp, and the timestamp itself.
     */
    private void getAskList() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        AppService appService = retrofit.create(AppService.class);
        String timestamp = Md5Helper.getTimeStamp();
        // Unsigned request by page number only. It is replaced below whenever Global holds a
        // non-empty token.
        Call<AskEntity> call = appService.getAskList(String.valueOf(pageCurrent));
        if (!StringUtils.IsEmpty(Global.getToken())) {
            call = appService.getAskList(String.valueOf(pageCurrent), Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
        }
        call.enqueue(new Callback<AskEntity>() {
            @Override
            public void onResponse(Call<AskEntity> call, Response<AskEntity> response) {
                // The callback can arrive after the fragment is detached. A null activity means
                // the response is dropped.
                if (getActivity() == null) return;
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                    Toast.makeText(getActivity(), "获取问答列表出错", Toast.LENGTH_LONG).show();
                    return;
                }
                AskEntity entity = response.body();
                ArrayList<AskEntity.DataBean.ItemBean> newsSummaryList = (ArrayList<AskEntity.DataBean.ItemBean>) entity.getData().getItem();
                // A full page is taken to be 20 items. For example, 20 items leave isEnd false so
                // page 2 can be fetched later, while 7 items set isEnd true.
                if (newsSummaryList == null || newsSummaryList.size() < 20) isEnd = true;
                if (newsSummaryList != null && newsSummaryList.size() > 0) {
                    // Only page 1 replaces the list; later pages append. An empty page changes
                    // nothing.
                    if (pageCurrent == 1) totalList.clear();
                    totalList.addAll(newsSummaryList);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Call<AskEntity> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取问答列表出错", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the next page when scrolling comes to rest with the last row in view and isEnd still
     * false. pageCurrent is raised before the request is sent.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isAddMore && scrollState == SCROLL_STATE_IDLE && !isEnd) {
            pageCurrent++;
            getAskList();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, first row 15 plus 5 visible rows equals 20 total rows, so the value is
        // true. An empty list gives 0+0==0, which is also true.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }

    /**
     * Posts a follow request for the given id, signed like getAskList, but only after CheckLogin
     * succeeds.
     */
    private void dofollow(String current_askId) {
        if (CheckLogin()) {
            // The Scalars converter is registered before Gson, so Retrofit, which uses the first
            // converter that accepts a type, reads the Call<String> body as raw text.
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();
            AppService appService = retrofit.create(AppService.class);
            String timestamp = Md5Helper.getTimeStamp();
            Call<String> call = appService.postDoFollow(current_askId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() == null) return;
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Success is detected by a substring test for a code of 0. Any other body
                        // is treated as an error message.
                        if (!response.body().contains("{\"code\":0")) {
                            // Removes the fixed code-1000 prefix and the closing quote and brace.
                            // For example, {"code":1000,"msg":"abc"} becomes abc, which is then
                            // passed through getStrFromUniCode.
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(getActivity(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast.makeText(getActivity(), "关注成功!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null) return;
                    // String.valueOf turns a null message into the text "null" instead of passing
                    // null to the toast.
                    Toast.makeText(getActivity(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirrors dofollow but calls postDoDisFollow and uses the unfollow messages.
     */
    private void dounfollow(String current_askId) {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();
            AppService appService = retrofit.create(AppService.class);
            String timestamp = Md5Helper.getTimeStamp();
            Call<String> call = appService.postDoDisFollow(current_askId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() == null) return;
                    if (!response.isSuccessful()) {
                        Toast.makeText(getActivity(), "无法取消关注", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!response.body().contains("{\"code\":0")) {
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast.makeText(getActivity(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "取消关注成功!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Passes "from" = "askList" to Jumper.CheckLogin and returns its result. dofollow and
     * dounfollow send nothing when this returns false.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "askList");
        return Jumper.CheckLogin(getActivity(), bundle);
    }
}
