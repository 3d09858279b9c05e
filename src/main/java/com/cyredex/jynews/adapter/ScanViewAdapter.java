/*
 * Splits one chapter's text into fixed-size pages for a page-flipping view, sizing each page by
 * character count rather than by measured layout. The constructor picks the number of characters
 * per page from the screen size, and getCount derives the page count from that. addContent fills a
 * page view for a 1-based position with its slice of text and a position/total label.
 * Long-pressing a page's text opens a bottom dialog that appends a bookmark to the global settings
 * and saves them.
 */
package com.cyredex.jynews.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.BookMark;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.TimeUtils;

import java.util.ArrayList;

public class ScanViewAdapter extends PageAdapter {
    Activity context;
    /**
     * Default characters per page, kept only when DowordsCount matches no size bracket.
     */
    int pageWords = 350; //每页字数
    AssetManager am;
    String contentText;
    Dialog dialogBookMark;
    String chapterId;
    String bookId;
    String chapterName;

    public ScanViewAdapter(Activity context, String content, String chapterId, String bookId, String chapterName) {
        this.context = context;
        contentText = content;
        this.am = context.getAssets();
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.chapterName = chapterName;
        // Must run before any getCount or addContent call, since both divide the text by
        // pageWords.
        DowordsCount();
    }

    // 按屏幕尺寸确定每页字数
    private void DowordsCount() {
        // Screens are bracketed by pixel width, then by height. Widths up to 720 give 250, or 280
        // when the height exceeds 1300, and widths from 721 to 999 give 300. A 1080x2160 screen
        // falls between 1000 and 1900 wide and above 1900 high, giving 360, while widths above
        // 1900 give 380. In the middle bracket, a height of exactly 1900 or 1500 matches no branch
        // and keeps 350.
        Point outSize = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(outSize);
        if (outSize.x <= 720) {
            if (outSize.y > 1300) {
                pageWords = 280;
            } else {
                pageWords = 250;
            }
        }
        if (outSize.x < 1000 && outSize.x > 720) {
            pageWords = 300;
        }
        if (outSize.x >= 1000 && outSize.x <= 1900) {
            if (outSize.y > 1900) {
                pageWords = 360;
            } else if (outSize.y < 1900 & outSize.y > 1500) pageWords = 345;
            else if (outSize.y < 1500) {
                pageWords = 320;
            }
        } else if (outSize.x > 1900) {
            pageWords = 380;

        }

    }

    @Override
    public int getCount() {
        // Ceiling division: 700 characters at 300 per page give 700/300 = 2 with a remainder of
        // 100, so 3 pages; empty text gives 0 pages.
        int pagenum = contentText.length() % pageWords > 0 ? (contentText.length() / pageWords + 1) : contentText.length() / pageWords;
        return pagenum;
    }

    @Override
    public void addContent(View v, final int position) {
        TextView content = (TextView) v.findViewById(R.id.content);
        TextView tv = (TextView) v.findViewById(R.id.index);

        // Positions are 1-based: page p covers characters pageWords*(p-1) up to pageWords*p, and
        // the last page runs to the end of the text, so page 3 of 700 characters at 300 per page
        // is 600 to 700. A position outside 1 to getCount leaves the view unfilled.
        if (position - 1 >= 0 && position - 1 < getCount()) {
            if (position == getCount()) {
                content.setText(contentText.substring(pageWords * (position - 1), contentText.length()));
            } else {
                content.setText(contentText.substring(pageWords * (position - 1), pageWords * position));

            }
            // The listener captures this page's position, so the bookmark records the page that
            // was long-pressed.
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showAddBookMarkView(position);
                    return true;
                }
            });
            //tv内容
            tv.setText(position + "/" + getCount());
        }

    }

    @Override
    public View getView() {
        // Returns a fresh, unparented page view each time; addContent fills it afterwards.
        return LayoutInflater.from(context).inflate(R.layout.page_layout, null);
    }

    public void showAddBookMarkView(final int position) {
        dialogBookMark = new Dialog(context, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(context).inflate(R.layout.bookmark_view, null);
        //初始化控件
        TextView mark_add = (TextView) inflate.findViewById(R.id.book_add_mark);
        TextView mark_cancel = (TextView) inflate.findViewById(R.id.book_add_mark_cancel);

        mark_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookMark newMark = new BookMark();
                // The mark's book id is the list size before the add, so the first mark gets 0 and
                // the next gets 1; the real book id goes into the mark id as
                // bookId:chapterId:position.
                newMark.setBookId(String.valueOf(Global.getCurrentSetting().getBookMarkList().size()));
                newMark.setMarkName(chapterName + ": " + "第" + chapterId + "章 " + position + "页" + TimeUtils.getMarkTimeString());
                newMark.setMarkId(bookId + ":" + chapterId + ":" + position);
                newMark.setProcess(chapterName);
                ArrayList<BookMark> marklist = Global.getCurrentSetting().getBookMarkList();
                // The settings list is changed in place, set back, and then the whole setting is
                // written out through SettingHelper.
                marklist.add(newMark);

                Global.getCurrentSetting().setBookMarkList(marklist);
                SettingHelper.saveAppSetting(Global.getCurrentSetting());
                dialogBookMark.dismiss();
                Toast.makeText(context, "加入书签成功", Toast.LENGTH_LONG).show();
            }
        });
        mark_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBookMark.dismiss();
            }
        });
        // The dialog is laid out the same way as the reply sheet: full width, anchored to the
        // bottom edge.
        WindowManager.LayoutParams lp3 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogBookMark.setContentView(inflate, lp3);
        Rect frame = new Rect();
        Window dialogWindow = dialogBookMark.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.y = 0; // 新位置Y坐标
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度

        dialogWindow.setAttributes(lp);
        dialogBookMark.show();
    }
}
