/*
 * Lists the bookmarks held in the global app setting that belong to one book, identified by the
 * objectId argument. onCreate reads the argument and builds the adapter over totalList.
 * onCreateView binds the list and calls UpdateBookmarkList to refill totalList. Tapping a row
 * opens ReadActivity with parts of the mark's id, and each row's delete label removes the mark
 * from the list and from the saved setting.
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
import com.cyredex.jynews.entity.BookMark;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.ReadActivity;
import com.cyredex.jynews.utils.SettingHelper;

import java.util.ArrayList;

public class MarkFragment extends Fragment {
    private ListView lv;
    static String ARG_PARAM1 = "ARG_PARAM1";
    String objectId, nav_id;
    AbstractBaseAdapter<BookMark> adapter;
    ArrayList<BookMark> totalList;

    /**
     * Passes the book id under ARG_PARAM1; onCreate reads it back into objectId.
     */
    public static MarkFragment newInstance(String objectId) {
        MarkFragment fragment = new MarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, objectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chapter, container, false);
        lv = (ListView) v.findViewById(R.id.chapter_listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // markId is taken as three colon-separated parts: "b1:c7:120" gives objectId b1,
                // chapterId c7 and bookMark 120, and the part of markName before its first colon
                // becomes the chapter name.
                bundle.putString("objectId", totalList.get(position).getMarkId().split(":")[0]);
                bundle.putString("chapterId", totalList.get(position).getMarkId().split(":")[1]);
                bundle.putString("bookMark",totalList.get(position).getMarkId().split(":")[2]);
                bundle.putString("chapterName", totalList.get(position).getMarkName().split(":")[0]);
                Jumper.Goto(getActivity(), ReadActivity.class,bundle);
            }
        });

        UpdateBookmarkList();
        currentFragment=v;
        return v;
    }
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            objectId = getArguments().getString(ARG_PARAM1);
        }

        initData();
    }

    private void initData() {
        totalList = new ArrayList<>();
        adapter = new AbstractBaseAdapter<BookMark>(getActivity(), totalList, R.layout.chapter_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                BookMark bookMark = totalList.get(position);
                try {
                    TextView book_chapter_name = holder.findViewById(R.id.book_chapter_name);
                    book_chapter_name.setText(bookMark.getMarkName());

                    TextView book_mark_detelte = holder.findViewById(R.id.book_mark_detelte);
                    book_mark_detelte.setVisibility(View.VISIBLE);
                    book_mark_detelte.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // totalList.remove(position) returns the removed BookMark, which is
                            // then removed from the global list. The setting is saved before the
                            // list view refreshes.
                            Global.getCurrentSetting().getBookMarkList().remove(totalList.remove(position));
                            SettingHelper.saveAppSetting(Global.getCurrentSetting());
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    View currentFragment;

    /**
     * Can be called again to refresh the list; the trailing colon in the prefix keeps book id "1"
     * from matching marks of book "12".
     */
    public void UpdateBookmarkList(){
        totalList.clear();
        for (BookMark mark : Global.getCurrentSetting().getBookMarkList())
            if (mark.getMarkId().startsWith(objectId + ":")) totalList.add(mark);
        adapter.notifyDataSetChanged();
    }
}
