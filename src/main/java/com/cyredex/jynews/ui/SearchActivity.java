/*
 * Runs a news search screen: the user types a keyword, and the button beside the field switches
 * between the SEARCH and CANCEL labels 300 ms after the last edit. Pressing it in SEARCH mode
 * resets to page 1 and sends a Retrofit request. Results build up in itemList, are copied into
 * totalList and shown by a multi-layout adapter. Scrolling to the bottom and letting the list stop
 * asks for the next page with action "up" until a page brings back fewer than 20 items. The fields
 * page, action, isEnd and lastDate are shared by the click handler, the scroll listener and the
 * async response callback, so each relies on the values the others left.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity is itself the list's item-click and scroll listener and the search field's text
 * watcher; setupViews registers it in all three roles.
 */
public class SearchActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher {

    /**
     * Holds the text length from the last edit; the delayed runnable reads it, so the label
     * follows the latest text rather than the text at the moment each edit was posted.
     */
    private int searchTextLen;
    /**
     * The button's current text doubles as its mode: the click handler compares it against these
     * two labels to choose between searching and closing the screen.
     */
    private final String SEARCH="搜索";
    private final String CANCEL="取消";
    private EditText et_search;
    private ImageView iv_clear;
    private TextView  tv_search;
    private ListView lv;
    private ImageView iv_loading;

    /**
     * Holds exactly what the adapter shows; after each non-empty response it is cleared and
     * refilled from itemList, and bindData, getItemViewType and onItemClick all index into it.
     */
    private List<NewsSummaryEntity.ItemEntity> totalList;
    /**
     * Holds every item fetched for the current keyword across pages; it is cleared only when page
     * 1 is requested.
     */
    private List<NewsSummaryEntity.ItemEntity> itemList;

    private AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter;
    /**
     * 1-based page number sent to the service; the search button resets it to 1 and each
     * bottom-of-list stop adds one.
     */
    private int page = 1;
    /**
     * Set by onScroll when the last row is on screen and read by onScrollStateChanged, so a fetch
     * starts only when scrolling stops at the bottom.
     */
    private boolean isAddMore = false;
    /**
     * Set true when the first page comes back empty or any page holds fewer than 20 items; only a
     * page-1 request resets it.
     */
    private boolean isEnd = false; //是否加载到最后
    private String keyWord;
    /**
     * Timestamp sent with "up" requests together with "last"; it is set when a default search is
     * sent, so later pages are queried against the time of that search.
     */
    String lastDate;
    private  String currentData;

    /**
     * initData must run before setupViews, because setupViews hands the adapter built in initData
     * to the ListView; swapping them would attach a null adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        setupViews();
    }

    /**
     * Set to this when the activity is constructed; the adapter, Glide calls, toasts and response
     * callbacks all use it as their context.
     */
    Activity context=this;

