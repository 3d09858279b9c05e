/*
 * Shows the audio and video items for one navigation id, along with a cover image. onCreate reads
 * "nav_id" from the arguments and builds the shared list and adapter. onCreateView attaches them
 * to a NoScrollListView and issues one request. getVodList's callback loads data.info.cover into
 * vod_audioimage and replaces the rows with data.list. bindData formats each row with a truncated
 * title and source, the update time, the counts, a top tag, a media-type icon and a duration.
 * Clicking a row opens AudioDetailActivity with that item's post_id.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.VodEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.AudioDetailActivity;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.widget.NoScrollListView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VodAudioItemFragment extends Fragment {
    public AbstractBaseAdapter<VodEntity.DataBean.ItemEntity> adapter;
    private NoScrollListView lv;
    ArrayList<VodEntity.DataBean.ItemEntity> totalList;

    View currentFragment;

    /**
     * Navigation id taken from the arguments and sent as the only request parameter.
     */
    String nav_id;

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Requires arguments containing "nav_id". It is read before initData and before any
        // request uses it.
        this.nav_id = getArguments().getString("nav_id");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(

                R.layout.fragment_vod_audio_item, container, false);
        lv = (NoScrollListView)v.findViewById(R.id.vod_audioListView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly onto totalList, and the item's post_id is passed to
                // the detail screen.
                Jumper.Goto(VodAudioItemFragment.this.getActivity(), AudioDetailActivity.class, totalList.get(position).getPost_id());

            }
        });
        // A single fetch is made, with no paging.
        getVodList();
        currentFragment = v;
        return v;

    }

    private void initData(){
        this.totalList = new ArrayList<>();

        this.adapter = new AbstractBaseAdapter<VodEntity.DataBean.ItemEntity>(getActivity(),totalList, R.layout.news_content_layout1) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                final VodEntity.DataBean.ItemEntity itemEntity = totalList.get(position);
                try {
                    ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                    // Only the first post image is loaded, and only when the list is non-empty.
                    if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0){

                        Glide.with(getActivity())
                                .load(itemEntity.getPost_images().get(0).getUrl())
                                .into(iv);
                    }

                    TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                    // A title longer than 22 characters keeps its first 22 and gets "...". For
                    // example, 30 characters become 25, while exactly 22 are shown whole.
                    if (itemEntity.getPost_title().length() > 22) {
                        tv_title.setText(itemEntity.getPost_title().substring(0, 22) + "...");
                    } else {
                        tv_title.setText(itemEntity.getPost_title());
                    }

                    // The title view carries the post_id as its tag.
                    tv_title.setTag(itemEntity.getPost_id());

                    TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                    // A source longer than 5 characters becomes its first 5 plus "..". For
                    // example, 8 characters become 7. A null source leaves sourceInfo empty, so
                    // the text starts with a space.
                    String sourceInfo = "";
                    if (itemEntity.getPost_source() != null) {
                        if (itemEntity.getPost_source().length() > 5) {
                            sourceInfo += itemEntity.getPost_source().substring(0, 5) + "..";
                        } else {
                            sourceInfo += itemEntity.getPost_source();
                        }
                    }

                    // Appends the formatted post date, hits, comment count and likes, each with
                    // its short label.
                    sourceInfo += " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits() + "  评 " + itemEntity.getComment_count() + "  赞 " + itemEntity.getPost_like();
                    tv_source.setText(sourceInfo);

                    TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                    RoundedImageView source_image = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                    // The source image is hidden for every row.
                    source_image.setVisibility(View.GONE);
                    // The top tag is hidden when istop is "0" and is otherwise not changed here.
                    if (itemEntity.getIstop().equals("0")){
                        txt_tag.setVisibility(View.GONE);
                    }

                    TextView txt_tag_topic = (TextView) holder.findViewById(R.id.news_tag_topic);
                    // The topic tag is hidden for every row.
                    txt_tag_topic.setVisibility(View.GONE);
                    ImageView tvMediaTag = (ImageView) holder.findViewById(R.id.news_lv1_tag2);
                    // Video and live both use the news_video icon, audio uses audio_ico, and any
                    // other type hides the icon. A null post_type throws, and the catch below
                    // reports it.
                    if (itemEntity.getPost_type().equals("video")) {
                        tvMediaTag.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(R.drawable.news_video)
                                .into(tvMediaTag);
                    } else if (itemEntity.getPost_type().equals("audio")) {
                        tvMediaTag.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(R.drawable.audio_ico)
                                .into(tvMediaTag);
                    } else if (itemEntity.getPost_type().equals("live")) {
                        tvMediaTag.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(R.drawable.news_video)
                                .into(tvMediaTag);
                    } else {
                        tvMediaTag.setVisibility(View.GONE);
                    }

                    // A non-empty duration is shown. An empty one hides the time view.
                    if(!StringUtils.IsEmpty(itemEntity.getDuration())) {
                        TextView text_duration = (TextView) holder.findViewById(R.id.text_vv1_time);
                        text_duration.setText(itemEntity.getDuration());
                    } else {
                        holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);
                    }



                } catch (Exception ex) {
                    // Any exception while binding shows its message as a long toast.
                    Toast.makeText(VodAudioItemFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getVodList() {
        // A new Retrofit instance and service are built on each call, and the request runs
        // asynchronously.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NewsService newsService = retrofit.create(NewsService.class);
        Call<VodEntity> call = newsService.getVodList(nav_id);
        call.enqueue(new Callback<VodEntity>() {
            @Override
            public void onResponse(Call<VodEntity> call, Response<VodEntity> response) {
                // Error responses, and responses arriving after the fragment is detached, are
                // ignored without any message.
                if (!response.isSuccessful() || getActivity() == null) {
                    return;
                }
                VodEntity entity = response.body();
                // The cover view is looked up in the view saved by onCreateView. The cover loads
                // only when data, info and cover are all present.
                ImageView vod_audioimage = currentFragment.findViewById(R.id.vod_audioimage);
                if (entity.getData() != null && entity.getData().getInfo() != null && entity.getData().getInfo().getCover() != null) {
                    Glide.with(VodAudioItemFragment.this.getActivity())
                            .load(entity.getData().getInfo().getCover())
                            .into(vod_audioimage);
                }

                // Rows are replaced only when the list is non-empty. An empty or missing list
                // keeps the previous rows.
                if (entity.getData() != null && entity.getData().getList() != null && entity.getData().getList().size() > 0) {
                    ArrayList<VodEntity.DataBean.ItemEntity> newsSummaryList = (ArrayList<VodEntity.DataBean.ItemEntity>) entity.getData().getList();
                    totalList.clear();
                    totalList.addAll(newsSummaryList);
                    adapter.notifyDataSetChanged();
                }

            }

            // Failures are ignored, so the list stays as it was.
            @Override
            public void onFailure(Call<VodEntity> call, Throwable t) {

            }
        });
    }
}
