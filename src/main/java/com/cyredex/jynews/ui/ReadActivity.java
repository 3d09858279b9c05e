/*
 * Loads the text of one book chapter and shows it in a ScanView. onCreate reads the book id,
 * chapter id, chapter name and bookmark from the intent extras, then requests the chapter content.
 * The response builds a ScanViewAdapter from that content and those ids, and hands it to the view
 * with a starting page.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.ScanViewAdapter;
import com.cyredex.jynews.entity.BookContentEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.widget.ScanView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReadActivity extends AppCompatActivity {
    final Activity context = this;

    ScanView scanview;
    ScanViewAdapter adapter;
    String bookId;
    String chapterId;
    String chapterName;
    /**
     * Kept as a string from the extras; it is parsed into the starting page only when it is
     * non-empty.
     */
    String bookMark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        scanview = (ScanView) findViewById(R.id.scanview);
        Bundle bundle=getIntent().getExtras();
        bookId=bundle.getString("objectId");
        chapterId=bundle.getString("chapterId");
        chapterName=bundle.getString("chapterName");
        bookMark=bundle.getString("bookMark");
        // The fields above must be set before this call, because both the request and the adapter
        // read them.
        GetChapterContent();
    }
    private void GetChapterContent(){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        Call<BookContentEntity> call = appService.getChapterInfo(bookId,chapterId);
        call.enqueue(new Callback<BookContentEntity>() {
            @Override
            public void onResponse(Call<BookContentEntity> call, Response<BookContentEntity> response) {
                if(!response.isSuccessful())
                    Toast.makeText(context,"获取章节内容出错",Toast.LENGTH_SHORT).show();
                else {
                    BookContentEntity entity=response.body();
                    // The adapter gets the chapter content plus the chapter id, book id and
                    // chapter name read in onCreate.
                    adapter = new ScanViewAdapter(context,entity.getData().getContent(),chapterId,bookId,chapterName);
                    // A non-empty bookmark must be a decimal integer or Integer.parseInt throws
                    // NumberFormatException; "5" starts at 5, while an empty bookmark starts at 1.
                    if(!StringUtils.IsEmpty(bookMark))
                        scanview.setAdapter(adapter,Integer.parseInt(bookMark));
                    else scanview.setAdapter(adapter,1);
                }
            }

            @Override
            public void onFailure(Call<BookContentEntity> call, Throwable t) {
                // Network or conversion failures only show a toast, and the view gets no adapter.
                Toast.makeText(context,"获取章节内容出错",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