    /**
     * Creates both lists and the adapter; nothing is fetched here, so the list starts out empty.
     */
    private void initData(){

        totalList=new ArrayList<>();
        itemList=new ArrayList<NewsSummaryEntity.ItemEntity>();

        // The adapter is given totalList and six layout ids, and its overrides below read
        // totalList directly, so every refresh has to change that same list object and then call
        // notifyDataSetChanged.
        adapter=new AbstractBaseAdapter<NewsSummaryEntity.ItemEntity>(
                context,totalList,
                R.layout.news_content_layout1,
                R.layout.news_content_layout2,
                R.layout.news_content_layout4,
                R.layout.news_content_layout7,
                R.layout.news_content_layout8,
                R.layout.news_content_layout9) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                // The row's type is worked out again from post_display, so each case below looks
                // up only the view ids that belong to that display style.
                NewsSummaryEntity.ItemEntity itemEntity=totalList.get(position);
                int type=getItemViewType(position);
                // The topic tag exists only in some layouts, so a null lookup is skipped; when the
                // tag exists it is shown for "special" posts and hidden for all others.
                if(holder.findViewById(R.id.news_tag_topic)!=null) {
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }
                switch(type){
                    case 0:
                        // Only this case is wrapped: any exception while binding, such as a null
                        // field, becomes a long toast with its message instead of stopping the
                        // app, and the rest of the row is left unbound.
                        try {
                            RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                            // The avatar is shown only for a non-null, non-blank URL; otherwise
                            // the round image is hidden so it takes no space.
                            if(itemEntity.getPost_avatar() !=null && !itemEntity.getPost_avatar() .equals("")){
                                iv_srouce.setVisibility(View.VISIBLE);
                                Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                            }else {
                                iv_srouce.setVisibility(View.GONE);
                            }
                            ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                            // The thumbnail loads only when at least one image exists; an empty or
                            // null list leaves the ImageView untouched.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size()>0) {
                                Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            }
                            TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                            tv_title.setText(itemEntity.getPost_title());
                            // The post id is stored as the title view's tag, which puts it on the
                            // row's views alongside the title text.
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                            // Sources longer than five characters are cut and marked: "ABCDEFG"
                            // becomes "ABCDE..", while "ABCDE" (length 5, not greater) stays as it
                            // is; a null source leaves the prefix empty.
                            String source="";
                            if(itemEntity.getPost_source()!=null) {
                                source += (itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source());
                            }
                            // Meta line: source, relative time from TimeUtils, hit count with its
                            // view label, then comment count with the string resource, separated
                            // by three spaces.
                            tv_source.setText(source + "   " + (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                            + (itemEntity.getPost_hits()) + "浏览   "
                                            + (itemEntity.getComment_count()) + getResources().getString(R.string.news_item_comment)
                            );
                            // Video and live posts share the video drawable and audio posts get
                            // the audio icon; any other type hides the tag, and this case has no
                            // branch that sets it back to visible.
                            ImageView tagMedia=(ImageView) holder.findViewById(R.id.news_lv1_tag2);
                            if (itemEntity.getPost_type().equals("video")) {
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            }else if (itemEntity.getPost_type().equals("audio")) {
                                Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("live")) {
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            }else{
                                tagMedia.setVisibility(View.GONE);
                            }
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            // The top tag is hidden when istop is "0"; any other value leaves its
                            // visibility as it was.
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                        }catch (Exception ex){
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Multi-photo rows read images 0, 1 and 2 directly, so post_images must hold
                    // at least three entries; fewer throws, and this case has no try block.
                    case 1:
                        RoundedImageView iv_srouce=(RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if(itemEntity.getPost_avatar() !=null && !itemEntity.getPost_avatar() .equals("")){
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                        }else {
                            iv_srouce.setVisibility(View.GONE);
                        }
                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv2_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView iv1 = (ImageView) holder.findViewById(R.id.news_lv2_iv1);
                        ImageView iv2 = (ImageView) holder.findViewById(R.id.news_lv2_iv2);
                        ImageView iv3 = (ImageView) holder.findViewById(R.id.news_lv2_iv3);
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                        Glide.with(context).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                        Glide.with(context).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);
                        TextView tv_source=(TextView) holder.findViewById(R.id.news_lv2_source);
                        // The source view may be absent from the layout; when it is present,
                        // StringUtils.IsEmpty decides whether the truncated source comes before
                        // the time.
                        if(tv_source!=null) {
                            if(!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits()) + "浏览   " + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }else{
                                tv_source.setText(
                                        (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits()) + "浏览   " + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }
                        }
                        // Unlike case 0, each media branch here sets the tag to VISIBLE first, so
                        // a row view reused from a plain post shows the icon again.
                        ImageView tagMedia2=(ImageView) holder.findViewById(R.id.news_lv2_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia2);
                        }else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia2);
                        }
                        else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia2);
                        }else{
                            tagMedia2.setVisibility(View.GONE);
                        }
                        TextView txt_tag2 = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag2.setVisibility(View.GONE);
                        }
                        break;
                    // "live" display rows hold a video player; post_images must have at least one
                    // entry for the thumbnail, and post_video is handed to the player as its
                    // source.
                    case 2:
                        RoundedImageView iv_srouce4=(RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if(itemEntity.getPost_avatar() !=null && !itemEntity.getPost_avatar() .equals("")){
                            iv_srouce4.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce4);
                        }else {
                            iv_srouce4.setVisibility(View.GONE);
                        }
                        TextView tv_title4 = (TextView) holder.findViewById(R.id.news_lv4_title);
                        tv_title4.setText(itemEntity.getPost_title());
                        tv_title4.setTag(itemEntity.getPost_id());
                        ImageView tagMedia4=(ImageView) holder.findViewById(R.id.news_lv4_tag2);
                        if (itemEntity.getPost_type().equals("video")
                                ) {
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia4);
                        } else if(itemEntity.getPost_type().equals("audio")){
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia4);
                        }else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia4);
                        }
                        else{
                            tagMedia4.setVisibility(View.GONE);
                        }
                        TextView tv_source4=(TextView) holder.findViewById(R.id.news_lv4_source);
                        if(tv_source4!=null) {
                            if(!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source4.setText(
                                        (itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits() ) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }else{
                                tv_source4.setText(
                                        (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits() ) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }
                        }

                        TextView txt_tag4 = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag4.setVisibility(View.GONE);
                        }
                        JCVideoPlayerStandard videoView=(JCVideoPlayerStandard) holder.findViewById(R.id.layout4_videoView);

                        // The player is set up in normal (not full-screen) layout with an empty
                        // title.
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The first image is loaded into the player's own thumbnail view, which is
                        // shown before playback starts.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                        break;
                    // Text rows bind no images other than the avatar: only title, source line,
                    // media tag and top tag.
                    case 3:
                        RoundedImageView iv_srouce7=(RoundedImageView) holder.findViewById(R.id.iv_vv7_source);
                        if(itemEntity.getPost_avatar() !=null && !itemEntity.getPost_avatar() .equals("")){
                            iv_srouce7.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce7);
                        }else {
                            iv_srouce7.setVisibility(View.GONE);
                        }
                        TextView tv_title7 = (TextView) holder.findViewById(R.id.news_lv7_title);
                        tv_title7.setText(itemEntity.getPost_title());
                        tv_title7.setTag(itemEntity.getPost_id());
                        TextView tv_source7=(TextView) holder.findViewById(R.id.news_lv7_source);
                        if(tv_source7!=null) {
                            if(!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source7.setText(
                                        (itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits() ) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }else{
                                tv_source7.setText(
                                        (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits() ) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }
                        }
                        ImageView tagMedia7=(ImageView) holder.findViewById(R.id.news_lv7_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia7);
                        }else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia7);
                        }else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia7);
                        }else{
                            tagMedia7.setVisibility(View.GONE);
                        }
                        TextView txt_tag7 = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag7.setVisibility(View.GONE);
                        }
                        break;
                    // Big-photo rows null-check the thumbnail, title, source and top-tag views, so
                    // layouts that lack them still bind; the media tag alone is used without a
                    // check.
                    case 4:
                        RoundedImageView iv_srouce8=(RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if(itemEntity.getPost_avatar() !=null && !itemEntity.getPost_avatar() .equals("")){
                            iv_srouce8.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce8);
                        }else {
                            iv_srouce8.setVisibility(View.GONE);
                        }
                        ImageView ivThumb8=(ImageView) holder.findViewById(R.id.news_lv8_iv_thumb);
                        // The image is loaded only when the view exists and the list has at least
                        // one entry.
                        if(ivThumb8!=null && itemEntity.getPost_images()!=null && itemEntity.getPost_images().size()>0){
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(ivThumb8);
                        }
                        TextView tv_title8=(TextView) holder.findViewById(R.id.news_lv8_title);
                        if(tv_title8!=null && itemEntity.getPost_title()!=null){
                            tv_title8.setText(itemEntity.getPost_title());
                            tv_title8.setTag(itemEntity.getPost_id());
                        }
                        ImageView tagMedia8=(ImageView) holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia8);
                        }else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia8);
                        }
                        else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia8);
                        }else{
                            tagMedia8.setVisibility(View.GONE);
                        }
                        TextView tv_source8=(TextView)holder.findViewById(R.id.news_lv8_source);
                        if(tv_source8!=null) {
                            if(!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source8.setText(
                                        (itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   "
                                                + (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits() ) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }else{
                                tv_source8.setText(
                                        (TimeUtils.getUpdateTime(itemEntity.getPost_date())) + "   "
                                                + (itemEntity.getPost_hits()) + "浏览   "
                                                + (itemEntity.getComment_count()) + (getResources().getString(R.string.news_item_comment))
                                );
                            }
                        }

                        TextView txt_tag8 = (TextView) holder.findViewById(R.id.news_lv8_tag);
                        if(txt_tag8!=null) {
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag8.setVisibility(View.GONE);
                            }
                        }
                        // getItemViewType only ever returns 0 to 4, so the default branch binds
                        // nothing.
                        break;default:break;
                }
            }

            @Override
            public int getItemViewType(int position) {
                int tmpType=0;
                String tmpString=totalList.get(position).getPost_display();
                switch(tmpString){
                    case "small_photo":
                        tmpType=0;
                        break;
                    case "multi_photo":
                        tmpType=1;
                        break;
                    case "live":
                        tmpType=2;
                        break;
                    case "text":
                        tmpType=3;
                        break;
                    case "big_photo":
                        tmpType=4;
                        break;
                }

                return tmpType;
            }
        };
    }

    /**
     * Looks up the views and wires the listeners; the button starts as CANCEL because the search
     * field starts empty.
     */
    private void setupViews(){
        et_search = (EditText) findViewById(R.id.search_edittext);
        iv_clear = (ImageView) findViewById(R.id.search_clear_iv);
        tv_search = (TextView) findViewById(R.id.search_tv_cancel_search);
        lv = (ListView) findViewById(R.id.search_lv);
        tv_search.setText(CANCEL);
        et_search.addTextChangedListener(this);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides the action: SEARCH closes the keyboard and starts a fresh
                // page-1 search, CANCEL closes the screen.
                if(tv_search.getText().equals(SEARCH)) {
                    hideKeyboard(view);
                    // Setting page to 1 and action to "default" makes getSearchData clear
                    // itemList, reset isEnd and stamp a new lastDate before sending.
                    page = 1;
                    action="default";
                    getSearchData();
                }else if(tv_search.getText().equals(CANCEL)){
                    SearchActivity.this.finish();
                }
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which after the delay switches the
                // button back to CANCEL and hides this icon.
                et_search.setText("");
            }
        });
        // The adapter must be set before any response calls notifyDataSetChanged on it.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

    }

    /**
     * Selects the request kind: "default" for a new search, "up" for the next page from scrolling;
     * a "down" value would make the response handler put new items at the front.
     */
    private String action="default";

    /**
     * Reads and checks the keyword, resets state on page 1, builds the service, chooses the call
     * for the current action and enqueues it; the results arrive later in the callback.
     */
    private   void getSearchData() {
        String keyWord =et_search.getText().toString().trim();
        // After trimming, an empty keyword only shows a toast; no request is sent and page is left
        // unchanged.
        if(keyWord!=null && keyWord.trim().equals("")){
            Toast.makeText(context, "关键字不能为空", Toast.LENGTH_SHORT).show();
        }else {
            // totalList is not cleared here, so earlier results stay on screen until the response
            // replaces them.
            if (page == 1) {
                itemList.clear();
                isEnd = false;
            }
            // A new Retrofit instance and service are built for every request, with Gson turning
            // the JSON body into NewsSummaryEntity.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example:5566/index.php/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            NewsService newsService = retrofit.create(NewsService.class);

            // The default call passes only the keyword and page number and leaves the other
            // filters as empty strings.
            Call<NewsSummaryEntity> call= newsService.getNewsList("", keyWord, String.valueOf(page), "", "", "", "");
            if (action.equals("default")) {
                lastDate = TimeUtils.getDateString();
            }
            // For "up" the call is swapped for one carrying lastDate and "last"; once isEnd is
            // set, the method returns before anything is enqueued.
            if (action.equals("up")) {
                if (isEnd) {//防止重复刷新
                    return;
                }
                call= newsService.getNewsList("", keyWord, String.valueOf(page), "", "", lastDate, "last");
            }
            call.enqueue(new Callback<NewsSummaryEntity>() {
                @Override
                public void onResponse(Call<NewsSummaryEntity> call, Response<NewsSummaryEntity> response) {
                    // Retrofit gives a null body for unsuccessful responses, so that case goes
                    // through onFailure with the HTTP status message.
                    NewsSummaryEntity entity = response.body();
                    if (entity == null) {
                        onFailure(call, new IOException(response.message()));
                        return;
                    }
                    ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList = (ArrayList<NewsSummaryEntity.ItemEntity>) entity.getData();

                    // An empty first page clears what is shown, switches to the no-result view and
                    // marks the end, so scrolling asks for no more pages.
                    if (page == 1 && (newsSummaryList == null || newsSummaryList.size() == 0)) {
                        totalList.clear();
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.search_noresult).setVisibility(View.VISIBLE);
                        findViewById(R.id.search_result_list).setVisibility(View.GONE);
                        isEnd = true;
                    } else {
                        findViewById(R.id.search_noresult).setVisibility(View.GONE);
                        findViewById(R.id.search_result_list).setVisibility(View.VISIBLE);
                        // A page of 20 items leaves paging open, while a page of 13 marks the end;
                        // a null list also ends paging.
                        if (newsSummaryList == null || newsSummaryList.size() < 20) {
                            isEnd = true;
                        }
                        if (newsSummaryList != null) {
                            if (newsSummaryList != null && newsSummaryList.size() > 0) {
                                // Both branches add to itemList; the "down" branch also puts its
                                // items at the front and refreshes lastDate.
                                if (action == "down") {
                                    lastDate = TimeUtils.getDateString();
                                    itemList.addAll(0, newsSummaryList);
                                } else {
                                    itemList.addAll(newsSummaryList);
                                }
                                // totalList is rebuilt from itemList and only then is the adapter
                                // told about the change, so the list holds the new items whenever
                                // it is notified.
                                totalList.clear();
                                totalList.addAll(itemList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<NewsSummaryEntity> call, Throwable t) {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                    // A failed next page is asked for again by the next scroll.
                    if (action.equals("up")) page--;
                }
            });
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes totalList, the same list the adapter draws from, so the tapped row and
        // the item passed to Jumper.wiseGoto always match.
        Jumper.wiseGoto(context,totalList.get(position) );
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (isAddMore) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                action="up";
                if(!isEnd){
                    page++;
                    getSearchData();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s!=null){
            searchTextLen=s.toString().length();
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,300);
        }

    }

    /**
     * A no-argument Handler uses the looper of the thread that creates it; the activity is built
     * on the main thread, so the runnable can change views.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            // Any text shows SEARCH and the clear icon; an empty field shows CANCEL and hides the
            // icon with INVISIBLE, so it keeps its space in the layout.
            if(searchTextLen>0){
                tv_search.setText(SEARCH);
                iv_clear.setVisibility(View.VISIBLE);
            }else{
                tv_search.setText(CANCEL);
                iv_clear.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Uses the window token of whatever view has focus, not the view passed in; when nothing has
     * focus it does nothing.
     */
    private void hideKeyboard(View view){
        View localView = getCurrentFocus();
        if (localView != null) {
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
