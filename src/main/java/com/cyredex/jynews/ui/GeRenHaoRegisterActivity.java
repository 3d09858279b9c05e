/*
 * Collects registration details for a personal account, uploads a picked avatar image, and submits
 * everything in one request. Tapping the avatar opens the gallery. onActivityResult shows the
 * picked image with Glide and uploads it through sendPic, and a successful upload stores the
 * returned URL in pic_path. commit checks the fields in a fixed order and calls uploadInfo only
 * when all pass, so submission needs a finished upload first. The SMS button sends a code and
 * starts a countdown driven by handler messages with what 10, and tv_ztlx's text is mapped to a
 * numeric type code by judgeType.
 */
package com.cyredex.jynews.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class GeRenHaoRegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_ztlx;
    private EditText ed_zfb;
    private EditText ed_detail;
    private EditText ed_phone;
    private EditText ed_password;
    private EditText ed_password2;
    private EditText ed_yyz;
    private EditText ed_gzhmc;
    private EditText ed_sfz;
    private EditText ed_yzm;
    private RoundedImageView rv;
    private Button bt_getyzm;
    private Button bt_commit;

    /**
     * Null until an avatar upload succeeds, then the full URL built from the upload response.
     * commit refuses to submit while it is null.
     */
    private String pic_path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenhao_register);
        initView();
    }

    private void initView() {
        ed_zfb = (EditText) findViewById(R.id.ed_gerenhao_register_zfb);
        ed_detail = (EditText) findViewById(R.id.ed_gerenhao_register_gzh_detail);
        ed_phone = (EditText)findViewById(R.id.ed_gerenhao_register_phone);
        ed_password = (EditText)findViewById(R.id.ed_gerenhao_register_password);
        ed_password2 = (EditText)findViewById(R.id.ed_gerenhao_register_password2);
        ed_gzhmc = (EditText)findViewById(R.id.ed_gerenhao_register_gzh_name);
        ed_sfz = (EditText)findViewById(R.id.ed_gerenhao_register_sfz);
        ed_yzm = (EditText)findViewById(R.id.ed_gerenhao_register_yzm);



        tv_ztlx = (TextView)findViewById(R.id.tv_gerenhao_register_ztlx);
        rv = (RoundedImageView) findViewById(R.id.rv_gerenhao_register);
        bt_getyzm = (Button)findViewById(R.id.bt_gerenhao_register_get_yzm);
        bt_commit = (Button) findViewById(R.id.bt_gerenhao_register_commit);
        iv_back = (ImageView) findViewById(R.id.iv_gerenhao_register_back);

        // Click listeners go on the back icon, avatar, SMS button and commit button; onClick
        // dispatches on the view id.
        bt_getyzm.setOnClickListener(this);
        ed_yyz = (EditText)findViewById(R.id.ed_gerenhao_register_yyz_name);

        iv_back.setOnClickListener(this);
        rv.setOnClickListener(this);
        bt_commit.setOnClickListener(this);

        // With this preset text, the "请选择" check in commit passes, and judgeType maps the value to
        // "3".
        tv_ztlx.setText("个人个人号");

    }

    /**
     * Seconds left in the resend countdown, decremented by the handler on each tick.
     */
    int smsTime=60;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_gerenhao_register_back:
                finish();
                break;
            case R.id.tv_gerenhao_register_ztlx:
                showChooseZTLXDialog();
                break;
            case R.id.rv_gerenhao_register:
                showChangeHeadView();
                break;
            case R.id.bt_gerenhao_register_get_yzm:

                getSmsCode();
                break;
            case R.id.bt_gerenhao_register_commit:
                commit();
                break;
        }
    }

    private void getSmsCode() {
        // Only the length is checked here; any 11 characters pass.
        if(ed_phone.getText().toString().length() != 11 ){
            ToastUtils.show(this,"请输入正确的手机号");
            return;
        }
        SendSMSCode(ed_phone.getText().toString());
        // The button is greyed and disabled before the countdown so it cannot be tapped again
        // while it runs. The first message is handled right away, so smsTime goes from 60 to 59
        // and the preset text is replaced by "59秒后重发".
        bt_getyzm.setTextColor(getResources().getColor(R.color.white_bb));
        bt_getyzm.setText("60秒后重新发送");
        bt_getyzm.setEnabled(false);
        handler.sendEmptyMessage(10);
    }

    // message 10 ticks the resend countdown once per second
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==10 ){
                // At 0 the button is re-enabled and restored, and no further message is posted,
                // which ends the loop. smsTime is set to 10, so a later countdown starts from 10.
                if (smsTime ==0){
                    bt_getyzm.setEnabled(true);
                    bt_getyzm.setText("获取验证码");
                    bt_getyzm.setTextColor(getResources().getColor(R.color.color_blue));
                    smsTime = 10;
                }else {
                    smsTime--;
                    bt_getyzm.setText(smsTime+"秒后重发");
                    // Each tick posts the next one 1000 ms later. Starting from 60, there are 60
                    // decrements followed by one more message at 0 that stops the loop.
                    handler.sendEmptyMessageDelayed(10,1000);
                }
            }
        }
    };

    public void SendSMSCode(String userName){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);
        Call<SignResult> call = accountService.postSendSMS(userName);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                // A null body means a non-2xx or empty response; it is routed into onFailure so
                // the HTTP status message is toasted.
                SignResult result = response.body();
                if (result == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                if (result.getCode() == 0) {
                    Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void commit() {
        // Checks stop at the first failure with one toast. A password of 6 or more characters
        // passes the length rule, for example "abc123". Empty name, operator, ID number, code or
        // Alipay account each stop with their own message, while ed_detail is never checked.
        if(ed_phone.getText().toString().length()!= 11){
            ToastUtils.show(this,"请输入正确的手机号");
        }else if(ed_password.getText().toString().length() == 0|| ed_password.getText().toString().length() < 6){
            ToastUtils.show(this,"请输入大于6位数的密码");
        }else if(!ed_password.getText().toString().equals(ed_password2.getText().toString())){
            ToastUtils.show(this,"请确认两次密码输入一致");
        }else if (ed_gzhmc.getText().toString() == null || ed_gzhmc.getText().toString().equals("")) {
            ToastUtils.show(this, "请输入公众号名称");
        }else if (ed_yyz.getText().toString() == null || ed_yyz.getText().toString().equals("")) {
            ToastUtils.show(this, "请输入运营者姓名");
        }
        else if (ed_sfz.getText().toString() == null || ed_sfz.getText().toString().equals("")) {
            ToastUtils.show(this, "请输入身份证号码");
        }else if(tv_ztlx.getText().toString().equals("请选择")){
            ToastUtils.show(this,"请选择主体类型");
        }else if(pic_path == null){
            ToastUtils.show(this,"请选择头像");
        }else if(ed_yzm.getText().toString() == null || ed_yzm.getText().toString().equals("")){
            ToastUtils.show(this,"请输入输入验证码");
        }else if(ed_zfb.getText().toString() == null || ed_zfb.getText().toString().equals("")){
            ToastUtils.show(this,"请输入支付宝账号");
        } else {
            uploadInfo();
        }
    }

    private void showChangeHeadView() {
        // Request code 100 is the value matched in onActivityResult to receive the picked image.
        Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i,100);
    }

    private void showChooseZTLXDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择主题类型");

        // The order of this list matches judgeType's mapping: index 0 to 4 map to "1" to "5".
        final String types[] = new String[]{"管理员", "普通用户", "个人个人号", "公司个人号", "政府机关个人号"};
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_ztlx.setText(types[which]);
            }
        });
        builder.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100:
                // A cancelled pick gives null data and is ignored. Exceptions thrown by Glide or
                // by sendPic's path lookup show the unsupported-image toast instead.
                if(data != null && data.getData() != null){
                    try{
                        Uri selectedImage = data.getData();
                        Glide.with(this).load(selectedImage).into(rv);
                        sendPic(selectedImage);
                    }catch (Exception e){
                        ToastUtils.show(this,"暂不支持此图片，请重新选择");
                    }
                }
                break;
        }
    }

    private void sendPic(Uri u){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SettingService settingService = retrofit.create(SettingService.class);
        Map<String, RequestBody> filesUpLoadList = new HashMap<>();
        File f = new File(getPath(u));
        // With @PartMap Retrofit writes form-data; name="<key>", so a key built from a.jpg becomes
        // name="file"; filename="a.jpg".
        if (f != null) {
            // the part name carries the file name into the multipart header
            filesUpLoadList.put("file\"; filename=\"" + f.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), f));
        }
        Call<FileUploadResult> call = settingService.updaloadFile(filesUpLoadList);
        call.enqueue(new Callback<FileUploadResult>() {
            @Override
            public void onResponse(Call<FileUploadResult> call, Response<FileUploadResult> response) {
               if(response.isSuccessful()){
                   FileUploadResult result = response.body();
                   ToastUtils.show(GeRenHaoRegisterActivity.this,"上传成功");
                   pic_path = "https://api.newsapp.example/"+result.getData().getUrl();
               }else {
                   ToastUtils.show(GeRenHaoRegisterActivity.this,"上传失败");
               }
            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t) {

            }
        });
    }

    private void uploadInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        // Argument order is phone, password, account name, operator, ID number, type code, device
        // model, channel id, SMS code, avatar URL, detail, token, Alipay account.
        Call<String> call = appService.postGeRenHaoRegister(ed_phone.getText().toString(),
                ed_password.getText().toString(),ed_gzhmc.getText().toString(),
                ed_yyz.getText().toString(),ed_sfz.getText().toString(),
                judgeType(tv_ztlx.getText().toString()), Build.MODEL,
                Global.channelId,ed_yzm.getText().toString(),
                pic_path,ed_detail.getText().toString(),Global.getToken(),ed_zfb.getText().toString());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    // The body arrives as a raw String through the scalars converter and is parsed
                    // here. "code" is compared as the string "0"; success finishes the screen and
                    // any other value shows "msg". A null or non-JSON body throws and is passed to
                    // onFailure.
                    JSONObject j = new JSONObject(response.body());
                    if (j.getString("code").equals("0")) {
                        ToastUtils.show(GeRenHaoRegisterActivity.this, "注册成功，请等待审核");
                        finish();
                    } else {
                        ToastUtils.show(GeRenHaoRegisterActivity.this, j.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    private String judgeType(String s){
        // Matches the exact text: 管理员→"1", 普通用户→"2", 个人个人号→"3", 公司个人号→"4", and anything else→"5".
        return s.equals("管理员")?"1":(s.equals("普通用户"))?"2":(s.equals("个人个人号")?"3":(s.equals("公司个人号")?"4":"5"));
    }

    private String getPath(Uri uri) {
        // Queries MediaStore for the DATA column of the picked URI and returns the first row.
        // managedQuery ties the cursor to this activity's lifecycle.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
