/*
 * Shows the signed-in user's feedback entries along with any replies. onCreate builds the adapter
 * over totalList before the view exists. onCreateView attaches the adapter and requests the list
 * from the server, so each new view triggers a fresh fetch. The request sends the global token, a
 * timestamp and a signature from Md5Helper. A successful response replaces totalList's contents,
 * and a nonzero code is handed to Jumper.checkLostToken.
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
import com.cyredex.jynews.entity.AdviceListResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAdviceFragment extends Fragment {
    private ListView lv;
    /**
     * Wraps totalList; a fetch changes the list in place and then notifies this adapter.
     */
    public AbstractBaseAdapter<AdviceListResult.DataBean> adapter;
    ArrayList<AdviceListResult.DataBean> totalList;

    public MyAdviceFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_advice, container, false);
        lv = (ListView) v.findViewById(R.id.myadvice_listView);
        // The adapter already exists here because onCreate runs before onCreateView.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        getMyAdviceList();

        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        initData();
    }

    private void initData() {
        totalList = new ArrayList<>();
        adapter = new AbstractBaseAdapter<AdviceListResult.DataBean>(getActivity(), totalList, R.layout.common_ask_item) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                AdviceListResult.DataBean itemEntity = totalList.get(position);
                try {
                    // Empty fields are set to "" explicitly, because ListView reuses row views and
                    // a reused row would otherwise keep the previous row's text.
                    if (!StringUtils.IsEmpty(itemEntity.getAnswer())) {
                        TextView advice_answer = holder.findViewById(R.id.advice_answer);
                        advice_answer.setText(itemEntity.getAnswer());
                    } else {
                        ((TextView) holder.findViewById(R.id.advice_answer)).setText("");
                    }
                    if (!StringUtils.IsEmpty(itemEntity.getContent())) {
                        TextView advice_content = holder.findViewById(R.id.advice_content);
                        advice_content.setText(itemEntity.getContent());
                    } else {
                        ((TextView) holder.findViewById(R.id.advice_content)).setText("");
                    }

                } catch (Exception ex) {
                    // Any binding error is shown as a long toast instead of propagating.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getMyAdviceList(){
        // A new Retrofit instance and service proxy are built on every fetch.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AccountService accountService=retrofit.create(AccountService.class);

        // The signature is derived from the token and this timestamp, and both travel with the
        // request.
        String ts= Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<AdviceListResult> call=accountService.postDoMyAdvice(token,Md5Helper.getSignedString(token, ts),ts);
        call.enqueue(new Callback<AdviceListResult>() {
            @Override
            public void onResponse(Call<AdviceListResult> call, Response<AdviceListResult> response) {
                // The response can arrive after the fragment has been detached; getActivity() is
                // then null and the response is ignored.
                if (getActivity() == null) return;
                if(!response.isSuccessful()){
                    Toast.makeText(getActivity(),"获取反馈信息列表错误",Toast.LENGTH_SHORT).show();
                }else{
                    AdviceListResult result=response.body();
                    if(result.getCode()==0){
                        // Both branches clear totalList, so a null or empty data list leaves the
                        // screen empty instead of showing older entries.
                        if(result.getData()!=null&&result.getData().size()>0) {
                            totalList.clear();
                            totalList.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        }else{
                            totalList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }else{//检查Token过期
                        // The list keeps whatever it showed before; only the server's message is
                        // passed on.
                        Jumper.checkLostToken(result.getMsg(),getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Call<AdviceListResult> call, Throwable t) {
                // A network failure keeps the current entries and shows the same toast as an
                // unsuccessful HTTP status.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"获取反馈信息列表错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

}
