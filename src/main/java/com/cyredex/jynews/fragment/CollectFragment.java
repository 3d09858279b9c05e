/*
 * Shows the signed-in user's collected posts in a paged, mixed-layout list, or a prompt with a
 * login button when there is no account or token. onCreate builds one adapter over totalList, and
 * onCreateView attaches it and starts the first load. getCollectList sends a signed request and
 * either replaces or appends totalList, depending on the shared action field. onScroll and
 * onScrollStateChanged work together through isAddMore to raise page and fetch more when the list
 * comes to rest at its bottom. deleteChecked sends one signed delete per checked row and removes
 * each row once its own response reports code 0.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.cyredex.jynews.entity.CollectResult;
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
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CollectFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * In choice mode a tap checks the row rather than opening the post, and deleteChecked reads
     * the checked positions from this list.
     */
    ListView lv;
    ArrayList<CollectResult.DataBean.ItemBean> itemList;
    /**
     * The backing list for the adapter, and the same instance the adapter was built with. Rows
     * change only by mutating this list and then calling notifyDataSetChanged, so it must not be
     * replaced by a new list.
     */
    ArrayList<CollectResult.DataBean.ItemBean> totalList;
    /**
     * Built in onCreate through initData, so it already exists when onCreateView attaches it to
     * the list.
     */
    public AbstractBaseAdapter<CollectResult.DataBean.ItemBean> adapter;
    LinearLayout layout_unlogin;
    /**
     * Set by onScroll when the last row is on screen, and read by onScrollStateChanged to decide
     * whether to load the next page.
     */
    boolean isAddMore = false;
    /**
     * This and lastDate are both set to the current date string for default loads; the request
     * itself does not send them.
     */
    String firstDate;
    String lastDate;
    /**
     * "default" means the next result replaces the list, and "up" means it is appended. Once
     * onScrollStateChanged sets it to "up", nothing in this class sets it back.
     */
    String action="default";
    /**
     * Becomes true once an "up" load returns no items, and from then on blocks every further page
     * request.
     */
    private boolean isEnd = false;
    /**
     * The page number sent as a string, starting at 1 and raised by one before each append
     * request.
     */
    int page = 1;

    /**
     * The inflated root, kept so the asynchronous load callback can find the empty-state views
     * after onCreateView has returned.
     */
    View currentFragment;
    /**
     * initData runs here, before onCreateView, so the adapter and lists exist by the time the list
     * view needs them.
     */
    @Override
    public void onCreate( @Nullable Bundle bundle) {
        super.onCreate(bundle);
        initData();

    }

    /**
     * Android recreates fragments through a public no-argument constructor, so one must exist.
     */
    public CollectFragment() {
    }

    /**
     * Inflates the layout and then takes one of two branches. Either the list is hidden and the
     * login panel is shown, or the list is wired up and the first page is requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collect, container, false);
        lv = (ListView) v.findViewById(R.id.collect_listView);
        layout_unlogin = (LinearLayout) v.findViewById(R.id.layout_unlogin);
        // A missing account and an empty token are treated the same way: both show the login panel
        // and make no network call.
        if (Global.getCurrentAccount() == null || StringUtils.IsEmpty(Global.getToken())) {
            lv.setVisibility(View.GONE);
            layout_unlogin.setVisibility(View.VISIBLE);
            ImageView acount_topic_image = (ImageView) v.findViewById(R.id.acount_topic_image);
            Glide.with(getActivity()).load(R.drawable.account_unlogin_his).into(acount_topic_image);
            TextView account_topic_none = (TextView) v.findViewById(R.id.account_topic_none);
            account_topic_none.setText("暂无收藏信息");
            Button account_login = (Button) v.findViewById(R.id.account_login);
            account_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进行登陆跳转界面
                    Bundle bundle = new Bundle();
                    // The "from" extra tells the login screen where the user came from. The
                    // hosting activity is then finished, so pressing back after login does not
                    // return to this stale screen.
                    bundle.putString("from", "account");
                    Jumper.Goto(getActivity(), LoginActivity.class, bundle);
                    getActivity().finish();
                }
            });
        }
        else
        {
            lv.setVisibility(View.VISIBLE);
            layout_unlogin.setVisibility(View.GONE);
            // The adapter is attached before getCollectList, so the asynchronous result only has
            // to call notifyDataSetChanged to show up.
            lv.setAdapter(adapter);
            lv.setOnScrollListener(this);
            getCollectList();//获取收藏列表
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps open a post only when no choice mode is active. In edit mode the same
                    // tap just toggles the row's check. The position maps straight to totalList
                    // because the list has no header rows.
                    if (lv.getChoiceMode() == ListView.CHOICE_MODE_NONE) Jumper.wiseGoto(getActivity(),totalList.get(position));
                }
            });
        }
        currentFragment = v;
        return currentFragment;
    }

    //自定义Adapter
    private void initData() {
        // Both lists are created before the adapter, so the adapter is built on this exact
        // totalList instance.
        totalList = new ArrayList<>();
        itemList = new ArrayList<>();
        // The five layouts follow the same order as the type numbers 0 to 4 from getItemViewType.
        // Each case in bindData reads views with ids of the matching layout, such as news_lv1 for
        // type 0 and news_lv8 for type 4.
        adapter = new AbstractBaseAdapter<CollectResult.DataBean.ItemBean>(getActivity(), totalList, R.layout.news_content_layout1, R.layout.news_content_layout2, R.layout.news_content_layout4, R.layout.news_content_layout7, R.layout.news_content_layout8) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                // Each row is read from totalList by position; the type chosen below then decides
                // which view ids are looked up.
                final CollectResult.DataBean.ItemBean itemEntity = totalList.get(position);
                int type = getItemViewType(position);
                // Rows are recycled, so the background is set again on every bind instead of once
                // at inflation.
                holder.getConvertView().setBackgroundResource(R.drawable.collect_row_bg);

                // Only some layouts contain the topic tag, hence the null check. Both branches set
                // its visibility, so a recycled row never keeps a stale tag.
                if (holder.findViewById(R.id.news_tag_topic) != null) {
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }
                // Each case fills only the views of its own layout. Every case hides the source
                // icon and sets the media badge from the post type.
                switch (type) {
                    case 0: {

                        // Only the small-photo case is wrapped. Any exception while binding it is
                        // shown as a long toast with the exception's message, rather than being
                        // passed on up.
                        try {
                            //多媒体
                            RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                            if (iv_srouce != null) {
                                iv_srouce.setVisibility(View.GONE);
                            }

                            ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                            ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv1_tag2);
                            //多媒体类型
                            if (itemEntity.getPost_type().equals("video")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("audio")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("live")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            } else {
                                tagMedia.setVisibility(View.GONE);
                            }

                            // The thumbnail loads only when at least one image exists; otherwise
                            // the image view keeps whatever it last showed.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            }

                            final TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                            String source = "";
                            if (itemEntity.getPost_source() != null) {
                                // Sources longer than five characters are cut to five plus "..",
                                // so "ABCDEFG" becomes "ABCDE..". A null source leaves the text
                                // empty.
                                source += itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source();//新闻来源
                            }
                            // Joins source, relative time, hit count and comment count with three
                            // spaces between each. With an empty source the line therefore starts
                            // with those three spaces.
                            tv_source.setText(source + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            // "0" hides the pin tag and "1" shows it. Any other value leaves the
                            // visibility the view already had.
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            if (itemEntity.getIstop().equals("1")) {
                                txt_tag.setVisibility(View.VISIBLE);
                            }


                            // The duration label shows only when the item has a non-empty
                            // duration; otherwise it is hidden.
                            if (!StringUtils.IsEmpty(itemEntity.getDuration())) {
                                TextView text_duration = (TextView) holder.findViewById(R.id.text_vv1_time);
                                text_duration.setText(itemEntity.getDuration());
                            } else
                                holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);

                        } catch (Exception ex) {
                            // The toast uses the exception message, so a null message shows as the
                            // text "null".
                            Toast.makeText(CollectFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // The multi-photo case shows the first three images and so reads indexes 0, 1
                    // and 2 of the image list.
                    case 1: {
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if (iv_srouce != null) {
                            iv_srouce.setVisibility(View.GONE);
                        }

                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv2_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView iv1 = (ImageView) holder.findViewById(R.id.news_lv2_iv1);
                        ImageView iv2 = (ImageView) holder.findViewById(R.id.news_lv2_iv2);
                        ImageView iv3 = (ImageView) holder.findViewById(R.id.news_lv2_iv3);
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv2_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }

                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);

                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv2_source);
                        // The source line is filled only when this layout has the view. Without a
                        // source it starts directly with the time, with no leading spaces.
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        // Only the "0" value is handled here, so for other values the tag keeps
                        // the visibility the inflated or recycled view already had.
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // The live case embeds a video player in the row, set up with the post's video
                    // address, the normal screen layout and an empty title.
                    case 2: {
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if (iv_srouce != null) {
                            iv_srouce.setVisibility(View.GONE);
                        }

                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv4_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());

                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv4_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }

                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv4_source);
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) holder.findViewById(R.id.layout4_videoView);
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The first post image becomes the player's thumbnail, so this case also
                        // reads index 0 of the image list without checking its size first.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);

                        // The duration works as in the small-photo case, but uses the
                        // text_vv4_time view of this layout.
                        if (!StringUtils.IsEmpty(itemEntity.getDuration())) {
                            TextView text_duration = (TextView) holder.findViewById(R.id.text_vv4_time);
                            text_duration.setText(itemEntity.getDuration());
                        } else
                            holder.findViewById(R.id.text_vv4_time).setVisibility(View.GONE);
                        break;
                    }
                    // The text-only case loads no images. It fills the title, source line, media
                    // badge and pin tag.
                    case 3: {
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv7_source);
                        if (iv_srouce != null) {
                            iv_srouce.setVisibility(View.GONE);
                        }

                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv7_title);
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv7_source);
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv7_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // The big-photo case null-checks its image, title and pin views, so a layout
                    // without one of them still binds.
                    case 4: {
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if (iv_srouce != null) {
                            iv_srouce.setVisibility(View.GONE);
                        }


                        ImageView iv = (ImageView) holder.findViewById(R.id.news_lv8_iv_thumb);
                        // The thumbnail loads only when the view exists and the post has at least
                        // one image.
                        if (iv != null && itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                        }

                        TextView tv_title = (TextView) holder.findViewById(R.id.news_lv8_title);
                        if (tv_title != null && itemEntity.getPost_title() != null) {
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                        }
                        TextView tv_source = (TextView) holder.findViewById(R.id.news_lv8_source);
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }

                        //多媒体类型
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                        } else {
                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv8_tag);
                        // The pin tag is hidden for "0" only when the view exists; any other value
                        // leaves it as it was.
                        if (txt_tag != null && itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        break;
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                int tmpType = 0;
                switch (totalList.get(position).getPost_display()) {
                    case "small_photo":
                        tmpType = 0;
                        break;
                    case "multi_photo":
                        tmpType = 1;
                        break;
                    case "live":
                        tmpType = 2;
                        break;
                    case "text":
                        tmpType = 3;
                        break;
                    case "big_photo":
                        tmpType = 4;
                        break;

                }
                return tmpType;
            }
        };
    }

    /**
     * Opens the tapped post through Jumper.wiseGoto, the same navigation the list's own click
     * listener uses outside choice mode.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Jumper.wiseGoto(getActivity(), totalList.get(position));

    }
    /**
     * Requests one page of collected posts for the current page number, then updates the list on
     * the callback. The action field decides whether the result replaces or extends totalList.
     */
    private void getCollectList() {


        // Each call builds its own Retrofit with a Gson converter, so the response arrives as a
        // parsed CollectResult.
        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AccountService accountService = retrofit.create(AccountService.class);
        // The timestamp and the signature built from token and timestamp are made together, so
        // each request carries a matching pair.
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<CollectResult> call = accountService.getCollectList(String.valueOf(page),token,Md5Helper.getSignedString(token,timestamp),timestamp);

        // A default load stamps both date fields with the current date before the request goes
        // out.
        if (action.equals("default")) {
            lastDate = TimeUtils.getDateString();
            firstDate = lastDate;
        }
        if (action.equals("up")) {
            // An append request after the last page returns early, so no call is enqueued.
            if (isEnd) return;//无消息时，不访问网络
            call = accountService.getCollectList(String.valueOf(page),token,Md5Helper.getSignedString(token,timestamp),timestamp);
        }

        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they may touch views directly.
        call.enqueue(new Callback<CollectResult>() {
            @Override
            public void onResponse(Call<CollectResult> call, Response<CollectResult> response) {
                // The response can arrive after the fragment has left its activity; it is then
                // dropped so no view or toast is touched.
                if (getActivity() == null) return;
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "获取收藏列表出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                CollectResult result = response.body();
                // A non-zero code is passed to Jumper.checkLostToken together with the server's
                // message, and the list stays unchanged.
                if (result.getCode() != 0) {
                    Jumper.checkLostToken(result.getMsg(), getActivity());
                    return;
                }
                // A non-empty page replaces the list on a default load and is appended on "up".
                // For example, page 1 with 10 items and then page 2 with 10 items leaves 20 rows.
                if(result.getData()!=null&&result.getData().getItem().size()>0)
                {
                    //取得列表数据
                    if (!action.equals("up")) totalList.clear();
                    totalList.addAll(result.getData().getItem());
                    adapter.notifyDataSetChanged();
                }
                else if (action.equals("up")) {
                    isEnd = true;
                }
                else {
                    lv.setVisibility(View.GONE);
                    layout_unlogin.setVisibility(View.VISIBLE);
                    ImageView acount_topic_image = (ImageView) currentFragment.findViewById(R.id.acount_topic_image);
                    Glide.with(getActivity()).load(R.drawable.account_unlogin_his).into(acount_topic_image);
                    TextView account_topic_none = (TextView)  currentFragment.findViewById(R.id.account_topic_none);
                    account_topic_none.setText("暂无收藏信息");
                    Button account_login = (Button)  currentFragment.findViewById(R.id.account_login);
                    account_login.setVisibility(View.GONE);
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CollectResult> call, Throwable t) {
                // As in onResponse, a failure after detachment is ignored; otherwise the
                // throwable's message is shown in a short toast.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取收藏列表出错:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /** Deletes the rows checked in edit mode (user/delcollect). */
    public void deleteChecked() {
        // The scalars converter returns the raw body as a String, so success is judged by whether
        // the body text contains "code":0 rather than by a parsed object.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create()).build();
        AccountService accountService = retrofit.create(AccountService.class);
        // The array can hold false entries for rows that were unchecked, which the loop skips.
        SparseBooleanArray checked = lv.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (!checked.valueAt(i)) continue;
            // Each checked position is turned into its item before any request goes out. The
            // callback then removes by object, so removals stay correct even as earlier deletes
            // shift the indexes.
            final CollectResult.DataBean.ItemBean item = totalList.get(checked.keyAt(i));
            String timestamp = Md5Helper.getTimeStamp();
            String token = Global.getToken();
            // One delete request is sent per checked item, each with its own timestamp and
            // signature. The responses can come back in any order.
            accountService.postDeleteCollect(item.getPost_id(), token, Md5Helper.getSignedString(token, timestamp), timestamp).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() == null) return;
                    if (response.isSuccessful() && response.body().contains("\"code\":0")) {
                        totalList.remove(item);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "删除收藏出错", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "删除收藏出错:" + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The check marks are cleared right after the requests are queued, before any of them has
        // answered; the items were already captured.
        lv.clearChoices();
    }

    /**
     * Loads the next page when scrolling stops while the last row is visible. action is switched
     * to "up" even when isEnd has already blocked the request.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (isAddMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            action = "up";
            if (isEnd) return;//无消息时，不访问网络
            // page is raised before the fetch, so the first append requests page 2.
            page++;
            getCollectList();
        }
    }

    @Override

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when the first visible index plus the visible count equals the
        // total. For example, 5 + 5 = 10 with 10 rows. A list shorter than the screen, such as 0 +
        // 3 = 3, also counts as being at the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }
}
