/*
 * Shows a paged list of books and opens ChapterActivity for the tapped one. It uses the same
 * paging scheme as the ask list, but sends no token or signature. onCreate must run initData
 * before onCreateView attaches the adapter and requests page 1, and every response appends to the
 * totalList the adapter reads. onScroll marks when the last row is in view, and
 * onScrollStateChanged then requests the next page once scrolling stops, until a short page sets
 * isEnd.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.BookEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.ChapterActivity;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Page number sent to the server, starting at 1 and only ever incremented. Only the page 1
     * response clears totalList.
     */
    int pageCurrent = 1;
    boolean isAddMore; // 自动加载
    /**
     * Set once a page returns fewer than 20 items or no list. Nothing here clears it, so paging
     * stops for good after that.
     */
    boolean isEnd; // 是否最后一项
    public AbstractBaseAdapter<BookEntity.DataBean.ItemBean> adapter;
    ArrayList<BookEntity.DataBean.ItemBean> totalList;
    View currentFragment;
    String nav_id;
    private ListView lv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book, container, false);
        lv = (ListView) v.findViewById(R.id.listview_book);
        lv.setAdapter(this.adapter);
        lv.setOnScrollListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Sends the book's id and name as strings so ChapterActivity knows which book to
                // show.
                bundle.putString("objectId", totalList.get(position).getId());
                bundle.putString("bookName", totalList.get(position).getName());
                Jumper.Goto(getActivity(), ChapterActivity.class, bundle);
            }
        });
        getBookList();
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    private void initData() {
        this.totalList = new ArrayList<>();
        this.adapter = new AbstractBaseAdapter<BookEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.fragment_book_item) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                BookEntity.DataBean.ItemBean itemEntity = BookFragment.this.totalList.get(position);
                try {
                    ImageView iv = (ImageView) holder.findViewById(R.id.book_item_image);
                    // The cover is loaded only when its URL is non-empty.
                    if (!StringUtils.IsEmpty(itemEntity.getPic())) Glide.with(BookFragment.this.getActivity()).load(itemEntity.getPic()).into(iv);
                    TextView book_item_title = (TextView) holder.findViewById(R.id.book_item_title);
                    book_item_title.setText(itemEntity.getName());
                    TextView book_item_source = (TextView) holder.findViewById(R.id.book_item_source);
                    // Compares the two values as strings. For example, "30" and "12" give the
                    // total-and-latest text, while "30" and "30" give "30章全". A null chapter count
                    // throws here, and the catch below reports it.
                    if (!itemEntity.getChapters().equals(itemEntity.getNow_chapter())) {
                        book_item_source.setText("总章节: " + itemEntity.getChapters() + " 集，最新更新到：" + itemEntity.getNow_chapter() + " 章节");
                    } else {
                        book_item_source.setText(itemEntity.getChapters() + "章全");
                    }
                    TextView book_item_source2 = (TextView) holder.findViewById(R.id.book_item_source2);
                    // Joins the view count and the comment count. For example, 5 and 2 give "5次阅读
                    // 2条评论 ".
                    book_item_source2.setText(itemEntity.getView_count() + "次阅读 " + itemEntity.getComment_count() + "条评论 ");
                } catch (Exception ex) {
                    Toast.makeText(BookFragment.this.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Requests one page of books by page number only, parsing the reply with Gson.
     */
    private void getBookList() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        AppService appService = retrofit.create(AppService.class);
        Call<BookEntity> call = appService.getBookList(String.valueOf(pageCurrent));
        call.enqueue(new Callback<BookEntity>() {
            @Override
            public void onResponse(Call<BookEntity> call, Response<BookEntity> response) {
                // The callback can arrive after the fragment is detached, in which case the
                // response is ignored.
                if (getActivity() == null) return;
                if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) { // http status code, or no data
                    Toast.makeText(getActivity(), "获取图书列表出错", Toast.LENGTH_LONG).show();
                    return;
                }
                BookEntity entity = response.body();
                ArrayList<BookEntity.DataBean.ItemBean> newsSummaryList = (ArrayList<BookEntity.DataBean.ItemBean>) entity.getData().getItem();
                // A full page is taken to be 20 items. For example, 20 items allow another fetch,
                // while 7 items end paging.
                if (newsSummaryList == null || newsSummaryList.size() < 20) {
                    isEnd = true;
                }
                if (newsSummaryList != null && newsSummaryList.size() > 0) {
                    // Page 1 replaces the list; later pages append. An empty page leaves it
                    // unchanged.
                    if (pageCurrent == 1) totalList.clear();
                    totalList.addAll(newsSummaryList);
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onFailure(Call<BookEntity> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取图书列表出错", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fetches the next page when scrolling stops with the last row in view and isEnd still
        // false. pageCurrent is raised before the request is sent.
        if (isAddMore && scrollState == SCROLL_STATE_IDLE && !isEnd) {
            pageCurrent++;
            getBookList();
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
}
