/*
 * Shows the signed-in user's reading history as a list of news rows fetched from a remote API, or
 * a sign-in prompt when there is no account or token. onCreate builds the adapter over totalList
 * before onCreateView attaches it to the ListView and starts the first fetch. getHisList replaces
 * the contents of totalList on success and turns the prompt panel into an empty-state panel when
 * the server returns no items. deleteChecked sends one delete request per checked row and drops
 * each row only when its own request succeeds. Each network callback returns early once the
 * fragment has no activity.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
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
import com.cyredex.jynews.entity.HisResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.LoginActivity;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HisFragment extends Fragment {
    /**
     * Created in onCreate through initData and attached in onCreateView; it reads totalList
     * directly, so changes to that list show only after notifyDataSetChanged.
     */
    public AbstractBaseAdapter<HisResult.DataBean.ItemBean> adapter;
    /**
     * Sent as a string with each history request; nothing in this class changes it from 1.
     */
    int page = 1;
    ListView lv;
    /**
     * Root view kept so the asynchronous history callback can find the empty-state views after
     * onCreateView has returned.
     */
    View currentFragment;
    /**
     * Panel shown instead of the list, both for the sign-in prompt and for the empty-history state
     * set in getHisList.
     */
    LinearLayout layout_unlogin;
    /**
     * Backing list for the adapter; ListView positions index straight into it for clicks and
     * deletions, since no header view is added here.
     */
    ArrayList<HisResult.DataBean.ItemBean> totalList ;
    ArrayList<HisResult.DataBean.ItemBean> itemList ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds both the list and the prompt panel; each branch below makes
        // exactly one of them visible.
        View v = inflater.inflate(R.layout.fragment_collect, container, false);
        lv = (ListView) v.findViewById(R.id.collect_listView);
        layout_unlogin=(LinearLayout) v.findViewById(R.id.layout_unlogin);
        //判断状态切换显示UI
        if(Global.getCurrentAccount()!=null&& !StringUtils.IsEmpty(Global.getToken())) {
            layout_unlogin.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            // The adapter already exists because onCreate, which calls initData, runs before
            // onCreateView in the fragment lifecycle.
            lv.setAdapter(adapter);
            // The fetch starts after the adapter is attached, so its notifyDataSetChanged call
            // refreshes this ListView.
            getHisList();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Navigation happens only in CHOICE_MODE_NONE; in a multiple-choice edit mode
                    // a tap toggles the row's check state instead of opening the item.
                    if (lv.getChoiceMode() == ListView.CHOICE_MODE_NONE) Jumper.wiseGoto(getActivity(),totalList.get(position));
                }
            });
        }else{
            lv.setVisibility(View.GONE);
            layout_unlogin.setVisibility(View.VISIBLE);
            ImageView acount_topic_image = (ImageView) v.findViewById(R.id.acount_topic_image);
            // Empty-history image for the signed-out state; getHisList loads a different drawable
            // into the same view when the server returns no items.
            Glide.with(getActivity()).load(R.drawable.collect_no_his).into(acount_topic_image);
            TextView account_topic_none=(TextView)v.findViewById(R.id.account_topic_none);
            account_topic_none.setText("暂无阅读历史");
            Button account_login=(Button) v.findViewById(R.id.account_login);
            //登录
            account_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    // Tells the login screen it was opened from here, via the "from" key set to
                    // "account".
                    bundle.putString("from","account");
                    Jumper.Goto(getActivity(), LoginActivity.class,bundle);
                    // The hosting activity is finished after starting the login screen, so it is
                    // no longer on the back stack.
                    getActivity().finish();
                }
            });
        }
        // Stored for getHisList, whose callback runs after this method has returned.
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Building the lists and adapter here, rather than in onCreateView, means they exist
        // before onCreateView attaches the adapter.
        initData();
    }

    private void initData() {
        totalList = new ArrayList<>();
        itemList = new ArrayList<>();
        // Five row layouts are passed in this order; the case numbers in bindData match it, since
        // case 0 reads views named lv1, case 1 lv2, case 2 lv4, case 3 lv7 and case 4 lv8.
        adapter = new AbstractBaseAdapter<HisResult.DataBean.ItemBean>(getActivity(), totalList,
                R.layout.news_content_layout1, R.layout.news_content_layout2,
                R.layout.news_content_layout4,R.layout.news_content_layout7,R.layout.news_content_layout8) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                // The item comes from totalList by the same position the ListView asked for, so
                // both always read the same list.
                HisResult.DataBean.ItemBean itemEntity = totalList.get(position);
                int type = getItemViewType(position);
                // Reapplied on every bind because rows are recycled between positions.
                holder.getConvertView().setBackgroundResource(R.drawable.collect_row_bg);

               //设置图片角标
                if(holder.findViewById(R.id.news_tag_topic)!=null) {
                    // The post type must be non-null, since equals is called on it here and again
                    // in each case below.
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }

                // The type comes from getItemViewType below, so it is always between 0 and 4.
                switch (type) {
                    //小图1
                    case 0:
                        // Only this case is wrapped; any exception while binding it shows its
                        // message in a long toast, and the remaining views of the row are left as
                        // they were.
                        try {
                            ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                            RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                            // The source avatar view is looked up and hidden in each case, and
                            // only when the layout contains it.
                            if(iv_srouce!=null) iv_srouce.setVisibility(View.GONE);
                            // Only the first image is used; it is loaded only when the image list
                            // is non-null and non-empty.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0)
                                Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                            //设置媒体TAG
                            ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv1_tag2);
                            // Media badge: "video" and "live" both show the video icon, "audio"
                            // shows the audio icon, and any other type hides the badge. Each case
                            // below repeats this rule for its own badge view.
                            if(itemEntity.getPost_type().equals("video")){
                                //视频
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }else if(itemEntity.getPost_type().equals("audio")){
                                //音频
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                            }else if(itemEntity.getPost_type().equals("live")){
                                //直播
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }else{
                                //普通
                                tagMedia.setVisibility(View.GONE);
                            }
                            tv_title.setText(itemEntity.getPost_title());
                            // The post id is stored as the title view's tag, and each case below
                            // does the same.
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                            String source="";
                            if(itemEntity.getPost_source()!=null){
                                // Sources longer than five characters are cut to their first five
                                // plus "..": a seven-letter "Reuters" becomes "Reute..", while a
                                // five-letter "Xinhu" is kept whole.
                                source=source+(itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0,5)+"..":itemEntity.getPost_source());
                            }
                            // Metadata line: the shortened source, the relative update time, the
                            // hit count with 浏览, then the comment count with its string resource
                            // suffix, each joined by three spaces.
                            tv_source.setText(source+"   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            // An istop of "0" hides the pinned tag and "1" shows it; any other
                            // value leaves the visibility from a recycled row unchanged.
                            if(itemEntity.getIstop().equals("0")) txt_tag.setVisibility(View.GONE);
                            if(itemEntity.getIstop().equals("1")) txt_tag.setVisibility(View.VISIBLE);
                            // A non-empty duration is written into the time view; an empty one
                            // hides that view.
                            if(!StringUtils.IsEmpty(itemEntity.getDuration())){
                                TextView text_duration=(TextView) holder.findViewById(R.id.text_vv1_time);
                                text_duration.setText(itemEntity.getDuration());
                            }else{
                                holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);
                            }
                        }catch(Exception ex){
                            Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                        }

                        break;
                    //多图列表2
                    case 1:
                        // Same badge, avatar and metadata rules as case 0, but without the try
                        // block, so an exception here propagates out of bindData.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if(iv_srouce!=null) iv_srouce.setVisibility(View.GONE);

                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv2_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView iv1 = (ImageView) holder.findViewById(R.id.news_lv2_iv1);
                        ImageView iv2 = (ImageView) holder.findViewById(R.id.news_lv2_iv2);
                        ImageView iv3 = (ImageView) holder.findViewById(R.id.news_lv2_iv3);
                        // Images 0, 1 and 2 are read unconditionally, so a multi_photo item must
                        // carry at least three images.
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv2_source);
                        tv_source.setText((itemEntity.getPost_source()==null?"":itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0,5)+"..":itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                        //设置媒体TAG
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv2_tag2);
                        if(itemEntity.getPost_type().equals("video")){
                            //视频
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        }else if(itemEntity.getPost_type().equals("audio")){
                            //音频
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                        }else if(itemEntity.getPost_type().equals("live")){
                            //直播
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        }else{
                            //普通
                            tagMedia.setVisibility(View.GONE);
                        }

                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        // Here only "0" is handled, hiding the tag; other values keep the tag's
                        // current visibility.
                        if(itemEntity.getIstop().equals("0")) txt_tag.setVisibility(View.GONE);
                        break;
                    //直播（时光轴）4
                    case 2:
                        RoundedImageView iv_srouce1 = (RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if(iv_srouce1!=null) iv_srouce1.setVisibility(View.GONE);
                        TextView tv_title1 = (TextView) holder.findViewById(R.id.news_lv4_title);
                        tv_title1.setText(itemEntity.getPost_title());
                        tv_title1.setTag(itemEntity.getPost_id());
                        ImageView tagMedia1 = (ImageView) holder.findViewById(R.id.news_lv4_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            //视频
                            tagMedia1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia1);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            //音频
                            tagMedia1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia1);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            //直播
                            tagMedia1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia1);
                        } else {
                            //普通
                            tagMedia1.setVisibility(View.GONE);
                        }

                        TextView tv_source1 = (TextView) holder.findViewById(R.id.news_lv4_source);
                        tv_source1.setText((itemEntity.getPost_source()==null?"":itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0,5)+"..":itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                        //设置置顶
                        TextView txt_tag1 = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) txt_tag1.setVisibility(View.GONE);

                        // This layout embeds a video player set up with the post's video URL, the
                        // normal screen layout and an empty title.
                        JCVideoPlayerStandard videoView =(JCVideoPlayerStandard)holder.findViewById(R.id.layout4_videoView);
                        videoView.setUp(itemEntity.getPost_video(),JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL,"");
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The first post image becomes the player's thumbnail; it is loaded
                        // through the adapter's own context rather than getActivity(), and the
                        // item must have at least one image.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                        // Same duration rule as case 0, applied to this layout's time view.
                        if(!StringUtils.IsEmpty(itemEntity.getDuration())){
                            TextView text_duration=(TextView) holder.findViewById(R.id.text_vv4_time);
                            text_duration.setText(itemEntity.getDuration());
                        }else{
                            holder.findViewById(R.id.text_vv4_time).setVisibility(View.GONE);
                        }
                        break;
                    //单标题类型7
                    case 3:
                        // Title-only layout: no image is loaded; only the title, media badge,
                        // metadata line and pinned tag are set.
                        RoundedImageView iv_srouce2 = (RoundedImageView) holder.findViewById(R.id.iv_vv7_source);
                        if(iv_srouce2!=null) iv_srouce2.setVisibility(View.GONE);

                        TextView tv_title2 = (TextView) holder.findViewById(R.id.news_lv7_title);
                        tv_title2.setText(itemEntity.getPost_title());
                        tv_title2.setTag(itemEntity.getPost_id());

                        ImageView tagMedia2 = (ImageView) holder.findViewById(R.id.news_lv7_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            //视频
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia2);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            //音频
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia2);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            //直播
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia2);
                        } else {
                            //普通
                            tagMedia2.setVisibility(View.GONE);
                        }

                        TextView tv_source2 = (TextView) holder.findViewById(R.id.news_lv7_source);
                        tv_source2.setText((itemEntity.getPost_source()==null?"":itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0,5)+"..":itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                        //设置置顶
                        TextView txt_tag2 = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) txt_tag2.setVisibility(View.GONE);
                        break;
                    //大图类型8
                    case 4:
                        // Unlike the other cases, each view lookup here is null-checked before
                        // use, so a layout missing a view is skipped rather than failing.
                        RoundedImageView iv_srouce3 = (RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if(iv_srouce3!=null) iv_srouce3.setVisibility(View.GONE);
                        ImageView iv_thumb = (ImageView) holder.findViewById(R.id.news_lv8_iv_thumb);
                        // The thumbnail loads only when the view exists and the item has at least
                        // one image.
                        if(iv_thumb!=null&&itemEntity.getPost_images()!=null&&itemEntity.getPost_images().size()>0) {
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv_thumb);
                        }

                        TextView tv_title3 = (TextView) holder.findViewById(R.id.news_lv8_title);
                        if(tv_title3!=null&&itemEntity.getPost_title()!=null) {
                            tv_title3.setText(itemEntity.getPost_title());
                            tv_title3.setTag(itemEntity.getPost_id());
                        }
                         TextView tv_source3 = (TextView) holder.findViewById(R.id.news_lv8_source);
                        if(tv_source3!=null){
                          // With an empty source the metadata line starts directly with the update
                          // time, with no leading separator.
                          if(!StringUtils.IsEmpty(itemEntity.getPost_source())){
                            tv_source3.setText((itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0,5)+"..":itemEntity.getPost_source())+ "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                            }else{
                             tv_source3.setText( TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" +"   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                         }
                        }
                       //设置置顶
                       TextView txt_tag3 = (TextView) holder.findViewById(R.id.news_lv8_tag);
                       // The tag view is null-checked before istop is compared with "0".
                       if (txt_tag3!=null&&itemEntity.getIstop().equals("0")) txt_tag3.setVisibility(View.GONE);

                        // The media badge view is not null-checked, unlike the views above it in
                        // this case.
                        ImageView tagMedia3 = (ImageView) holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            //视频
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia3);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            //音频
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia3);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            //直播
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia3);
                        } else {
                            //普通
                            tagMedia3.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                int tmpType=0;
                switch (totalList.get(position).getPost_display()) {
                    case "small_photo": tmpType=0; break;
                    case "multi_photo": tmpType=1; break;
                    case "live": tmpType=2; break;
                    case "text": tmpType=3; break;
                    case "big_photo": tmpType=4; break;
                }
                return tmpType;
            }
        };
    }


    /** Deletes the rows checked in edit mode (user/delhistory). */
    public void deleteChecked() {
        // Builds its own Retrofit client with the same base URL and Gson converter as getHisList.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://news-api.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        AccountService accountService = retrofit.create(AccountService.class);
        // ListView returns null from this call when its choice mode is CHOICE_MODE_NONE, so it
        // should be called only while a multiple-choice mode is active. The array can also hold
        // entries whose value is false, which the loop skips.
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (!checked.valueAt(i)) continue;
            // The item is resolved now and captured, so the callback removes it by object, not by
            // index; responses can arrive in any order, and each removal shifts later indices.
            final HisResult.DataBean.ItemBean item = totalList.get(checked.keyAt(i));
            // Each request gets a fresh timestamp and a signature computed from the token and that
            // timestamp.
            String timestamp = Md5Helper.getTimeStamp();
            String token = Global.getToken();
            accountService.postDeleteHis(item.getPost_id(), token, Md5Helper.getSignedString(token, timestamp), timestamp).enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    if (getActivity() == null) return;
                    // A row is removed only when the HTTP call succeeds and the body's code is 0;
                    // any other outcome shows an error toast and keeps the row.
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        totalList.remove(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "删除历史记录出错", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "删除历史记录出错:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Choices are cleared right after the requests are queued, before any response arrives;
        // the items were already captured above, so later callbacks do not depend on the checked
        // positions.
        lv.clearChoices();
    }

    private void getHisList(){
        //创建retrofit对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news-api.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())//设置Json转换器
                .build();

        //创建访问API的请求
        AccountService accountService = retrofit.create(AccountService.class);
        // The request carries the page number, the token, a signature of the token and timestamp,
        // and the timestamp itself.
        String timestamp=  Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<HisResult> call =  accountService.getHisList(String.valueOf(page),token, Md5Helper.getSignedString(token, timestamp),timestamp);
        call.enqueue(new Callback<HisResult>() {
            @Override
            public void onResponse(Call<HisResult> call, Response<HisResult> response) {
                // The response can arrive after the fragment is detached; without this check
                // getActivity() would be null in the toast and Glide calls below.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(),"获取历史记录列表出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                HisResult result=response.body();
                // A code of 0 means success; any other code passes the server message to
                // Jumper.checkLostToken and leaves the list unchanged.
                if(result.getCode()==0){
                    // When data is present its item list must be non-null, since size() is called
                    // on it here.
                    if(result.getData()!=null&&result.getData().getItem().size()>0){
                        // Contents are replaced rather than appended, so a repeated fetch of the
                        // same page does not duplicate rows.
                        totalList.clear();
                        totalList.addAll(result.getData().getItem());
                        adapter.notifyDataSetChanged();
                    }else{
                        // An empty result reuses the sign-in panel as an empty-history panel: it
                        // shows a different image, hides the login button and clears any rows
                        // shown earlier.
                        lv.setVisibility(View.GONE);
                        layout_unlogin.setVisibility(View.VISIBLE);
                        // Lookups go through the stored root view because this callback runs after
                        // onCreateView has returned.
                        ImageView acount_topic_image = (ImageView) currentFragment.findViewById(R.id.acount_topic_image);
                        Glide.with(getActivity()).load(R.drawable.account_unlogin_his).into(acount_topic_image);
                        TextView account_topic_none=(TextView)currentFragment.findViewById(R.id.account_topic_none);
                        account_topic_none.setText("暂无阅读历史");
                        Button account_login =(Button)currentFragment.findViewById(R.id.account_login);
                        account_login.setVisibility(View.GONE);
                        totalList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Jumper.checkLostToken( result.getMsg(),getActivity());
                }
            }

            @Override
            public void onFailure(Call<HisResult> call, Throwable t) {
                if (getActivity() == null) return;
                // A network failure only shows the error message; the list keeps whatever it
                // showed before.
                Toast.makeText(getActivity(),"获取历史记录列表出错:"+t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
