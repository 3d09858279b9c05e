/*
 * Shows the chapter list of one book and opens a chosen chapter for reading. newInstance stores
 * the book id and name as arguments. onCreate reads them and builds the adapter over an empty
 * totalList. onCreateView attaches that adapter, wires row clicks and starts an asynchronous
 * fetch. The fetch callback refills totalList in place and notifies the adapter, so the list view,
 * the adapter's bindData and the click handler all read the same list object.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.ChapterEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.ReadActivity;
import com.cyredex.jynews.utils.ChapterHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 章节列表
 */

public class ChapterFragment extends Fragment {

    /**
     * Bundle keys: ARG_PARAM1 carries the book object id and ARG_PARAM2 the book name; newInstance
     * writes them and onCreate reads them.
     */
    static String ARG_PARAM1 = "ARG_PARAM1";
    static String ARG_PARAM2 = "ARG_PARAM2";
    String objectId;
    String bookName;
    View currentFragment;
    String nav_id;
    private ListView lv;
    /**
     * Built in initData during onCreate, which runs before onCreateView, so it already exists when
     * the ListView is given it.
     */
    public AbstractBaseAdapter<ChapterEntity.DataBean.ItemBean> adapter;
    /**
     * Filled only by the network callback. It is cleared and refilled rather than replaced, so
     * bindData and the click handler always index the data currently shown.
     */
    ArrayList<ChapterEntity.DataBean.ItemBean> totalList;

    /**
     * Create the fragment through this factory so that the id and name travel in the arguments
     * bundle, which Android restores when it re-creates the fragment.
     */
    public static ChapterFragment newInstance(String objectId, String bookName) {
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, objectId);
        args.putString(ARG_PARAM2, bookName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chapter, container, false);

        lv = (ListView) v.findViewById(R.id.chapter_listView);

        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle bundle = new Bundle();
                bundle.putString("objectId", objectId);
                // The clicked position indexes totalList directly. The reader receives that row's
                // chapters value as the chapter id, while chapterName carries the book name, not
                // the chapter name.
                bundle.putString("chapterId", totalList.get(i).getChapters());
                bundle.putString("chapterName", bookName);

                Jumper.Goto(getActivity(), ReadActivity.class, bundle);
            }
        });
        // Runs on every view creation. Until the answer arrives, the list shows whatever totalList
        // already holds, which is empty on first show.
        getChapterList();

        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // arguments
        if (getArguments() != null) {
            // Without arguments, objectId and bookName stay null.
            objectId = getArguments().getString(ARG_PARAM1);
            bookName = getArguments().getString(ARG_PARAM2);
        }

        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        totalList = new ArrayList<>();

        adapter = new AbstractBaseAdapter<ChapterEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.chapter_item) {
            @Override
            public void bindData(int i, ViewHolder holder) {
                ChapterEntity.DataBean.ItemBean bean = totalList.get(i);
                try {
                    TextView book_chapter_name = (TextView) holder.findViewById(R.id.book_chapter_name);
                    // The label is built from 第, then the chapter number converted by
                    // ChapterHelper.ToCH, then 章 and the chapter name. A chapters value that is
                    // not an integer makes parseInt throw; that exception is caught and its
                    // message is shown as a toast instead of a label.
                    book_chapter_name.setText("第" + ChapterHelper.ToCH(
                            Integer.parseInt(totalList.get(i).getChapters())) + "章  " + totalList.get(i).getNameX());
                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getChapterList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AppService appService = retrofit.create(AppService.class);

        Call<ChapterEntity> call = appService.getChapterList(objectId);
        call.enqueue(new Callback<ChapterEntity>() {
            @Override
            public void onResponse(Call<ChapterEntity> call, Response<ChapterEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getActivity(), "获取章节列表出错", Toast.LENGTH_SHORT).show();
                } else {
                    ChapterEntity entity = response.body();
                    // A missing or empty item list leaves the current rows unchanged and shows no
                    // message.
                    if (entity.getData() != null && entity.getData().getItem() != null && entity.getData().getItem().size() > 0) {
                        ArrayList<ChapterEntity.DataBean.ItemBean> newsSummaryList
                                = (ArrayList<ChapterEntity.DataBean.ItemBean>) entity.getData().getItem();
                        // Clearing and then adding keeps the same list instance that the adapter
                        // was constructed with.
                        totalList.clear();
                        totalList.addAll(newsSummaryList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<ChapterEntity> call, Throwable t) {
                Toast.makeText(getActivity(), "获取章节列表出错", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
