/*
 * Shows one account's profile header and its list of posts, and lets a logged-in user follow or
 * unfollow that account. onCreate builds the adapter, reads the profile fields and mode flags from
 * the launching intent's extras, then starts an asynchronous fetch of the post list keyed by the
 * objectId extra. The fetch callback refills totalList in place, the same list object the adapter
 * renders, and then notifies the adapter. The follow button sends a follow or unfollow request
 * according to isFollowed, and each reply handler rewrites isFollowed together with the button's
 * text and colours. In myFollow mode the button is hidden, row clicks open FaBiaoActivity for
 * result 999, and returning from it fetches the list again.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.FollowNewsListResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.FollowService;
import com.cyredex.jynews.service.PlayerService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MpInfoActivity extends AppCompatActivity {
    /**
     * Alias of the activity itself, so anonymous listeners, adapter code and Retrofit callbacks
     * can pass it as a Context or Activity without writing MpInfoActivity.this.
     */
    Activity context = this;
    /**
     * Account id read from the objectId extra. It keys the list fetch and both follow requests, so
     * it has to be assigned before getMyFollowNewsList or either follow method runs.
     */
    String mpId;
    /**
     * Decides what the next button tap sends: true sends an unfollow, false sends a follow. It
     * starts true, so the screen treats the account as already followed unless the isTuijian extra
     * turns it off. Only onCreate and the reply handlers change it.
     */
    boolean isFollowed=true;
    ListView mpListView;
    /**
     * Rows the adapter renders. initData hands this exact list object to the adapter, so it is
     * refilled with clear and addAll rather than replaced; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<FollowNewsListResult.DataBean> totalList;
    /**
     * Holds the latest fetched rows before they are copied into totalList. It is cleared and
     * refilled on every successful fetch.
     */
    private List<FollowNewsListResult.DataBean> itemList;
    /**
     * Created in initData. It must exist before setAdapter and before any fetch callback calls
     * notifyDataSetChanged on it.
     */
    public AbstractBaseAdapter<FollowNewsListResult.DataBean> adapter;
    /**
     * From the isTuijian extra. When true, the button starts in the unfollowed state, so the first
     * tap sends a follow.
     */
    boolean isTuijian=false;
    /**
     * From the myFollow extra. When true, the follow button is hidden and row clicks open
     * FaBiaoActivity instead of going through Jumper.
     */
    boolean isMyFollow=false;
    Button buttonFollow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp_info);

        // The toolbar is an ImageView used as a back control. Tapping it finishes this activity.
        ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initData has to run before setAdapter below, because it is what creates adapter. With
        // the two calls swapped, the list view would be given null and would never show the
        // fetched rows.
        initData();
        mpListView = (ListView) findViewById(R.id.listView_mpNewsList);

        // Attached while totalList is still empty. Rows appear only after the fetch callback fills
        // the list and calls notifyDataSetChanged.
        mpListView.setAdapter(adapter);

        // The clicked position indexes totalList, the same list the adapter draws from. The row
        // that was tapped is therefore the row whose post is opened.
        mpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                if(isMyFollow){
                    // Opens the post in FaBiaoActivity with request code 999. onActivityResult
                    // matches that code and reloads the list when the screen returns, whatever
                    // result it reports.
                    Intent intent = new Intent(MpInfoActivity.this, FaBiaoActivity.class);
                    intent.putExtra("myFollow",true);
                    intent.putExtra("id",totalList.get(position).getPost_id());
                    startActivityForResult(intent,999);
                }
                else
                    Jumper.wiseGoto(context,totalList.get(position).getJump_type(),
                            totalList.get(position).getPost_id(),
                            totalList.get(position).getTarget(),
                            totalList.get(position).getPost_video());
            }

        });



        // getExtras returns null when the intent carries no extras, so this screen has to be
        // started with at least the objectId extra. Boolean extras that are absent read as false,
        // which gives the default mode: followed, with a visible button.
        Bundle bundle = getIntent().getExtras();
        mpId = bundle.getString("objectId");
        isTuijian = bundle.getBoolean("isTuijian");
        isMyFollow = bundle.getBoolean("myFollow");

        TextView mp_fans_count = (TextView) findViewById(R.id.mp_fans_count);
        // The fans count is shown exactly as the caller passed it. A missing extra gives setText a
        // null.
        mp_fans_count.setText(bundle.getString("mpFcount"));

        TextView mp_intro = (TextView) findViewById(R.id.mp_intro);

        TextView mp_myfollow_name= (TextView) findViewById(R.id.mp_name);
        mp_myfollow_name.setText(bundle.getString("mpName"));
        // When StringUtils.IsEmpty reports the intro blank, an empty string is shown instead of
        // the extra's value.
        mp_intro.setText(StringUtils.IsEmpty(bundle.getString("mpIntro"))?"":bundle.getString("mpIntro"));
        RoundedImageView mp_myfollow_image = (RoundedImageView) findViewById(R.id.mp_avatar);

        // Glide loads the avatar URL from the extras asynchronously and fills the rounded view
        // when the image arrives.
        Glide.with(context).load(bundle.getString("mpAvatar")).into(mp_myfollow_image);
        mp_myfollow_image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // The fetch starts only after mpId has been read above, because the request is keyed by
        // it. The reply arrives later on the callback, so the list starts empty.
        getMyFollowNewsList();

        buttonFollow = (Button) findViewById(R.id.button_follow_mp);
        // The layout supplies the followed look, which matches isFollowed starting true. Only the
        // isTuijian path switches the button to the unfollowed text, background and white text
        // colour.
        if(isTuijian) {
            isFollowed=false;
            buttonFollow.setText("关注");
            buttonFollow.setBackground(
                    getResources().getDrawable(R.drawable.background_mp_unfollow));
            buttonFollow.setTextColor(getResources().getColor(R.color.white));
        }

        if(isMyFollow){
            // INVISIBLE keeps the button's space in the layout, unlike GONE, so the header does
            // not shift in myFollow mode.
            buttonFollow.setVisibility(View.INVISIBLE );
        }

        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a current account, no request is sent and only a login prompt appears.
                if(Global.getCurrentAccount()==null){
                    ToastUtils.show(MpInfoActivity.this,"请先登陆");

                }
                else {

                    // The request depends on isFollowed, which changes only when a reply arrives.
                    // Tapping again before that reply sends the same request a second time.
                    if (isFollowed) {
                        DoDisFollow();
                    } else {
                        DoFollow();
                    }
                }
            }
        });
    }

    /**
     * Sends a follow request for mpId and, depending on the reply, moves the button to the
     * followed state. Each call builds its own Retrofit instance with the same base address and
     * converters.
     */
    private void DoFollow(){
        // Retrofit asks converters in the order they were added. The scalars converter only
        // handles String and primitive bodies, so SignResult falls through to the Gson converter.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FollowService followService = retrofit.create(FollowService.class);
        String token = Global.getToken();
        // One timestamp is used both inside the signature and as its own parameter. The token and
        // the time in the request therefore match what was signed; reading the time twice could
        // give two different values.
        String timestamp = Md5Helper.getTimeStamp();
        Call<SignResult> call = followService.postDoFollowItem(mpId, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, which is why the handlers can change views directly.
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                // isSuccessful covers only HTTP 2xx statuses. Any other status shows the generic
                // failure toast and leaves isFollowed and the button unchanged.
                if (response.isSuccessful()) {
                    SignResult result = response.body();
                    // Code 0 is a completed follow: the state and button flip to followed, and a
                    // fixed success toast appears.
                    if (result.getCode() == 0) {
                        isFollowed = true;
                        buttonFollow.setText("已关注");
                        buttonFollow.setBackground(
                                getResources().getDrawable(R.drawable.background_mp_follow));
                        buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
                        Toast.makeText(MpInfoActivity.this.context, "关注最江阴号成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Code 1000 also puts the screen into the followed state, but the server's
                        // message is shown instead of the fixed toast. Any other nonzero code
                        // shows only the server's message and changes nothing, so a code of 5, for
                        // example, leaves the button as it was.
                        if(result.getCode() == 1000){
                            isFollowed = true;
                            buttonFollow.setText("已关注");
                            buttonFollow.setBackground(
                                    getResources().getDrawable(R.drawable.background_mp_follow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
                        }
                        Toast.makeText(MpInfoActivity.this.context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MpInfoActivity.this.context, "关注最江阴号失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null to makeText.
                Toast.makeText(MpInfoActivity.this.context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirror of DoFollow that sends the unfollow request for mpId. A code 0 or 1000 reply moves
     * the button back to the unfollowed text, background and white text colour and sets isFollowed
     * to false.
     */
    private void DoDisFollow(){

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FollowService followService = retrofit.create(FollowService.class);
        String token = Global.getToken();
        // As in DoFollow, one timestamp is shared by the signature and the timestamp parameter, so
        // the two always agree.
        String timestamp = Md5Helper.getTimeStamp();
        Call<SignResult> call = followService.postDoDisFollowItem(mpId, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                if (response.isSuccessful()) {
                    SignResult result = response.body();
                    // Code 0 flips the screen to unfollowed and shows the fixed success toast.
                    // Code 1000 flips it the same way but shows the server's message; other codes
                    // only show the message.
                    if (result.getCode() == 0) {
                        isFollowed = false;
                        buttonFollow.setText("关注");
                        buttonFollow.setBackground(
                                getResources().getDrawable(R.drawable.background_mp_unfollow));
                        buttonFollow.setTextColor(getResources().getColor(R.color.white));
                        Toast.makeText(MpInfoActivity.this.context, "取消关注最江阴号成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if(result.getCode() == 1000){
                            isFollowed = false;
                            buttonFollow.setText("关注");
                            buttonFollow.setBackground(
                                    getResources().getDrawable(R.drawable.background_mp_unfollow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.white));
                        }
                        Toast.makeText(MpInfoActivity.this.context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status shows the fixed failure toast and leaves the follow state
                    // as it was.
                    Toast.makeText(MpInfoActivity.this.context, "取消关注最江阴号失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                Toast.makeText(MpInfoActivity.this.context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates both lists and the adapter over totalList. It must run before the list view is given
     * the adapter and before any fetch reply arrives, since the reply writes into these lists.
     */
    private void initData() {

        totalList = new ArrayList<>();
        itemList = new ArrayList<>();

        // The adapter is given the list object itself, so later in-place changes to totalList
        // become visible after notifyDataSetChanged. The case labels in bindData pair view types 0
        // to 5 with these six layouts in the order listed: layout1, layout2, layout4, layout7,
        // layout8 and layout9.
        adapter = new AbstractBaseAdapter<FollowNewsListResult.DataBean>(context,totalList,
                R.layout.news_content_layout1,
                R.layout.news_content_layout2,
                R.layout.news_content_layout4,
                R.layout.news_content_layout7,
                R.layout.news_content_layout8,
                R.layout.news_content_layout9){
            @Override
            public void bindData(final int position, final AbstractBaseAdapter.ViewHolder holder) {
                // The row data and the branch below both come from the same position in totalList.
                // getItemViewType and bindData must keep reading the same list, or a row could be
                // bound with another row's layout.
                final FollowNewsListResult.DataBean itemEntity = totalList.get(position);

                // The switch below uses this index to choose which view ids to look up, so each
                // case only touches ids from its own layout.
                int type = getItemViewType(position);

                //加载话题tag
                if (holder.findViewById(R.id.news_tag_topic)!=null){
                    if(itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }


                switch (type) {
                    case  0://type1
                        // Only this branch is wrapped, so any exception while binding a type 0 row
                        // is shown as a long toast instead of propagating. The other branches have
                        // no such guard.
                        try {
                            RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);

                            // A null or empty avatar URL hides the avatar view. Any other value
                            // makes it visible and loads the image, so a reused row does not keep
                            // a hidden avatar.
                            if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {

                                iv_srouce.setVisibility(View.GONE);
                            } else { iv_srouce.setVisibility(View.VISIBLE);
                                Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce); }

                            ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                            // The thumbnail loads only when at least one image exists, which keeps
                            // get(0) from failing on an empty image list.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            }
                            TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                            tv_title.setText(itemEntity.getPost_title());
                            // The post id is stored as the title view's tag, so code holding only
                            // the view can read which post it shows.
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);

                            String source = "";
                            if(itemEntity.getPost_mpname()!=null){
                                // Names longer than five characters are cut to their first five
                                // plus "..". For example "ABCDEFG" becomes "ABCDE..", while
                                // "ABCDE" stays unchanged.
                                source+=itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname();}

                            if(source!="")
                                source+="  ";

                            // Builds the source line as name, update time, hit count with the
                            // views label, and comment count with the comment string resource.
                            // When there is no name, the line starts directly with the time.
                            tv_source.setText(source+ TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  " + itemEntity.getPost_hits() + "浏览  " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            // An istop value of "0" hides the top tag, and "1" shows it. Any other
                            // value leaves the tag's visibility as it was.
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            if (itemEntity.getIstop().equals("1")) {
                                txt_tag.setVisibility(View.VISIBLE);
                            }

                            ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv1_tag2);

                            // Video and live posts both get the video icon, audio posts get the
                            // audio icon, and every other post type hides the media tag.
                            if (itemEntity.getPost_type().equals("video")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("audio")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("live")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            } else {
                                tagMedia.setVisibility(View.GONE);
                            }
                            // The time field of this layout is always hidden, because the time is
                            // already part of the source line.
                            holder.findViewById(R.id.text_vv1_time).setVisibility(android.view.View.GONE);

                        }catch (Exception ex){
                            Toast.makeText(context,ex.getMessage(),Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                    {//type2

                        // The three-image layout repeats the avatar, title and media-tag rules of
                        // type 0, without a try block around them.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {

                            iv_srouce.setVisibility(View.GONE);
                        }
                        else {
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce);
                           }

                        TextView tv_title0 = (TextView) holder.findViewById(R.id.news_lv2_title);
                        tv_title0.setText(itemEntity.getPost_title());
                        tv_title0.setTag(itemEntity.getPost_id());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv2_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        ImageView iv1 = (ImageView) holder.findViewById(R.id.news_lv2_iv1);
                        ImageView iv2 = (ImageView) holder.findViewById(R.id.news_lv2_iv2);
                        ImageView iv3 = (ImageView) holder.findViewById(R.id.news_lv2_iv3);
                        // These three loads read images 0, 1 and 2 directly, so this layout needs
                        // at least three entries in getPost_images. With fewer, get throws an
                        // exception, and nothing in this branch catches it.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                        Glide.with(context).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                        Glide.with(context).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv2_source);
                        // With a non-empty name, the line begins with the truncated name followed
                        // by three spaces; otherwise it begins with the update time. The rest of
                        // the line is the same in both cases.
                        if(!StringUtils.IsEmpty(itemEntity.getPost_mpname())) {
                            tv_source.setText(
                            (itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname())+"   "+
                                    TimeUtils.getUpdateTime(itemEntity.getPost_date()) +
                                    "   " +
                                    itemEntity.getPost_hits() +
                                    "浏览   " +
                                    itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                        }
                        else{
                            tv_source.setText(
                                    TimeUtils.getUpdateTime(itemEntity.getPost_date()) +
                                            "   " +
                                            itemEntity.getPost_hits() +
                                            "浏览   " +
                                            itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                        }



                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        // Here an istop value of "0" hides the top tag, and the tag's visibility
                        // is not set in any other case.
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case  2://type4
                    {
                        // The live layout binds its avatar, title, media tag and source line by
                        // the same rules as the other branches, then adds a video player.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {

                            iv_srouce.setVisibility(View.GONE);
                        }
                        else{iv_srouce.setVisibility(View.VISIBLE);
                           Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce);}

                        TextView tv_title0 = (TextView) holder.findViewById(R.id.news_lv4_title);
                        tv_title0.setText(itemEntity.getPost_title());
                        tv_title0.setTag(itemEntity.getPost_id());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv4_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);

                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);

                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);

                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv4_source);
                        if(!StringUtils.IsEmpty(itemEntity.getPost_mpname())) {
                            tv_source.setText( (itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname())+"   "+
                                    TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                        }
                        else{
                            tv_source.setText(
                                    TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));

                         }



                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }


                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) holder.findViewById(R.id.layout4_videoView);
                        // The player is given the post's video address directly, with the normal
                        // screen layout and an empty title.
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");

                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if(itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            // The first post image, when present, goes into the player's own
                            // thumbImageView as the cover shown before playback starts.
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                        }

                        // The time field of the live layout is hidden in every case.
                        holder.findViewById(R.id.text_vv4_time).setVisibility(android.view.View.GONE);
                    }
                    break;
                    case  3://type7 文章帖
                    {
                        // Type 3, the text-post layout, sets the avatar, title, media tag, source
                        // line and top tag, but has no images.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv7_source);

                        if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {

                            iv_srouce.setVisibility(View.GONE);
                        }
                        else{
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce);}


                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv7_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv7_tag2);

                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);

                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);

                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);

                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv7_source);
                        if(!StringUtils.IsEmpty(itemEntity.getPost_mpname())) {
                            tv_source.setText( (itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname())+"   "+
                                    TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                        }
                        else{
                            tv_source.setText( TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));

                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }

                    }
                    break;
                    case  4://type8
                    {
                        // Type 4, the big-photo layout, guards its thumbnail, source and tag views
                        // with null checks, so they are treated as optional in layout8. The
                        // avatar, title and media-tag views are still assumed to exist.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {
                            iv_srouce.setVisibility(View.GONE);
                        }
                        else{iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce);}

                        ImageView iv = (ImageView) holder.findViewById(R.id.news_lv8_iv_thumb);
                        // The thumbnail loads only when the view exists and the post has at least
                        // one image.
                        if(iv!=null&&itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                        }
                        TextView tv_title0 = (TextView) holder.findViewById(R.id.news_lv8_title);
                        tv_title0.setText(itemEntity.getPost_title());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        // The tag is set after the media icon here rather than right after the
                        // title, with the same effect as the other branches.
                        tv_title0.setTag(itemEntity.getPost_id());

                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv8_source);
                        if(tv_source!=null){
                            if(!StringUtils.IsEmpty(itemEntity.getPost_mpname())) {
                                tv_source.setText((itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname())+"   "+
                                        TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));
                            }
                            else{
                                tv_source.setText(
                                        TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + context.getResources().getString(R.string.news_item_comment));

                            }
                        }


                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv8_tag);
                        // The null check comes first, so getIstop is read only when the tag view
                        // exists.
                        if (txt_tag!=null&&itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case  5://type9
                    {
                        // Type 5, the video layout, binds the same avatar rule, then wires its
                        // text views, player and share button.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv9_source);

                        if(itemEntity.getPost_mpavatar()==null||itemEntity.getPost_mpavatar().equals("")) {

                            iv_srouce.setVisibility(View.GONE);
                        }
                        else{iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_mpavatar()).into(iv_srouce);}


                        ImageView iv_share = (ImageView) holder.findViewById(R.id.iv_vv9_share);
                        TextView text_source = (TextView) holder.findViewById(R.id.text_vv9_sourcename);
                        TextView text_seetime = (TextView) holder.findViewById(R.id.tv_vv9_seetimes);
                        TextView text_comments = (TextView) holder.findViewById(R.id.tv_vv9_commentno);
                        TextView text_time = (TextView) holder.findViewById(R.id.text_vv9_time);

                        // The play-count, comment-count and time views each open the post through
                        // Jumper.wiseGoto with the same arguments as a normal row click. The final
                        // itemEntity is captured, so each listener stays tied to the row it was
                        // bound with.
                        text_seetime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(context,itemEntity.getJump_type(),
                                        itemEntity.getPost_id(),
                                        itemEntity.getTarget(),
                                        itemEntity.getPost_video());
                            }
                        });
                        text_comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(context,itemEntity.getJump_type(),
                                        itemEntity.getPost_id(),
                                        itemEntity.getTarget(),
                                        itemEntity.getPost_video());
                            }
                        });
                         text_time.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 Jumper.wiseGoto(context,itemEntity.getJump_type(),
                                         itemEntity.getPost_id(),
                                         itemEntity.getTarget(),
                                         itemEntity.getPost_video());
                             }
                         });
                        // Shows the hit count followed by the play-count label.
                        text_seetime.setText( itemEntity.getPost_hits()+"次" + "播放");
                        text_comments.setText(itemEntity.getComment_count());
                        if (itemEntity.getPost_mpname() != null) {
                            // Names longer than five characters get the same five-plus-".."
                            // truncation used in the other branches. A null name leaves the view's
                            // text untouched.
                            text_source.setText(itemEntity.getPost_mpname().length()>5?itemEntity.getPost_mpname().substring(0,5)+"..":itemEntity.getPost_mpname());
                        }
                        holder.findViewById(R.id.text_vv9_time).setVisibility(android.view.View.GONE);

                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) holder.findViewById(R.id.layout9_videoView);
                        // A blank video address is replaced, on the row object itself, with
                        // "video_jynews:" followed by the post id. The change stays in totalList,
                        // so later binds and the click handlers above also see the substituted
                        // value.
                        if(StringUtils.IsEmpty(itemEntity.getPost_video())){
                            itemEntity.setPost_video("video_jynews:"+itemEntity.getPost_id());
                        }
                        // A null title is replaced with an empty string on the row object before
                        // it is handed to the player.
                        if(itemEntity.getPost_title()==null){
                            itemEntity.setPost_title("");
                        }
                        // Unlike type 2, this setup passes a new PlayerService together with the
                        // video address and the title.
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL,new PlayerService(), itemEntity.getPost_title());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv9_tag2);
                        // This layout always shows the video icon, without checking the post type.
                        tagMedia.setVisibility(View.VISIBLE);
                        Glide.with(context).load(R.drawable.news_video).into(tagMedia);

                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if(itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                        }

                        holder.findViewById(R.id.text_vv9_time).setVisibility(android.view.View.GONE);

                        // The share click is wired only when the title, post id and at least one
                        // image are all present. The share link is built from the post id, and the
                        // first image is used as the share picture.
                        if(!StringUtils.IsEmpty(itemEntity.getPost_title()) &&
                                !StringUtils.IsEmpty(itemEntity.getPost_id())&&
                                itemEntity.getPost_images() != null &&
                                itemEntity.getPost_images().size() > 0){
                            // The values are copied into final locals so the click listener
                            // captures the values from bind time rather than reading the row again
                            // when tapped.
                            final String title = itemEntity.getPost_title().toString();
                            final String url = "https://portal.news.example/index.php/portal/news/index/id/" +itemEntity.getPost_id().toString();
                            final String imagPath = itemEntity.getPost_images().get(0).getUrl();
                            final Activity activity =context;
                            iv_share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Jumper.showShare(activity, title, url, imagPath);
                                }
                            });
                        }
                    }
                    break;
                }
            }


            @Override
            public int getItemViewType(int position) {
                //根据数据来判断数据的类型
                FollowNewsListResult.DataBean entity = totalList.get(position);
                // Any post_display value not listed falls back to 0, the small-photo layout, so
                // unknown kinds still render.
                int tmpType = 0;
                // Maps the display kind to an index: small_photo and multi_photo both give 0, live
                // gives 2, text gives 3, big_photo gives 4 and video gives 5. For example, a
                // multi_photo post uses the same single-thumbnail layout as small_photo.
                switch (entity.getPost_display() ){
                    case "small_photo":
                        tmpType = 0;
                        break;
                    case "multi_photo":
                        tmpType =0;
                        break;
                    case "big_photo":
                        tmpType =4;
                        break;
                    case "live":
                        tmpType =2;
                        break;
                    case "text":
                        tmpType =3;
                        break;
                    case "video":
                        tmpType =5;
                        break;
                }
                return tmpType;

            }
        };
    }


    /**
     * Fetches the post list for mpId and, on a code 0 reply, replaces the adapter's rows. onCreate
     * calls it after reading mpId, and onActivityResult calls it again after request 999.
     */
    public void getMyFollowNewsList() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FollowService followService = retrofit.create(FollowService.class);
        Md5Helper.getTimeStamp();
        Global.getToken();

        // Only mpId is sent with this request; no token or signature is attached.
        Call<FollowNewsListResult> call = followService.getFollowNewsList(mpId);
        call.enqueue(new Callback<FollowNewsListResult>() {
            @Override
            public void onResponse(Call<FollowNewsListResult> call, Response<FollowNewsListResult> response) {
                if (response.isSuccessful()) {
                    FollowNewsListResult result = response.body();
                    // A nonzero code keeps the current rows and shows the server's message.
                    if (result.getCode() == 0) {
                        FollowNewsListResult entity = response.body();
                        // The cast expects getData to return an ArrayList. That is what Gson
                        // builds by default for a field declared as a List.
                        ArrayList<FollowNewsListResult.DataBean> newsSummaryList = (ArrayList<FollowNewsListResult.DataBean>) entity.getData();
                        // A null data field leaves the current rows as they are. An empty list
                        // clears them.
                        if (newsSummaryList != null) {

                            // Both lists are refilled in place, and notifyDataSetChanged follows
                            // the change. The adapter keeps pointing at totalList, so the new rows
                            // appear without replacing the adapter.
                            itemList.clear();
                            itemList.addAll(newsSummaryList);
                            totalList.clear();
                            totalList.addAll(itemList);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // The application context is used for these toasts rather than the
                        // activity.
                        Toast.makeText(getApplicationContext(),"获取最江阴号新闻列表错误："+result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "获取最江阴号新闻列表错误",Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onFailure(Call<FollowNewsListResult> call, Throwable t) {
                // String.valueOf keeps a null exception message from reaching makeText as null.
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the request 999 screen reloads the list, whatever result code it sent,
        // so changes made to a post appear here.
        if(requestCode==999) { //返回后重新刷新数据
            getMyFollowNewsList();
        }
    }



}
