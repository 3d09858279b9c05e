/*
 * Shows one channel's news feed in a pull-to-refresh list, chosen by the nav_id argument, and
 * binds each row to one of several layouts according to its post_display value. getNewsData builds
 * a Retrofit request whose kind depends on the shared action field: "default" for the first load
 * or a retry, "down" for a pull refresh and "up" for the next page once the list is scrolled to
 * its end. Each response is merged into itemList and then prepended into totalList, the adapter's
 * backing list. Synthetic step-header and recommended-account rows are then inserted, and repeated
 * post ids are removed. The last list received for the channel is cached in SharedPreferences and
 * replayed when a request fails. If no cache exists, a single refresh row is shown instead.
 */
package com.cyredex.jynews.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.FollowService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.AllFollowActivity;
import com.cyredex.jynews.ui.BaoLiaoActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.MpInfoActivity;
import com.cyredex.jynews.ui.MyStepActivity;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Acts as its own item-click and scroll listener; setupViews registers it on the list, so onScroll
 * and onScrollStateChanged drive paging and onItemClick opens rows taken from totalList by
 * position.
 */
public class NewsItemFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "NEWS_VideoView";
    /**
     * Created in initData before any view exists, so setupViews can attach it; it reads rows from
     * totalList, so every change to that list must be followed by notifyDataSetChanged.
     */
    public AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter;
    /**
     * Staging list for rows fetched in the current run: "up" loads append to it without clearing
     * it, while "down" loads and the refresh button clear it. Its whole content is prepended to
     * totalList after each response.
     */
    private List<NewsSummaryEntity.ItemEntity> itemList;
    /**
     * Rows the adapter actually displays, including synthetic header, recommendation and refresh
     * rows. It grows only by prepending and insertion, and it relies on the post-id pass after
     * each merge to drop repeats.
     */
    private List<NewsSummaryEntity.ItemEntity> totalList;
    private ListView lv;
    private PtrClassicFrameLayout refresh;
    /**
     * Channel id taken from the fragment arguments. It selects the server list, the cache key and
     * whether synthetic rows apply, and the value "5" forces every row into view type 5.
     */
    private String nav_id;
    /**
     * Request mode read by getNewsData and its callbacks. It only ever holds the literals
     * "default", "up" or "down", which is why the reference comparisons with "down" in the
     * callbacks match.
     */
    private String action = "default";
    /**
     * Date string sent as the paging anchor for "up" and "down" requests. It is set to the current
     * time on a default load and again after each successful "down" merge.
     */
    String lastDate;
    /**
     * Set to the current date string alongside lastDate on default and "down" requests.
     */
    String firstDate;
    /**
     * True until the first refresh starts. It makes that first refresh a "default" load and limits
     * the automatic refresh in setupViews to the fragment's first view.
     */
    private boolean flag = true;

    /**
     * Set by onScroll while the last row is visible; onScrollStateChanged loads the next page only
     * while it is true.
     */
    private boolean isAddMore = false;
    /**
     * Becomes true when a response carries a null list, after which neither onScrollStateChanged
     * nor an "up" request fetches again; nothing here sets it back to false.
     */
    private boolean isEnd = false;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        nav_id = getArguments().getString("nav_id");
        initData();
    }

    /**
     * Creates both lists and the adapter. The anonymous adapter closes over totalList, nav_id and
     * the fragment itself, so replacing the totalList object later would leave the adapter on the
     * old list.
     */
    private void initData() {
        totalList = new ArrayList<>();
        itemList = new ArrayList<>();
        // The layout ids are passed in the order that getItemViewType's return values index, and
        // bindData looks up ids from those layouts per type. Inserting or reordering a layout here
        // shifts every case in the switch below.
        adapter = new AbstractBaseAdapter<NewsSummaryEntity.ItemEntity>(
                getActivity(),
                totalList,
                R.layout.news_content_layout1,
                R.layout.news_content_layout2,
                R.layout.news_content_layout4,
                R.layout.news_content_layout7,
                R.layout.news_content_layout8,
                R.layout.news_content_layout9,
                R.layout.header_news,
                R.layout.item_gerenhao_tuijian,
                R.layout.refresh_list
        ) {

            // maps post_display to the index of the layout passed above
            @Override
            public int getItemViewType(int position) {
                // Checked before post_display, so on channel "5" every row, including synthetic
                // header or refresh rows, is bound as type 5.
                if (nav_id.equals("5"))
                    return 5;
                // post_display must be non-null, since a switch on a null String throws
                // NullPointerException. Synthetic rows set it to "10", "11" or "31", which map to
                // types 6, 7 and 8. Any unknown value, such as "gallery", falls to the default
                // type 0.
                String post_display = totalList.get(position).getPost_display();
                switch (post_display) {
                    case "text":
                        return 3;
                    case "small_photo":
                        return 0;
                    case "multi_photo":
                        return 1;
                    case "big_photo":
                        return 4;
                    case "live":
                        return 2;
                    case "10":
                        return 6;
                    case "11":
                        return 7;
                    case "31":
                        return 8;
                    default:
                        return 0;
                }
            }

            @Override
            public void bindData(int position, ViewHolder holder) {
                // Fills a recycled holder for the row at position. The type is recomputed with
                // getItemViewType so the branch matches the layout the holder was inflated from.
                final NewsSummaryEntity.ItemEntity itemEntity = totalList.get(position);
                int type = getItemViewType(position);
                // Only some layouts contain the topic tag, so the lookup is null-checked; a
                // post_type of "special" shows it and any other type hides it.
                if (holder.findViewById(R.id.news_tag_topic) != null) {
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }
                Glide.with(getActivity()).load(R.drawable.icon);
                switch (type) {
                    // Header row added by isShowStepHeaderView. Its picture comes from
                    // Global.showStepBean, which must be non-null whenever such a row exists, and
                    // FIT_XY stretches the picture to the view's bounds.
                    case 6: {
                        ImageView iv = holder.findViewById(R.id.iv_header_news);
                        Glide.with(getActivity()).load(Global.showStepBean.getData().getTop_pic()).into(iv);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    }
                    // Recommended-accounts row added by isShowTuijianGerenhaoView. The see-more
                    // text opens AllFollowActivity, and one child view is inflated for each
                    // account in Global.tuiJianGeRenHaoBean.
                    case 7:
                        LinearLayout ll = holder.findViewById(R.id.ll_tuijian);
                        TextView tv_seemore = holder.findViewById(R.id.tv_tuijian_seemore);
                        tv_seemore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getActivity(), AllFollowActivity.class));
                            }
                        });
                        // The container is emptied first because the holder is reused; without
                        // this, every rebind would append another full set of account views.
                        ll.removeAllViews();
                        for (int i = 0; i < Global.tuiJianGeRenHaoBean.getData().getItem().size(); i++) {
                            View view = View.inflate(getActivity(), R.layout.item_tuijian, null);
                            TextView tv_name = view.findViewById(R.id.tv_tuijian_item_name);
                            TextView tv_content = view.findViewById(R.id.tv_tuijian_item_content);
                            Button bt_guanzhu = view.findViewById(R.id.bt_item_tuijian_gerenhao);
                            RoundedImageView rv = view.findViewById(R.id.rv_tuijian_item);
                            tv_name.setText(Global.tuiJianGeRenHaoBean.getData().getItem().get(i).getMpname());
                            tv_content.setText(Global.tuiJianGeRenHaoBean.getData().getItem().get(i).getIntro());
                            Glide.with(getActivity()).load(Global.tuiJianGeRenHaoBean.getData().getItem().get(i).getAvatar())
                                    .error(R.drawable.index_account)
                                    .into(rv);
                            // Copies the loop index into a final local so the click listeners
                            // below can capture it. They re-read the account from the global list
                            // at click time, so they see whatever that list holds then.
                            final int finalI = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the account's id, name, intro, avatar and follower
                                    // count, plus isTuijian=true, to MpInfoActivity through
                                    // Jumper.Goto.
                                    Bundle mpBundle = new Bundle();
                                    mpBundle.putString("objectId", Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getId());
                                    mpBundle.putString("mpName", Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getMpname());
                                    mpBundle.putString("mpIntro", Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getIntro());
                                    mpBundle.putString("mpAvatar", Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getAvatar());
                                    mpBundle.putString("mpFcount", Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getFollower_count());
                                    mpBundle.putBoolean("isTuijian", true);
                                    Jumper.Goto(context, MpInfoActivity.class, mpBundle);
                                }
                            });
                            bt_guanzhu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Following requires a stored token. Without one, a toast asks
                                    // the user to log in and no request is sent.
                                    if (Global.getToken() != null && Global.getToken() != "") {
                                        // The button is handed to doFollow so it can be restyled
                                        // once the request succeeds.
                                        doFollow(Global.tuiJianGeRenHaoBean.getData().getItem().get(finalI).getId(), bt_guanzhu);
                                    } else {
                                        ToastUtils.show(getActivity(), "请先登陆");
                                    }
                                }
                            });
                            ll.addView(view);
                        }

                        break;
                    // Small-photo layout, also used for unknown display values. The whole branch
                    // sits in a try, so an exception anywhere in it, including a bad colour in a
                    // later tag pair, ends binding for this row and shows the exception message in
                    // a long toast.
                    case 0:
                        try {
                            // The source avatar is shown only for a non-empty avatar URL;
                            // otherwise it is hidden so a recycled view does not keep another
                            // row's avatar.
                            RoundedImageView iv_srouce0 = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                            if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                                iv_srouce0.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce0);
                            } else iv_srouce0.setVisibility(View.GONE);
                            ImageView iv = holder.findViewById(R.id.news_lv1_iv);
                            // Only the first image of post_images is used here, and Glide shows
                            // the app icon if that URL cannot be loaded.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).error(R.drawable.icon).into(iv);
                            }

                            TextView tv_title = holder.findViewById(R.id.news_lv1_title);
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = holder.findViewById(R.id.news_lv1_source);
                            // The post source is cut to its first five characters plus "..":
                            // "DailyNews" becomes "Daily..", while "Daily" is kept whole. A null
                            // source leaves the string empty.
                            String source = "";
                            if (itemEntity.getPost_source() != null) {
                                source += itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0, 5)+"..":itemEntity.getPost_source();
                            }

                            TextView tv_tip = holder.findViewById(R.id.news_lv1_vis);
                            TextView tv_tip2 = holder.findViewById(R.id.news_lv12_vis);
                            // attrs_full holds comma-separated label|hexcolour pairs. For
                            // "Hot|FF0000,New|00AA00", the first pair shows "Hot" in tv_tip with
                            // red text and a 3-pixel red stroke, and the second shows "New" in
                            // tv_tip2 in green. The values "" and "," count as no tags.
                            if (itemEntity.getAttrs_full() != null && !itemEntity.getAttrs_full().equals("") && !itemEntity.getAttrs_full().equals(",")) {
                                String data = itemEntity.getAttrs_full();
                                // The pattern is the four literal characters backslash, r,
                                // backslash, n inside the text, not a real line break, so escaped
                                // line endings left in the string are removed before splitting.
                                data = data.replace("\\r\\n", "");
                                String[] s1 = data.split(",");
                                String color1 = null;
                                for (int i = 0; i < s1.length; i++) {
                                    String data2 = s1[i];
                                    // split takes a regular expression, so the pipe is escaped; an
                                    // unescaped "|" would split between every character.
                                    String[] s2 = data2.split("\\|");
                                    // Only the first pair drives tv_tip. All later pairs write
                                    // tv_tip2, so with three pairs the third overwrites the
                                    // second.
                                    if (i == 0) {
                                        if (s2 != null && s2.length > 0 ) {
                                            // An empty label, as in "|FF0000", or a missing or
                                            // empty colour in the first pair hides both tags and
                                            // moves on to the next pair, which may still show
                                            // tv_tip2.
                                            if(s2[0] == null || s2[0].equals(""))
                                            {
                                                tv_tip.setVisibility(View.GONE);
                                                tv_tip2.setVisibility(View.GONE);
                                                continue;
                                            }
                                            if(s2.length < 2 || s2[1] == null || s2[1].equals(""))
                                            {
                                                tv_tip.setVisibility(View.GONE);
                                                tv_tip2.setVisibility(View.GONE);
                                                continue;
                                            }
                                            // Color.parseColor throws IllegalArgumentException for
                                            // text that is not a valid colour, such as "#ZZ", so a
                                            // bad first colour hides both tags instead of failing
                                            // the row.
                                            try {
                                                tv_tip.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                                color1 = "#" + s2[1];
                                                tv_tip.setTextColor(Color.parseColor(color1));
                                                tv_tip.setText(s2[0]);
                                                tv_tip.setTextSize(12.3f);
                                                tv_tip.setGravity(Gravity.CENTER);
                                                tv_tip.setVisibility(View.VISIBLE);
                                                // A freshly fetched shape is cast to
                                                // GradientDrawable and given a 3-pixel stroke in the
                                                // tag's colour; the cast holds only while that
                                                // drawable resource is a shape.
                                                GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                                background.setStroke(3, Color.parseColor(color1));
                                                tv_tip.setBackground(background);
                                            } catch (Exception e) {
                                                tv_tip.setVisibility(View.GONE);
                                                tv_tip2.setVisibility(View.GONE);
                                            }
                                        }
                                        else
                                        {
                                            // A first pair of just "|" splits into an empty array,
                                            // because split drops trailing empty strings, and
                                            // lands here to hide both tags.
                                            tv_tip.setVisibility(View.GONE);
                                            tv_tip2.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // Later pairs need a pipe and a non-empty colour. A pair
                                        // such as "New" with no pipe hides tv_tip2 and is skipped.
                                        if(s2.length < 2 || s2[1] == null || s2[1].equals(""))
                                        {
                                            tv_tip2.setVisibility(View.GONE);
                                            continue;
                                        }
                                        GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                        // When the first pair set a colour, tv_tip's stroke is
                                        // re-applied in that colour before tv_tip2 is styled.
                                        if (color1 != null) {
                                            background.setStroke(3, Color.parseColor(color1));
                                            tv_tip.setBackground(background);
                                        }
                                        tv_tip2.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                        String color = "#" + s2[1];
                                        // This parse sits outside the inner try, so a malformed
                                        // later colour goes to the try around the whole branch and
                                        // ends as the error toast.
                                        tv_tip2.setTextColor(Color.parseColor(color));
                                        tv_tip2.setText(s2[0]);
                                        tv_tip2.setTextSize(12.3f);
                                        tv_tip2.setGravity(Gravity.CENTER);
                                        tv_tip2.setVisibility(View.VISIBLE);
                                        background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                        background.setStroke(3, Color.parseColor(color));
                                        tv_tip2.setBackground(background);
                                    }

                                }
                            } else {
                                // No tags at all: both tag views are hidden, since a recycled view
                                // may still show tags from another row.
                                tv_tip.setVisibility(View.GONE);
                                tv_tip2.setVisibility(View.GONE);
                            }
                            // The meta line is the source, a relative time from
                            // TimeUtils.getUpdateTime, then the hit count. Likes and comments are
                            // added only when present and not "0". Source "Daily", 120 hits, 3
                            // likes and 0 comments give "Daily <time>  点 120  赞 3".
                            source = source + " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits();
                            if (itemEntity.getPost_like() != null && !itemEntity.getPost_like().equals("0")) {
                                source += "  赞 " + itemEntity.getPost_like();
                            }
                            if (itemEntity.getComment_count() != null && !itemEntity.getComment_count().equals("0")) {
                                source += "  评 " + itemEntity.getComment_count();
                            }
                            tv_source.setText(source);
                            // istop "0" hides the pinned tag and "1" shows it with the rounded
                            // background. Any other value leaves its visibility as the recycled
                            // view had it.
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            if (itemEntity.getIstop().equals("1")) {
                                GradientDrawable bg = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                bg.setStroke(3, getResources().getColor(R.color.red));
                                txt_tag.setVisibility(View.VISIBLE);
                                txt_tag.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));

                            }

                            // The media badge uses the video icon for both "video" and "live"
                            // posts and the audio icon for "audio"; every other type hides it.
                            ImageView tagMedia = holder.findViewById(R.id.news_lv1_tag2);
                            if (itemEntity.getPost_type().equals("video")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("audio")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("live")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            } else tagMedia.setVisibility(View.GONE);

                        } catch (Exception ex) {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Multi-photo layout. A null title, or one that is "", " " or "  ", hides the
                    // title view; a title of three spaces is still shown as text.
                    case 1:
                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv2_title);
                        String title = itemEntity.getPost_title();
                        if (title != null && !title.equals("") && !title.equals(" ") && !title.equals("  ")) {
                            tv_title.setVisibility(View.VISIBLE);
                            tv_title.setText(title);
                        } else tv_title.setVisibility(View.GONE);

                        // Avatar handling matches the small-photo layout, with the app icon as
                        // Glide's error image.
                        RoundedImageView iv_srouce1 = (RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce1.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).error(R.drawable.icon).into(iv_srouce1);
                        } else iv_srouce1.setVisibility(View.GONE);

                        tv_title.setTag(itemEntity.getPost_id());

                        ImageView tagMedia2 = holder.findViewById(R.id.news_lv2_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).error(R.drawable.icon).into(tagMedia2);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).error(R.drawable.icon).into(tagMedia2);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).error(R.drawable.icon).into(tagMedia2);
                        } else tagMedia2.setVisibility(View.GONE);

                        ImageView iv1 = holder.findViewById(R.id.news_lv2_iv1);
                        ImageView iv2 = holder.findViewById(R.id.news_lv2_iv2);
                        ImageView iv3 = holder.findViewById(R.id.news_lv2_iv3);
                        // The three image views are filled from the first three images in order.
                        // With only two images, get(2) throws and the exception is swallowed, so
                        // iv1 and iv2 load and iv3 is left as it was. A null image list skips all
                        // three.
                        try {
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).error(R.drawable.icon).into(iv1);
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(1).getUrl()).error(R.drawable.icon).into(iv2);
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(2).getUrl()).error(R.drawable.icon).into(iv3);
                        } catch (Exception ex) {

                        }
                        TextView tv_source2 = holder.findViewById(R.id.news_lv2_source);
                        // Unlike the small-photo layout, this meta line has no source name, so it
                        // starts with a space before the time, for example " <time>  点 45  评 2".
                        String source2 = "";
                        source2 = source2 + " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits();
                        if (itemEntity.getPost_like() != null && !itemEntity.getPost_like().equals("0")) {
                            source2 += "  赞 " + itemEntity.getPost_like();
                        }
                        if (itemEntity.getComment_count() != null && !itemEntity.getComment_count().equals("0")) {
                            source2 += "  评 " + itemEntity.getComment_count();
                        }
                        tv_source2.setText(source2);

                        TextView txt_tag2 = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag2.setVisibility(View.GONE);
                        }

                        if (itemEntity.getIstop().equals("1")) {
                            GradientDrawable bg = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                            bg.setStroke(3, getResources().getColor(R.color.red));
                            txt_tag2.setVisibility(View.VISIBLE);
                            txt_tag2.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));


                        }
                        // Uses the same label|colour format as the small-photo layout. Here, an
                        // empty first label or colour just skips the pair without hiding the tags.
                        // The continue after the first pair keeps it from reaching the tv_tip2
                        // code.
                        if (itemEntity.getAttrs_full() != null && !itemEntity.getAttrs_full().equals("") && !itemEntity.getAttrs_full().equals(",")) {
                            String data2 = itemEntity.getAttrs_full();
                            data2 = data2.replace("\\r\\n", "");
                            String[] s1 = data2.split(",");
                            TextView tv_tip = holder.findViewById(R.id.news_lv2_vis);
                            TextView tv_tip2 = holder.findViewById(R.id.news_lv22_vis);
                            String color = null;
                            for (int i = 0; i < s1.length; i++) {
                                String data3 = s1[i];
                                String[] s2 = data3.split("\\|");

                                if (i == 0) {
                                    if (s2 != null && s2.length > 0) {
                                        if(s2[0] == null || s2[0].equals(""))
                                        {
                                            continue;
                                        }
                                        if(s2.length < 2 || s2[1] == null || s2[1].equals(""))
                                        {
                                            continue;
                                        }
                                        try {
                                            tv_tip.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                            color = "#" + s2[1];
                                            tv_tip.setTextColor(Color.parseColor(color));
                                            tv_tip.setText(s2[0]);
                                            tv_tip.setTextSize(12.3f);
                                            tv_tip.setGravity(Gravity.CENTER);
                                            tv_tip.setVisibility(View.VISIBLE);
                                            GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                            background.setStroke(3, Color.parseColor(color));
                                            tv_tip.setBackground(background);
                                        } catch (Exception e) {

                                            GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                            background.setStroke(3, getResources().getColor(R.color.red));
                                        }
                                    } else {
                                        // A first pair of only "|" yields an empty array and hides
                                        // both tags here.
                                        tv_tip.setVisibility(View.GONE);
                                        tv_tip2.setVisibility(View.GONE);
                                    }
                                    continue;
                                }
                                else {
                                    if(s2.length < 2 || s2[1] == null || s2[1].equals(""))
                                    {
                                        continue;
                                    }
                                    tv_tip2.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                    color = "#" + s2[1];
                                    tv_tip2.setTextColor(Color.parseColor(color));
                                    tv_tip2.setText(s2[0]);
                                    tv_tip2.setTextSize(12.3f);
                                    tv_tip2.setGravity(Gravity.CENTER);
                                    tv_tip2.setVisibility(View.VISIBLE);
                                    GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                    background.setStroke(3, Color.parseColor(color));
                                    tv_tip2.setBackground(background);
                                }

                            }
                        } else {
                            // No tags at all: both tag views are hidden.
                            holder.findViewById(R.id.news_lv2_vis).setVisibility(View.GONE);
                            holder.findViewById(R.id.news_lv22_vis).setVisibility(View.GONE);
                        }
                        break;
                    // Live layout. Title, avatar, badge, meta line and tags follow the multi-photo
                    // rules, and an embedded JC player is set up for the post's video.
                    case 2:
                        TextView tv_title3 = (TextView) holder.findViewById(R.id.news_lv4_title);
                        String title3 = itemEntity.getPost_title();
                        if (title3 != null && !title3.equals("") && !title3.equals(" ") && !title3.equals("  ")) {
                            tv_title3.setVisibility(View.VISIBLE);
                            tv_title3.setText(title3);
                        } else tv_title3.setVisibility(View.GONE);

                        RoundedImageView iv_srouce2 = (RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce2);
                        } else iv_srouce2.setVisibility(View.GONE);
                        tv_title3.setTag(itemEntity.getPost_id());

                        ImageView tagMedia3 = holder.findViewById(R.id.news_lv4_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia3);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia3);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia3);
                        } else tagMedia3.setVisibility(View.GONE);

                        TextView tv_source4 = holder.findViewById(R.id.news_lv4_source);
                        String source4 = "";
                        source4 = source4 + " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits();
                        if (itemEntity.getPost_like() != null && !itemEntity.getPost_like().equals("0")) {
                            source4 += "  赞 " + itemEntity.getPost_like();
                        }
                        if (itemEntity.getComment_count() != null && !itemEntity.getComment_count().equals("0")) {
                            source4 += "  评 " + itemEntity.getComment_count();
                        }
                        tv_source4.setText(source4);


                        TextView txt_tag4 = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag4.setVisibility(View.GONE);
                        }
                        if (itemEntity.getIstop().equals("1")) {
                            GradientDrawable bg = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                            bg.setStroke(3, getResources().getColor(R.color.red));
                            txt_tag4.setVisibility(View.VISIBLE);
                            txt_tag4.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));

                        }

                        // setUp gives the player the video URL in the normal, non-fullscreen
                        // layout with an empty title. The first post image, when present, becomes
                        // its thumbnail.
                        JCVideoPlayerStandard videoView = holder.findViewById(R.id.layout4_videoView);
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                        }
                        // Same label|colour handling as the multi-photo layout, writing to the
                        // news_lv4 tag views.
                        if (itemEntity.getAttrs_full() != null && !itemEntity.getAttrs_full().equals("") && !itemEntity.getAttrs_full().equals(",")) {
                            String data4 = itemEntity.getAttrs_full();
                            data4 = data4.replace("\\r\\n", "");
                            String[] s3 = data4.split(",");
                            TextView tv_tip3 = (TextView) holder.findViewById(R.id.news_lv4_vis);
                            TextView tv_tip4 = (TextView) holder.findViewById(R.id.news_lv42_vis);
                            String color1 = null;

                            for (int i = 0; i < s3.length; i++) {
                                String data6 = s3[i];
                                String[] s4 = data6.split("\\|");
                                if (i == 0) {
                                    if (s4 != null && s4.length > 0) {
                                        if(s4[0] == null || s4[0].equals(""))
                                        {
                                            continue;
                                        }
                                        if(s4.length < 2 || s4[1] == null || s4[1].equals(""))
                                        {
                                            continue;
                                        }
                                        try {
                                            tv_tip3.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                            color1 = "#" + s4[1];
                                            tv_tip3.setTextColor(Color.parseColor(color1));
                                            tv_tip3.setText(s4[0]);
                                            tv_tip3.setTextSize(12.3f);
                                            tv_tip3.setGravity(Gravity.CENTER);
                                            tv_tip3.setVisibility(View.VISIBLE);
                                            GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                            background.setStroke(3, Color.parseColor(color1));
                                            tv_tip3.setBackground(background);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        tv_tip3.setVisibility(View.GONE);
                                        tv_tip4.setVisibility(View.GONE);
                                    }
                                    continue;
                                } else {
                                    if(s4.length < 2 || s4[1] == null || s4[1].equals(""))
                                    {
                                        continue;
                                    }
                                    tv_tip4.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                    color1 = "#" + s4[1];
                                    tv_tip4.setTextColor(Color.parseColor(color1));
                                    tv_tip4.setText(s4[0]);
                                    tv_tip4.setTextSize(12.3f);
                                    tv_tip4.setGravity(Gravity.CENTER);
                                    tv_tip4.setVisibility(View.VISIBLE);
                                    GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                    background.setStroke(3, Color.parseColor(color1));
                                    tv_tip4.setBackground(background);
                                }

                            }
                        } else {
                            holder.findViewById(R.id.news_lv4_vis).setVisibility(View.GONE);
                            holder.findViewById(R.id.news_lv42_vis).setVisibility(View.GONE);
                        }
                        break;
                    // Text-only layout: avatar, title, media badge, meta line and tags, without
                    // any post image.
                    case 3:
                        RoundedImageView iv_srouce3 = (RoundedImageView) holder.findViewById(R.id.iv_vv7_source);
                        if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce3.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce3);
                        } else iv_srouce3.setVisibility(View.GONE);
                        final TextView tv_title2 = (TextView) holder.findViewById(R.id.news_lv7_title);
                        tv_title2.setText(itemEntity.getPost_title());
                        tv_title2.setTag(itemEntity.getPost_id());
                        final ImageView tagMedia5 = holder.findViewById(R.id.news_lv7_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia5.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia5);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia5.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia5);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia5.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia5);
                        } else tagMedia5.setVisibility(View.GONE);

                        TextView tv_source7 = holder.findViewById(R.id.news_lv7_source);
                        String source7 = "";
                        source7 = source7 + " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits();
                        if (itemEntity.getPost_like() != null && !itemEntity.getPost_like().equals("0")) {
                            source7 += "  赞 " + itemEntity.getPost_like();
                        }
                        if (itemEntity.getComment_count() != null && !itemEntity.getComment_count().equals("0")) {
                            source7 += "  评 " + itemEntity.getComment_count();
                        }
                        tv_source7.setText(source7);
                        TextView txt_tag7 = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag7.setVisibility(View.GONE);
                        }
                        if (itemEntity.getIstop().equals("1")) {
                            GradientDrawable bg = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                            bg.setStroke(3, getResources().getColor(R.color.red));
                            txt_tag7.setVisibility(View.VISIBLE);
                            txt_tag7.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));

                        }
                        // Same label|colour handling again, writing to the news_lv7 tag views;
                        // only a first pair that splits into nothing hides both.
                        if (itemEntity.getAttrs_full() != null && !itemEntity.getAttrs_full().equals("") && !itemEntity.getAttrs_full().equals(",")) {
                            String data6 = itemEntity.getAttrs_full();
                            data6 = data6.replace("\\r\\n", "");
                            String[] s5 = data6.split(",");
                            TextView tv_tip5 = (TextView) holder.findViewById(R.id.news_lv7_vis);
                            TextView tv_tip6 = (TextView) holder.findViewById(R.id.news_lv72_vis);
                            String color2 = null;
                            for (int i = 0; i < s5.length; i++) {
                                String data7 = s5[i];
                                String[] s7 = data7.split("\\|");
                                if (i == 0) {
                                    if (s7 != null && s7.length > 0) {
                                        if(s7[0] == null || s7[0].equals(""))
                                        {
                                            continue;
                                        }
                                        if(s7.length < 2 || s7[1] == null || s7[1].equals(""))
                                        {
                                            continue;
                                        }
                                        try {
                                            tv_tip5.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                            color2 = "#" + s7[1];
                                            tv_tip5.setTextColor(Color.parseColor(color2));
                                            tv_tip5.setText(s7[0]);
                                            tv_tip5.setTextSize(12.3f);
                                            tv_tip5.setGravity(Gravity.CENTER);
                                            tv_tip5.setVisibility(View.VISIBLE);
                                            GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                            background.setStroke(3, Color.parseColor(color2));
                                            tv_tip5.setBackground(background);
                                        } catch (Exception e) {
                                        }

                                    } else {
                                        GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                        background.setStroke(3, getResources().getColor(R.color.red));
                                        tv_tip5.setVisibility(View.GONE);
                                        tv_tip6.setVisibility(View.GONE);
                                    }
                                } else {
                                    if(s7.length < 2 || s7[1] == null || s7[1].equals(""))
                                    {
                                        continue;
                                    }
                                    tv_tip6.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                    color2 = "#" + s7[1];
                                    tv_tip6.setTextColor(Color.parseColor(color2));
                                    tv_tip6.setText(s7[0]);
                                    tv_tip6.setTextSize(12.3f);
                                    tv_tip6.setGravity(Gravity.CENTER);
                                    tv_tip6.setVisibility(View.VISIBLE);
                                    GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                    background.setStroke(3, Color.parseColor(color2));
                                    tv_tip6.setBackground(background);
                                }

                            }
                        } else {
                            holder.findViewById(R.id.news_lv7_vis).setVisibility(View.GONE);
                            holder.findViewById(R.id.news_lv72_vis).setVisibility(View.GONE);
                        }
                        break;
                    // Big-photo layout. The title is hidden for blank values as in the multi-photo
                    // case, and the first post image is shown centre-cropped as the thumbnail.
                    case 4:
                        TextView tv_title8 = (TextView) holder.findViewById(R.id.news_lv8_title);

                        String title8 = itemEntity.getPost_title();
                        if (title8 != null && !title8.equals("") && !title8.equals(" ") && !title8.equals("  ")) {
                            tv_title8.setVisibility(View.VISIBLE);
                            tv_title8.setText(itemEntity.getPost_title());
                        } else tv_title8.setVisibility(View.GONE);

                        final RoundedImageView iv_srouce8 = (RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce8.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce8);
                        } else iv_srouce8.setVisibility(View.GONE);

                        final ImageView iv8 = holder.findViewById(R.id.news_lv8_iv_thumb);
                        if (iv8 != null && itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).error(R.drawable.icon).into(iv8);
                        }

                        iv8.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageView tagMedia8 = holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia8);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia8);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia8.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia8);
                        } else tagMedia8.setVisibility(View.GONE);

                        tv_title8.setTag(itemEntity.getPost_id());


                        TextView tv_source8 = holder.findViewById(R.id.news_lv8_source);
                        String source8 = "";
                        source8 = source8 + " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits();
                        if (itemEntity.getPost_like() != null && !itemEntity.getPost_like().equals("0")) {
                            source8 += "  赞 " + itemEntity.getPost_like();
                        }
                        if (itemEntity.getComment_count() != null && !itemEntity.getComment_count().equals("0")) {
                            source8 += "  评 " + itemEntity.getComment_count();
                        }
                        tv_source8.setText(source8);


                        TextView txt_tag8 = (TextView) holder.findViewById(R.id.news_lv8_tag);
                        if (txt_tag8 != null && itemEntity.getIstop().equals("0")) {
                            txt_tag8.setVisibility(View.GONE);
                        }
                        if (itemEntity.getIstop().equals("1")) {
                            GradientDrawable bg = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                            bg.setStroke(3, getResources().getColor(R.color.red));
                            txt_tag8.setVisibility(View.VISIBLE);
                            txt_tag8.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));

                        }
                        // Same label|colour handling as the live layout, writing to the news_lv8
                        // tag views.
                        if (itemEntity.getAttrs_full() != null && !itemEntity.getAttrs_full().equals("") && !itemEntity.getAttrs_full().equals(",")) {
                            String data7 = itemEntity.getAttrs_full();
                            data7 = data7.replace("\\r\\n", "");
                            String[] s7 = data7.split(",");
                            TextView tv_tip7 = (TextView) holder.findViewById(R.id.news_lv8_vis);
                            TextView tv_tip8 = (TextView) holder.findViewById(R.id.news_lv82_vis);
                            String color2 = null;
                            for (int i = 0; i < s7.length; i++) {
                                String data8 = s7[i];
                                String[] s8 = data8.split("\\|");
                                if (i == 0) {
                                    if (s8 != null && s8.length > 0) {
                                        if(s8[0] == null || s8[0].equals(""))
                                        {
                                            continue;
                                        }
                                        if(s8.length < 2 || s8[1] == null || s8[1].equals(""))
                                        {
                                            continue;
                                        }
                                        try {
                                            tv_tip7.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                            color2 = "#" + s8[1];
                                            tv_tip7.setTextColor(Color.parseColor(color2));
                                            tv_tip7.setText(s8[0]);
                                            tv_tip7.setTextSize(12.3f);
                                            tv_tip7.setGravity(Gravity.CENTER);
                                            tv_tip7.setVisibility(View.VISIBLE);
                                            GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                            background.setStroke(3, Color.parseColor(color2));
                                            tv_tip7.setBackground(background);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        tv_tip7.setVisibility(View.GONE);
                                        tv_tip8.setVisibility(View.GONE);

                                    }
                                } else {
                                    if(s8.length < 2 || s8[1] == null || s8[1].equals(""))
                                    {
                                        continue;
                                    }
                                    tv_tip8.setBackground(getResources().getDrawable((R.drawable.backgroud_news_textview_top)));
                                    color2 = "#" + s8[1];
                                    tv_tip8.setTextColor(Color.parseColor(color2));
                                    tv_tip8.setText(s8[0]);
                                    tv_tip8.setTextSize(12.3f);
                                    tv_tip8.setGravity(Gravity.CENTER);
                                    tv_tip8.setVisibility(View.VISIBLE);
                                    GradientDrawable background = (GradientDrawable) getResources().getDrawable((R.drawable.backgroud_news_textview_top));
                                    background.setStroke(3, Color.parseColor(color2));
                                    tv_tip8.setBackground(background);
                                }

                            }
                        } else {
                            holder.findViewById(R.id.news_lv8_vis).setVisibility(View.GONE);
                            holder.findViewById(R.id.news_lv82_vis).setVisibility(View.GONE);
                        }
                        break;
                    // Layout used for every row on channel "5". It shows a player, source avatar
                    // and name, play count and comment count, plus a share button.
                    case 5:
                        RoundedImageView iv_srouce9 = (RoundedImageView) holder.findViewById(R.id.iv_vv9_source);
                        if (itemEntity.getPost_avatar() != null && !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce9.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce9);
                        } else iv_srouce9.setVisibility(View.GONE);
                        ImageView iv_share = (ImageView) holder.findViewById(R.id.iv_vv9_share);

                        TextView text_source = (TextView) holder.findViewById(R.id.text_vv9_sourcename);
                        TextView text_seetime = (TextView) holder.findViewById(R.id.tv_vv9_seetimes);
                        TextView text_comments = (TextView) holder.findViewById(R.id.tv_vv9_commentno);
                        TextView text_time = (TextView) holder.findViewById(R.id.text_vv9_time);
                        // The play-count, comment-count and time views each open the post through
                        // Jumper.wiseGoto, the same target onItemClick uses for a normal row.
                        text_seetime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(), itemEntity);
                            }
                        });
                        text_comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(),itemEntity);
                            }
                        });
                        text_time.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(),itemEntity);
                            }
                        });
                        // The hit count is followed by a fixed label, so 300 hits show as
                        // "300次播放".
                        text_seetime.setText(itemEntity.getPost_hits() + "次播放");
                        text_comments.setText(itemEntity.getComment_count());
                        // The source name is truncated to five characters plus "..", as in the
                        // small-photo layout; a null source hides the name view.
                        if(itemEntity.getPost_source() != null){
                            text_source.setText(itemEntity.getPost_source().length()>5?itemEntity.getPost_source().substring(0, 5)+"..":itemEntity.getPost_source());
                        }
                        else text_source.setVisibility(View.GONE);

                        final JCVideoPlayerStandard videoView9 = holder.findViewById(R.id.layout9_videoView);
                        // With no video URL, the entity's post_video is replaced by a string built
                        // from a fixed prefix and the post id. The change is written into the list
                        // item, so later binds of this row find it non-empty.
                        if (StringUtils.IsEmpty(itemEntity.getPost_video())) {
                            itemEntity.setPost_video("video_jynews:" + itemEntity.getPost_id());
                        }
                        // A null title is replaced by "" on the entity, so setUp and the share
                        // check below get a non-null string.
                        if(itemEntity.getPost_title() == null){
                            itemEntity.setPost_title("");
                        }
                        videoView9.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, itemEntity.getPost_title());

                        ImageView tagMedia9 = (ImageView) holder.findViewById(R.id.news_lv9_tag2);
                        tagMedia9.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia9);

                        ImageView imageView9 = new ImageView(getActivity());
                        imageView9.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView9.thumbImageView);
                        }
                        // The share button gets a listener only when the title, the id and at
                        // least one image exist. The share link joins a fixed base with the post
                        // id, and the first image is used as the share picture.
                        if (!StringUtils.IsEmpty(itemEntity.getPost_title()) && !StringUtils.IsEmpty(itemEntity.getPost_id())) {
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                final String title2 = itemEntity.getPost_title().toString();
                                final String url = "https://api.news.example/index.php/portal/news/index/id/" + itemEntity.getPost_id().toString();
                                final String imagPath = itemEntity.getPost_images().get(0).getUrl();
                                final Activity activity = context;
                                iv_share.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Jumper.showShare(activity, title2, url, imagPath);
                                    }
                                });
                            }
                        }
                        break;
                    // Refresh row, shown alone after a failed load with no cache. Its button
                    // clears itemList, sets action to "default" and requests again, without
                    // changing currentPage.
                    case 8:
                        final Button bt_refresh = (Button) holder.findViewById(R.id.bt_refresh_list);
                        bt_refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemList.clear();
                                action = "default";
                                getNewsData();
                            }
                        });


                        break;
                }
            }

        };
    }

    /**
     * Follows an account with a signed request that sends the account id, the current token, a
     * timestamp from Md5Helper and a signature computed from the token and timestamp. On success,
     * the button switches to the follow-state background and colorgray1 text, and its listener is
     * replaced by an empty one, so further taps send nothing.
     */
    private void doFollow(final String id, final Button b) {
        // A new Retrofit instance is built for each follow. The scalars converter is registered
        // before Gson, so String and primitive bodies are read as plain values and everything
        // else, including SignResult, goes to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        FollowService followService = retrofit.create(FollowService.class);
        String token = Global.getToken();
        String timestamp = Md5Helper.getTimeStamp();
        Call<SignResult> call = followService.postDoFollowItem(id
                , token
                , Md5Helper.getSignedString(token, timestamp)
                , timestamp);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                // Success is decided by the HTTP status alone: any 2xx code counts as a completed
                // follow.
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "关注最江阴号失败", Toast.LENGTH_SHORT).show();
                } else {
                    SignResult result = response.body();
                    Toast.makeText(getActivity(), "关注最江阴号成功", Toast.LENGTH_SHORT).show();
                    b.setText("已关注");
                    b.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                    b.setTextColor(getResources().getColor(R.color.colorgray1));
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                // Network or conversion failures show the throwable's message in a short toast and
                // leave the button unchanged.
                Toast.makeText(getActivity(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the channel layout without attaching it; the list and refresh views inside it
        // are looked up in setupViews.
        View view = inflater.inflate(R.layout.news_item, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // The root view is kept so the network callbacks and runnableUi can find the upload prompt
        // after this method returns.
        currentFragment = view;
    }

    private void setupViews(View view) {
        // Attaches the adapter made in onCreate, and this fragment handles row clicks and scroll
        // events.
        lv = (ListView) view.findViewById(R.id.newstop_lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

        refresh = (PtrClassicFrameLayout) view.findViewById(R.id.news_refresh);
        // Ties the refresh header's last-update time to this fragment instance.
        refresh.setLastUpdateTimeRelateObject(this);
        // flag is true only until the first refresh starts, so only the first view gets an
        // automatic refresh. The layout listener waits until the frame has a non-zero width before
        // calling autoRefresh, then removes itself so it fires once.
        if (flag) {
            refresh.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = refresh.getWidth();

                    if (width > 0) {
                        refresh.autoRefresh(true);
                        refresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        refresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The first refresh is a "default" load and every later pull is a "down" refresh,
                // because flag is cleared here before getNewsData reads action.
                action = flag ? "default" : "down";
                flag = false;
                getNewsData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list view, not the frame's content argument, is passed to the default check,
                // so a pull starts a refresh only when the list cannot scroll further up.
                return super.checkCanDoRefresh(frame, lv, header);
            }
        });
    }

    /**
     * Adds the step header row at index 0 when the step feature's status is 1 and its top_nav list
     * contains this nav_id. Each call inserts a new row with post id "1993", and the duplicate
     * pass that follows keeps only the copy nearest the top, so repeated loads do not stack
     * headers. Global.showStepBean.getData() must be non-null once the bean exists.
     */
    private void isShowStepHeaderView() {
        if (Global.showStepBean != null && Global.showStepBean.getData().getStatus() == 1) {

            // top_nav is a comma list of channel ids; with "1,3,7", the header appears on channels
            // 1, 3 and 7 only.
            String[] navs = Global.showStepBean.getData().getTop_nav().split(",");
            for (int i = 0; i < navs.length; i++) {
                if (navs[i].equals(nav_id)) {
                    NewsSummaryEntity.ItemEntity item = new NewsSummaryEntity.ItemEntity();
                    item.setPost_display("10");
                    item.setPost_id("1993");
                    totalList.add(0, item);
                }
            }
        }
    }

    /**
     * Inserts the recommended-accounts row when that feature's status is 1. navid and position are
     * parallel comma lists: with navid "2,4" and position "3,6", channel 4 gets the row at index
     * 6. Its fixed post id "1992" lets the duplicate pass remove older copies further down.
     */
    private void isShowTuijianGerenhaoView() {
        if (Global.tuiJianGeRenHaoBean != null && Global.tuiJianGeRenHaoBean.getData().getStatus() == 1) {
            String[] navs = Global.tuiJianGeRenHaoBean.getData().getNavid().split(",");
            String[] positons = Global.tuiJianGeRenHaoBean.getData().getPosition().split(",");
            for (int i = 0; i < navs.length; i++) {
                if (navs[i].equals(nav_id)) {
                    NewsSummaryEntity.ItemEntity item = new NewsSummaryEntity.ItemEntity();
                    item.setPost_display("11");
                    item.setPost_id("1992");
                    // If the matching position entry is missing, not a number, or past the list
                    // end, the first position entry is used instead. With navid "2,4", position
                    // "3" and channel 4, the row goes to index 3.
                    try {
                        totalList.add(Integer.valueOf(positons[i]), item);
                    }catch (Exception ex){
                        totalList.add(Integer.valueOf(positons[0]), item);
                    }
                }
            }
        }
    }

    /**
     * position indexes totalList directly, since the list has no header views. A step header row
     * (post_display "10") opens MyStepActivity while that feature is enabled. Other rows open
     * through Jumper.wiseGoto only when they carry a post type, so rows without one ignore clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("10".equals(totalList.get(position).getPost_display())) {
            if (Global.showStepBean != null && Global.showStepBean.getData().getStatus() == 1) {
                startActivity(new Intent(getActivity(), MyStepActivity.class));
            } else {
                Jumper.wiseGoto(getActivity(), totalList.get(position));
            }
        } else if (totalList.get(position).getPost_type() != null) {
            Jumper.wiseGoto(getActivity(), totalList.get(position));
        }
    }

    /**
     * When scrolling comes to rest with the last row visible, action becomes "up" and the page
     * number advances before the request. Once isEnd is set, nothing is fetched, although action
     * still changes to "up".
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isAddMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            action = "up";
            if (!isEnd) {
                currentPage++;
                getNewsData();
            }
        }
    }

    /**
     * Sends the request for the current action and merges the answer into the lists in Retrofit's
     * callbacks. "default" and "up" ask for page currentPage, and "up" also sends lastDate with
     * "last". "down" asks the refresh endpoint with the refresh counter and lastDate, and resets
     * paging to page 1.
     */
    private void getNewsData() {
        // A fresh client with a 3-second connect timeout is built for each request, so an
        // unreachable server falls through to onFailure and the cached list quickly.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NewsService newsService = retrofit.create(NewsService.class);
        // The default request for page currentPage; the "up" and "down" branches below replace it
        // before enqueueing.
        Call<NewsSummaryEntity> call = newsService.getNewsList(nav_id, "", String.valueOf(currentPage), "", "", "", "");
        if (action.equals("default")) {
            // A default load sets both dates to the current time, so the next "up" or "down"
            // request is anchored at the moment of that load.
            lastDate = TimeUtils.getDateString();
            firstDate = lastDate;
        }
        if (action.equals("up")) {
            // No request is sent once the end of paging has been reached.
            if (isEnd) {
                return;
            }
            call = newsService.getNewsList(nav_id, "", String.valueOf(currentPage), "", "", lastDate, "last");
        }
        if (action.equals("down")) {
            // Each pull increments refresh_num, which is sent to the server. The hidden view is
            // looked up in the hosting activity, so getActivity() must be non-null and the
            // activity must contain that id. itemList is cleared so only the new batch and the
            // re-inserted pinned rows are prepended.
            refresh_num++;
            getActivity().findViewById(R.id.news_detail_comment_count).setVisibility(View.GONE);
            itemList.clear();
            call = newsService.getNewsRefresh(nav_id, String.valueOf(refresh_num),lastDate);
            firstDate = TimeUtils.getDateString();
            currentPage = 1;
        }

        try {
            call.enqueue(new Callback<NewsSummaryEntity>() {
                @Override
                public void onResponse(Call<NewsSummaryEntity> call, Response<NewsSummaryEntity> response) {
                    // Responses that arrive after the fragment has left its activity are dropped,
                    // since the steps below use getActivity() and views.
                    if (getActivity() == null) return;
                    NewsSummaryEntity entity = response.body();
                    if (entity != null && entity.getData() != null) {
                        // Gson builds List fields as ArrayList by default, which this cast relies
                        // on.
                        ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList = (ArrayList<NewsSummaryEntity.ItemEntity>) entity.getData();
                        // The raw list is cached for this channel before any checks, so it is what
                        // onFailure replays next time; a null list is stored as the JSON text
                        // "null".
                        saveData(newsSummaryList);
                        // A null list marks the end of paging; an empty list does not.
                        if (newsSummaryList == null) {
                            isEnd = true;
                        }
                        if (newsSummaryList != null && newsSummaryList.size() > 0) {
                            // On a refresh, the new rows go to the front of the cleared itemList.
                            // Every pinned row from saveList is then re-inserted at its listorder
                            // minus one, clamped to the list size: with 10 rows, listorder "3"
                            // goes to index 2 and listorder "20" goes to the end.
                            if (action == "down") {
                                lastDate = TimeUtils.getDateString();
                                itemList.addAll(0, newsSummaryList);
                                for (int i = 0; i < saveList.size(); i++) {
                                    itemList.add(Math.min(Integer.valueOf(saveList.get(i).getListorder()) - 1, itemList.size()), saveList.get(i));
                                }
                            } else {
                                // On default and "up" loads, rows whose listorder is not "0" are
                                // remembered in saveList so later refreshes can put them back at
                                // their slots. The whole batch is then appended to itemList.
                                for (int i = 0; i < newsSummaryList.size(); i++) {
                                    if (!newsSummaryList.get(i).getListorder().equals("0")) {
                                        saveList.add(newsSummaryList.get(i));
                                    }
                                }
                                itemList.addAll(newsSummaryList);
                            }
                            // Any exception during the merge, the synthetic-row insertion or the
                            // duplicate pass is swallowed, and the adapter is still notified with
                            // the list as far as it got.
                            try {
                                // itemList is not cleared between pages, so the whole accumulated
                                // list is prepended again and the duplicate pass removes the older
                                // copies. With [A,B] shown, a page bringing C,D makes itemList
                                // [A,B,C,D] and totalList [A,B,C,D,A,B], which the pass reduces to
                                // [A,B,C,D].
                                totalList.addAll(0, itemList);
                                // Synthetic rows are inserted after the merge and before the
                                // duplicate pass, so their fixed post ids clear out the copies
                                // left from earlier loads.
                                isShowStepHeaderView();
                                isShowTuijianGerenhaoView();
                                // drop later entries that repeat an earlier post id
                                for (int i = 0; i < totalList.size() - 1; i++) {
                                    // j runs downward from the end, so removing index j never
                                    // shifts a row that is still to be compared. Rows with a null
                                    // post id are never removed, and the pass is quadratic in the
                                    // list length.
                                    for (int j = totalList.size() - 1; j > i; j--) {
                                        if (totalList.get(j).getPost_id() != null && totalList.get(i).getPost_id() != null && totalList.get(j).getPost_id().equals(totalList.get(i).getPost_id())) {
                                            totalList.remove(j);
                                        }
                                    }
                                }
                            }
                            catch (Exception ex)
                            {

                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Ends the refresh animation after any response whose data field was
                        // present, whether or not rows came back.
                        refresh.refreshComplete();
                        if (newsSummaryList == null || newsSummaryList.size() == 0) {
                            // An empty or null list on channel "5" shows the upload prompt, which
                            // opens BaoLiaoActivity, and a Timer hides it again after 3000 ms.
                            if (nav_id.equals("5")) {
                                final TextView textUpload = (TextView) currentFragment.findViewById(R.id.news_video_upload);
                                textUpload.setVisibility(View.VISIBLE);
                                textUpload.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Jumper.Goto(getActivity(), BaoLiaoActivity.class, "");
                                    }
                                });
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The TimerTask runs on the timer's own thread, so the
                                        // hide is posted through the Handler to touch the view on
                                        // the thread that created the fragment.
                                        HideUpLoadHanlder.post(runnableUi);
                                    }
                                };
                                // A new Timer is created each time; runnableUi cancels it after
                                // hiding the prompt so its thread can end.
                                timer = new Timer();
                                timer.schedule(timerTask, 3000);
                            }
                        } else {
                            // Any non-empty result hides the upload prompt.
                            currentFragment.findViewById(R.id.news_video_upload).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<NewsSummaryEntity> call, Throwable t) {
                    // On a network or parse failure, the last cached list for this channel is
                    // parsed and merged with the same steps as a successful response, so the feed
                    // still shows rows offline.
                    if (getActivity() == null) return;
                    refresh.refreshComplete();
                    // A TypeToken is needed because List<ItemEntity> loses its element type at
                    // runtime; Gson returns null for a null cache or for the stored text "null".
                    Type listType = new TypeToken<List<NewsSummaryEntity.ItemEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList = gson.fromJson(getDefaultData(), listType);
                    if (newsSummaryList != null && newsSummaryList.size() != 0) {
                        // Same refresh and paging merge as onResponse; during a "down" refresh,
                        // the cached list goes to the front of the just-cleared itemList.
                        if (action == "down") {
                            lastDate = TimeUtils.getDateString();
                            itemList.addAll(0, newsSummaryList);
                            for (int i = 0; i < saveList.size(); i++) {
                                itemList.add(Math.min(Integer.valueOf(saveList.get(i).getListorder()) - 1, itemList.size()), saveList.get(i));
                            }
                        } else {
                            for (int i = 0; i < newsSummaryList.size(); i++) {
                                if (!newsSummaryList.get(i).getListorder().equals("0")) {
                                    saveList.add(newsSummaryList.get(i));
                                }
                            }
                            itemList.addAll(newsSummaryList);
                        }
                        totalList.addAll(0, itemList);
                        isShowStepHeaderView();
                        isShowTuijianGerenhaoView();
                        for (int i = 0; i < totalList.size() - 1; i++) {
                            for (int j = totalList.size() - 1; j > i; j--) {
                                if (totalList.get(j).getPost_id() != null && totalList.get(i).getPost_id() != null && totalList.get(j).getPost_id().equals(totalList.get(i).getPost_id())) {
                                    totalList.remove(j);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // With nothing cached, the feed is replaced by a single row with
                        // post_display "31", which getItemViewType maps to the refresh layout; its
                        // button calls getNewsData again.
                        totalList.clear();
                        itemList.clear();
                        NewsSummaryEntity.ItemEntity item = new NewsSummaryEntity.ItemEntity();
                        item.setPost_display("31");
                        itemList.add(item);
                        totalList.addAll(itemList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            // Catches only exceptions thrown while enqueueing, since callback code runs later. The
            // fallback matches the empty-cache case: stop the refresh and show only the refresh
            // row.
            refresh.refreshComplete();
            totalList.clear();
            itemList.clear();
            NewsSummaryEntity.ItemEntity item = new NewsSummaryEntity.ItemEntity();
            item.setPost_display("31");
            itemList.add(item);
            totalList.addAll(itemList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Detects whether the last adapter row is on screen: a first visible row of 10 plus 5
        // visible rows equals 15 total, so isAddMore is set. An empty list also counts, since 0 +
        // 0 == 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }

    public MediaPlayer mMediaPlayer;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Releases every JC video player when the view is torn down, so playback stops with
            // the fragment's view; any exception from the library is ignored.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception ex) {

        }
    }

    /**
     * Stores the list as JSON under a key made of "default_newsitem" and the nav_id, so each
     * channel keeps its own last list. commit writes synchronously on the calling thread.
     */
    private void saveData(ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList) {
        SharedPreferences sp = getActivity().getSharedPreferences("default_newsitem", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String data = new Gson().toJson(newsSummaryList);
        editor.putString("default_newsitem" + nav_id, data).commit();
    }

    /**
     * Returns the cached JSON for this channel, or null when none was saved. When the key is
     * missing, getString returns the very "" literal passed as the default, so the identity test
     * turns it into null.
     */
    public String getDefaultData() {
        SharedPreferences sp = getActivity().getSharedPreferences("default_newsitem", Context.MODE_PRIVATE);
        String data = sp.getString("default_newsitem" + nav_id, "");
        if (data == "")
            data = null;
        return data;
    }
    /**
     * Set in the success callback before scheduling; runnableUi cancels it.
     */
    Timer timer;

    /**
     * Root view saved in onViewCreated; the callbacks reach the upload prompt through it.
     */
    View currentFragment;
    private int currentPostion = -1;

    /**
     * Page number sent with default and "up" requests. It starts at 1, rises by one for each
     * load-more and returns to 1 on each "down" refresh.
     */
    int currentPage = 1;
    /**
     * Count of pull-down refreshes since the fragment was created, sent with each "down" request.
     */
    int refresh_num = 0;

    private final boolean isFullscreen = false;
    private boolean fullscreen;

    /**
     * Rows with a non-zero listorder, collected from default and "up" loads. Each "down" refresh
     * re-inserts all of them, so a row seen on several pages appears several times until the
     * duplicate pass runs.
     */
    private List<NewsSummaryEntity.ItemEntity> saveList = new ArrayList<NewsSummaryEntity.ItemEntity>();

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper, normally the
     * main thread.
     */
    public Handler HideUpLoadHanlder = new Handler();
    /**
     * Posted by the timer task; it stops the timer and hides the upload prompt, so timer and
     * currentFragment must be set before it runs.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            timer.cancel();
            currentFragment.findViewById(R.id.news_video_upload).setVisibility(View.GONE);
        }
    };
}
