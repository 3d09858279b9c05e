/*
 * Shows the signed-in user's list of questions in a ListView and lets the user open AnswerActivity
 * for a question that has not been answered yet. onCreate builds the backing list and the adapter
 * first. onCreateView then attaches that adapter and starts an asynchronous Retrofit request,
 * whose callback refills the list and notifies the adapter. totalList is the one piece of state
 * shared by the row binder, both click handlers and the network callback, and all of them index it
 * by the same position.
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
import com.cyredex.jynews.entity.MyAnswerEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.ui.AnswerActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAnswerFragment extends Fragment {
    View currentFragment;
    static String ARG_PARAM1 = "ARG_PARAM1";
    static String ARG_PARAM2 = "ARG_PARAM2";

    String nav_id;
    String bookName;
    String objectId;

    /**
     * Built in initData around totalList, and it must exist before onCreateView hands it to the
     * ListView.
     */
    public AbstractBaseAdapter<MyAnswerEntity.DataBean.ItemBean> adapter;
    /**
     * Created once in initData and afterwards only cleared and refilled, never reassigned, so the
     * list given to the adapter constructor is the same list the callback updates.
     */
    ArrayList<MyAnswerEntity.DataBean.ItemBean> totalList;
    private ListView lv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 显示列表
        View v = inflater.inflate(R.layout.fragment_ask_item, container, false);
        lv = (ListView) v.findViewById(R.id.ask_item_listView);
        // This relies on onCreate, which runs before onCreateView, having already built the
        // adapter through initData.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row counts as unanswered when its answer text is empty, and only then are its
                // topic id, question text and question id packed under the keys AnswerActivity is
                // started with; tapping an answered row only shows a toast.
                if (StringUtils.IsEmpty(totalList.get(position).getAnswer())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topicId", totalList.get(position).getTopicid());
                    bundle.putString("question", totalList.get(position).getQuestion());
                    bundle.putString("questionId", totalList.get(position).getId());
                    Jumper.Goto(getActivity(), AnswerActivity.class, bundle);
                } else {
                    Toast.makeText(getActivity(), "已经回答过该问题", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The list is requested on every view creation, so coming back to this fragment reloads
        // it, and the rows stay empty until the callback arrives.
        getMyAnswerList(); // 从网络获取数据
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // This has to run in onCreate rather than onCreateView so the list and adapter exist
        // before the view is inflated; getActivity is already set here because a fragment is
        // attached before onCreate.
        initData();
    }

    private void initData() {
        //初始化总数据表
        totalList = new ArrayList<MyAnswerEntity.DataBean.ItemBean>();

        //初始化适配器
        adapter = new AbstractBaseAdapter<MyAnswerEntity.DataBean.ItemBean>(getActivity(), totalList, R.layout.myask_answer_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                MyAnswerEntity.DataBean.ItemBean bean = totalList.get(position);
                try {
                    TextView myanswer_content = (TextView) holder.findViewById(R.id.myanswer_content);
                    TextView myanswer_answer = (TextView) holder.findViewById(R.id.myanswer_answer);
                    TextView myanswer_source = (TextView) holder.findViewById(R.id.myanswer_source);

                    // The label follows the same rule as the item click: a non-empty answer gives
                    // a gray 已回答 and an empty one gives a red 回答.
                    if(!StringUtils.IsEmpty(totalList.get(position).getAnswer())){
                        myanswer_answer.setText("已回答");
                        myanswer_answer.setTextColor(getResources().getColor(R.color.colorgray1));
                    } else {
                        myanswer_answer.setText("回答");
                        myanswer_answer.setTextColor(getResources().getColor(R.color.colorred1));
                    }


                    myanswer_content.setText(totalList.get(position).getQuestion());

                    // The label has its own listener, which checks the question text rather than
                    // the answer, so tapping the label opens AnswerActivity whenever the question
                    // is non-empty.
                    myanswer_answer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!StringUtils.IsEmpty(totalList.get(position).getQuestion())){
                                Bundle bundle = new Bundle();
                                bundle.putString("topicId", totalList.get(position).getTopicid());
                                bundle.putString("question", totalList.get(position).getQuestion());
                                bundle.putString("questionId", totalList.get(position).getId());
                                Jumper.Goto(getActivity(), AnswerActivity.class, bundle);
                            }
                        }
                    });

                    // TimeUtils.getAskTime turns the raw question time into the text shown in the
                    // source field.
                    myanswer_source.setText( TimeUtils.getAskTime( totalList.get(position).getQuestion_time() ) );
                } catch (Exception ex) {
                    // Any exception while binding one row is reported as a long toast instead of
                    // propagating out of the adapter.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * 从网络获取我的回答
     */
    public void getMyAnswerList() {

        //1. 构建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //2. 建筑服务
        AppService appService = retrofit.create(AppService.class);
        // ts is read once, so the value signed together with the token and the plain value sent
        // with the request are identical.
        String ts = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<MyAnswerEntity> call = appService.getMyAnswer(token, Md5Helper.getSignedString(token, ts), ts);

        //3. 调用，获取json转对象
        call.enqueue(new Callback<MyAnswerEntity>() {
            @Override
            public void onResponse(Call<MyAnswerEntity> call, Response<MyAnswerEntity> response) {
                // The callback can arrive after the fragment has detached, and then getActivity is
                // null, so neither a toast nor a list update is attempted.
                if (getActivity() == null) return;
                // The || short-circuits, so the body is read only after a successful HTTP status,
                // and a successful reply without data still counts as an error.
                if (!response.isSuccessful() || response.body().getData() == null) {
                    Toast.makeText(getActivity(), "获取回答列表出错", Toast.LENGTH_SHORT).show();
                } else {
                    //如果未问题
                    MyAnswerEntity entity = response.body();
                    // Clearing before addAll replaces the rows instead of appending to them, so
                    // repeated loads do not duplicate entries.
                    totalList.clear();
                    totalList.addAll(entity.getData().getItem());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MyAnswerEntity> call, Throwable t) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "获取回答列表出错", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
