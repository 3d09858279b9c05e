/*
 * Shows and edits the signed-in user's profile: nickname, signature, real name, an account text
 * held in ed_zfb, sex, birthday and avatar. After a login check, setUpView copies the shared
 * account from Global.getCurrentAccount() into the views. onClick sends each row to InputActivity
 * under a request code, to a bottom-sheet dialog, or to a date picker, and the results return
 * through onActivityResult and result(). Those write into the views and then call
 * UpdateAccountInfo, which posts the view texts, the sex field and values from the account object,
 * and copies the texts back into the account on success. Avatar changes go from camera or album to
 * a thumbnail, then to a PNG file on external storage, then to DoUpload, whose success stores the
 * returned URL and calls UpdateAccountInfo again.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.cyredex.jynews.widget.AlertView;
import com.cyredex.jynews.widget.OnConfirmeListener;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Also implements OnConfirmeListener, because result(String) is that interface's callback; the
 * date AlertView is handed this activity and reports the picked date through it.
 */
public class AccountInfoActivity extends AppCompatActivity implements View.OnClickListener, OnConfirmeListener {

    TextView textbirth;
    TextView textSex;
    RelativeLayout rl_true_name;
    RelativeLayout rl_zfb;
    /**
     * Same object as this; anonymous listeners and callbacks use it where this would mean the
     * listener itself.
     */
    Activity context = this;

    /**
     * "0" is shown as 男 and any other value as 女; the default "1" is what UpdateAccountInfo sends
     * when the account has no sex set.
     */
    String sex = "1";

    Dialog dialogChangeHead;
    Dialog dialogChangeSex;

    /**
     * UpdateAccountInfo reads these four texts rather than the account object, so a new value must
     * be written into its view before that call.
     */
    TextView ed_Sign, ed_name, ed_true_name, ed_zfb;

    InputMethodManager imm;

    /**
     * Target file created before the camera is launched; onActivityResult falls back to its path
     * when the result carries no intent.
     */
    File photoFile;
    /**
     * Path of the image to be thumbnailed, reassigned on each RESULT_OK result in
     * onActivityResult.
     */
    String photopATH;

    /**
     * ivhead is the avatar on the page; image_select_head is the preview inside the avatar dialog
     * and is only assigned once showChangeHeadView has run.
     */
    RoundedImageView ivhead, image_select_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        // setUpView runs only when CheckLogin returns true; otherwise the layout stays without
        // data or listeners.
        if(CheckLogin())
        { setUpView();}
    }

    //检测是否登录
    public boolean CheckLogin()
    {
        // The bundle tags the check with "from" = "account"; Jumper.CheckLogin receives it and its
        // boolean decides whether the page is filled in.
        Bundle bundle = new Bundle();
        bundle.putString("from","account");
        return Jumper.CheckLogin(this, bundle);
    }

    /**
     * Most rows register the container layout, the label and the value view with this activity, so
     * a tap on any of the three reaches the same case in onClick.
     */
    private void setUpView()
    {
        //软键盘
        imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);


        textSex = (TextView) findViewById(R.id.account_change_sex_image);
        textSex.setOnClickListener(this);

        findViewById(R.id.account_change_sex).setOnClickListener(this);
        findViewById(R.id.layout_change_sex).setOnClickListener(this);

        ed_zfb = (TextView)findViewById(R.id.account_zfb2);
        // The payment account and real name are written without an emptiness check and outside the
        // try block below.
        ed_zfb.setText(Global.getCurrentAccount().getAliaccount());

        ed_true_name = (TextView)findViewById(R.id.account_change_true_name_image);
        ed_true_name.setText(Global.getCurrentAccount().getTruename());

        rl_true_name = (RelativeLayout)findViewById(R.id.layout_change_true_name);
        rl_true_name.setOnClickListener(this);

        rl_zfb = (RelativeLayout)findViewById(R.id.rl_zfb);
        rl_zfb.setOnClickListener(this);

        ed_name = (TextView)findViewById(R.id.account_change_name_image);
        findViewById(R.id.account_change_name).setOnClickListener(this);
        findViewById(R.id.layout_change_name).setOnClickListener(this);

        ed_Sign = (TextView)findViewById(R.id.account_change_sign_image);
        findViewById(R.id.layout_change_sign).setOnClickListener(this);
        findViewById(R.id.account_change_sign).setOnClickListener(this);


        textbirth = (TextView) findViewById(R.id.account_change_birth_birth);
        textbirth.setOnClickListener(this);

        findViewById(R.id.account_change_birth).setOnClickListener(this);
        findViewById(R.id.layout_change_birth).setOnClickListener(this);

        ivhead = (RoundedImageView) findViewById(R.id.account_change_head_image);
        ivhead.setOnClickListener(this);

        findViewById(R.id.account_change_head).setOnClickListener(this);
        findViewById(R.id.layout_change_head).setOnClickListener(this);

        // Each optional field is copied only when non-empty, so the layout's default text stays
        // for missing values; an exception from the account getters is swallowed and skips the
        // rest of this block.
        try {
            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getNickname())) {
                ed_name.setText(Global.getCurrentAccount().getNickname());
            }

            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getUser_signature())) {
                ed_Sign.setText(Global.getCurrentAccount().getUser_signature());
            }
            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getAvatar())) {
                Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(ivhead);
            }

            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getBirthday())) {
                textbirth.setText(Global.getCurrentAccount().getBirthday());
            }

            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getSex())) {
                // Example: getSex() "0" shows 男, while "1" or any other non-empty value shows 女;
                // the raw value is kept in sex for the next update.
                textSex.setText((Global.getCurrentAccount().getSex().equals("0")) ? "男" : "女");
                sex = Global.getCurrentAccount().getSex();
            }
        } catch (Exception e) {

        }


        // Acts only on ACTION_DOWN of Enter, so one key press does not fire for both down and up;
        // it posts the current texts, drops focus, hides the soft keyboard and returns true to
        // consume the event.
        ed_name.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    UpdateAccountInfo();
                    ed_name.setFocusable(false);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Same Enter handling as the nickname view, applied to the signature.
        ed_Sign.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    UpdateAccountInfo();
                    ed_Sign.setFocusable(false);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Same Enter handling for the real name; this view is not made unfocusable below.
        ed_true_name.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean handled = false;
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    UpdateAccountInfo();
                    ed_true_name.setFocusable(false);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Jumper.goBack();
            }
        });

        // Name and signature start unfocusable, so their text changes through the InputActivity
        // screens opened from onClick.
        ed_name.setFocusable(false);
        ed_Sign.setFocusable(false);

    }

    @Override
    public void onClick(View v)
    {

        // Request codes match onActivityResult: 1001 nickname, 1002 signature, 1003 the ed_zfb
        // text, 1004 real name. Each launch passes a prompt as "title" and the current text as
        // "message".
        switch (v.getId())
        {

            case R.id.layout_change_head:
            case R.id.account_change_head:
            case R.id.account_change_head_image:
                showChangeHeadView();
                break;

            case R.id.layout_change_name:
            case R.id.account_change_name:
            case R.id.account_change_name_image:
                Intent intent = new Intent(this,InputActivity.class);
                intent.putExtra("title","请输入昵称");
                intent.putExtra("message",ed_name.getText().toString());
                startActivityForResult(intent,1001);
                break;

            // Only the container layout is registered for the real-name row, so it is the only id
            // listed here.
            case R.id.layout_change_true_name:
                Intent intent1 = new Intent(this,InputActivity.class);
                intent1.putExtra("title","请输入真名");
                intent1.putExtra("message",ed_true_name.getText().toString());
                startActivityForResult(intent1,1004);
                break;


            case R.id.layout_change_sex:
            case R.id.account_change_sex:
            case R.id.account_change_sex_image:
                showChangeSexView();
                break;
            case R.id.layout_change_birth:
            case R.id.account_change_birth:
            case R.id.account_change_birth_birth:
                // The picker spans the years 1930 to 2020, and the chosen date comes back through
                // result().
                AlertView time_view = new AlertView("请选择日期", this, 1930, 2020, AccountInfoActivity.this);
                time_view.show();
                break;
            case R.id.rl_zfb:
                Intent intent2 = new Intent(this,InputActivity.class);
                intent2.putExtra("title","请输入支付宝账号");
                intent2.putExtra("message",ed_zfb.getText().toString());
                startActivityForResult(intent2,1003);
                break;
            case R.id.layout_change_sign:
            case R.id.account_change_sign:
            case R.id.account_change_sign_image:
                Intent intent3 = new Intent(this,InputActivity.class);
                intent3.putExtra("title","请输入个性签名");
                intent3.putExtra("message",ed_Sign.getText().toString());
                startActivityForResult(intent3,1002);
                break;
            default:
                break;
        }
    }

    //调用相机拍照
    public void DoCamraPhoto() {
        // The camera gets an output file so the full-size photo lands in photoFile; the result
        // returns under request code 3.
        Intent camraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The temp file is created only when some app handles the capture intent; if none does, or
        // creation throws, photoFile keeps its earlier value and the toast below is shown when
        // that is null or absent.
        if (camraIntent.resolveActivity(getPackageManager()) != null) {
            try {
                photoFile = savePhotoAsAFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (photoFile != null && photoFile.exists()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                camraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(camraIntent, 3);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                camraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(camraIntent, 3);
            }
        } else {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
        }
    }

    private File savePhotoAsAFile() throws IOException {
        // The name is "jpg_" plus the current time as yyyyMMdd_HHmmss plus "_"; createTempFile
        // appends a unique number and ".jpg" and creates the empty file in the public Pictures
        // directory.
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "jpg_" + dateStr + "_";
        File storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storeDir);
        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the image path comes from the result intent's data Uri, resolved through
        // MediaStore; with no intent, as when the camera wrote to EXTRA_OUTPUT, photoFile's path
        // is used.
        if (resultCode == RESULT_OK)
        {
            if (data != null) {
                Uri uri = data.getData();
                photopATH = uri2filePath(uri);

            } else {
                photopATH = photoFile.getAbsolutePath();
            }
            // For camera (3) and album (4), the image is shrunk by createThumbnail, written to the
            // head icon file by saveMyBitmap, and shown in the dialog preview from PNG bytes; the
            // upload waits for the dialog's finish button.
            switch (requestCode) {
                case 3:
                case 4:

                    if (!StringUtils.IsEmpty(photopATH)) {
                        //调用录制的相片
                        Bitmap bitmap = createThumbnail(photopATH);
                        saveMyBitmap(bitmap);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        Glide.with(this).load(bytes).into(image_select_head);

                    }
                    break;
            }

            // Codes 1 and 2 show the value already held in the account object and then push the
            // whole profile.
            switch (requestCode)//用户名
            {
                case 1:
                    ed_name.setText(Global.getCurrentAccount().getNickname());
                    UpdateAccountInfo();
                    break;
                case 2://签名
                    ed_Sign.setText(Global.getCurrentAccount().getUser_signature().toString());
                    UpdateAccountInfo();
                    break;
            }
        }

        // InputActivity answers in a "data" string extra, checked whatever the resultCode. The
        // matching view is set first because UpdateAccountInfo reads the views; the update runs
        // for any request code whose result carries the extra.
        if (data != null && data.getStringExtra("data") != null) {
            switch (requestCode) {
                case 1001://用户名
                    ed_name.setText(data.getStringExtra("data"));
                    break;
                case 1002://签名
                    ed_Sign.setText(data.getStringExtra("data"));
                    break;
                case 1003://支付宝
                    ed_zfb.setText(data.getStringExtra("data"));
                    break;
                case 1004://真名
                    ed_true_name.setText(data.getStringExtra("data"));
                    break;
            }
            UpdateAccountInfo();
        }
    }

    /**
     * Turns a content Uri into a file path by querying its MediaStore DATA column and reading the
     * first row; managedQuery ties the cursor to this activity's lifecycle.
     */
    private String uri2filePath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int actuall_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(actuall_column_index);
        return img_path;
    }

    /**
     * 更改头像的弹出框
     */
    public void showChangeHeadView() {
        // Builds a dialog with camera, album and finish actions and shows it at the bottom of the
        // screen.
        dialogChangeHead = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.account_popup_head_view, null);

        // onActivityResult previews photos into this view, so it is set before any camera or album
        // result can come back.
        image_select_head = (RoundedImageView) view.findViewById(R.id.imageView);

        TextView textFinish = (TextView) view.findViewById(R.id.change_head_finish);
        textFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish shows whatever saveMyBitmap last wrote to the head icon file in the page
                // avatar, then posts the upload to the handler, so the upload runs after this
                // click handler returns.
                dialogChangeHead.dismiss();
                Glide.with(context).load(getHeadIconFile()).into(ivhead);
                handler.post(runnable);
            }
        });

        Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(image_select_head);
        view.findViewById(R.id.change_head_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出照相
                DoCamraPhoto();
            }
        });
        view.findViewById(R.id.change_head_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The album pick returns under request code 4, with the chosen image's content Uri
                // as the result data.
                startActivityForResult(intent, 4);
            }
        });
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogChangeHead.setContentView(view, layoutParams);
        Rect frame = new Rect();
        Window lwindow = dialogChangeHead.getWindow();
        lwindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = lwindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        // With y at 0 and width equal to the display width, the sheet spans the full screen width
        // at the bottom edge.
        lp.y = 0;
        lp.width = display.getWidth();
        lwindow.setAttributes(lp);
        dialogChangeHead.show();
    }

    public void showChangeSexView() {
        dialogChangeSex = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.change_account_sex, null);
        view.findViewById(R.id.change_sex_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangeSex.dismiss();
                textSex.setText("男");
                // sex is set before UpdateAccountInfo because that call sends the field rather
                // than the label text.
                sex = "0";
                UpdateAccountInfo();
            }
        });
        view.findViewById(R.id.change_sex_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangeSex.dismiss();
                textSex.setText("女");
                sex = "1";
                UpdateAccountInfo();
            }
        });
        view.findViewById(R.id.sex_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangeSex.dismiss();
            }
        });


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogChangeSex.setContentView(view, layoutParams);
        Rect frame = new Rect();
        Window lwindow = dialogChangeSex.getWindow();
        lwindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = lwindow.getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        lp.y = 0;
        lp.width = display.getWidth();
        lwindow.setAttributes(lp);
        dialogChangeSex.show();
    }

    @Override
    public void result(String s) {
        // Each 年 and 月 becomes "-" and 日 is removed, so a year-month-day string in those
        // characters becomes hyphen-separated. It is also stored in the account, because
        // UpdateAccountInfo reads the birthday from there rather than from textbirth.
        textbirth.setText(s.replace("年", "-").replace("月", "-").replace("日",""));
        Global.getCurrentAccount().setBirthday(s.replace("年", "-").replace("月", "-").replace("日", ""));
        UpdateAccountInfo();
    }

    /**
     * Created on the main thread with the activity, so runnables posted here run there; the
     * runnable uploads the current head icon file.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DoUpload(getHeadIconFile());
        }
    };

    /**
     * Returns Documents/jynews/headicon.png under external storage and creates the two directories
     * if they are absent, but not the file itself. saveMyBitmap, the finish button and the upload
     * runnable all use this one path.
     */
    private File getHeadIconFile() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/Documents");
        if (!directory.exists())
            directory.mkdir();
        directory = new File(directory, "jynews");
        if (!directory.exists())
            directory.mkdirs();
        File f = new File(directory, "/headicon.png");
        return f;
    }

    //  保存图片
    public void saveMyBitmap(Bitmap mBitmap) {
        // Any previous icon is deleted and the file recreated, so the PNG fully replaces it; PNG
        // is lossless, so the quality value of 100 has no effect.
        File f = getHeadIconFile();
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //上传头像信息
    private void DoUpload(File file) {
        // A new Retrofit client is built for each call. The scalars converter is listed first so
        // plain String bodies go through it, and Gson parses FileUploadResult.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.app-server.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        SettingService settingService = retrofit.create(SettingService.class);


        Map<String, RequestBody> filesUpLoadList = new HashMap<String, RequestBody>();
        if (file != null) {
            // When this key is used as a multipart part name, it embeds `"; filename="<name>` so
            // the part header carries the file's name; a null file sends an empty map.
            filesUpLoadList.put("file\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }

        Call<FileUploadResult> call = settingService.updaloadFile(filesUpLoadList);
        call.enqueue(new retrofit2.Callback<FileUploadResult>() {
            @Override
            public void onResponse(Call<FileUploadResult> call, Response<FileUploadResult> response) {
                // Success needs both an HTTP success status and a body code of 0. The
                // server-relative URL then gets a fixed host prefix and is saved as the avatar,
                // and UpdateAccountInfo posts it with the profile. A non-zero code shows nothing,
                // and onFailure does nothing.
                if (response.isSuccessful()){//服务器无异常
                    FileUploadResult result = response.body();
                    if (result.getCode()==0 ){//业务处理成功
                        Toast.makeText(context, "头像上传成功", Toast.LENGTH_SHORT).show();
                        Global.getCurrentAccount().setAvatar("https://api.app-server.example/" + result.getData().getUrl());
                        UpdateAccountInfo();

                    }
                }else {
                    Toast.makeText(context, "文件上传过程出错", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t) {
            }
        });

    }

    //修改用户信息
    private void UpdateAccountInfo() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.app-server.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();

        AccountService accountService = retrofit.create(AccountService.class);
        // One timestamp is both sent and signed by Md5Helper together with the token.
        String timeStamp = Md5Helper.getTimeStamp();

        // Arguments follow postUpdateAccountInfo's order. Nickname, signature, the ed_zfb text and
        // real name come from the views; avatar, birthday, score and balance come from the account
        // object; sex comes from the field; one argument is always "".
        Call<String> call = accountService.postUpdateAccountInfo(
                                Global.getToken(),
                                Md5Helper.getSignedString(Global.getToken(),timeStamp),timeStamp,
                                ed_name.getText().toString(),
                                Global.getCurrentAccount().getAvatar(),
                                sex,
                                Global.getCurrentAccount().getBirthday(),
                                Global.getCurrentAccount().getScore(),
                                "",
                                Global.getCurrentAccount().getBalance(),
                                ""+ed_Sign.getText().toString(),
                                ed_zfb.getText().toString(),
                                ed_true_name.getText().toString());
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // On HTTP success the view texts and sex are copied into the shared account
                // object, so later reads such as setUpView see the new values. A failed call shows
                // the throwable's message, which String.valueOf turns into "null" when it is
                // absent.
                if (response.isSuccessful()) {//服务器无异常
                    ToastUtils.show(AccountInfoActivity.this,"更新成功！");

                    String s=response.body();
                    Global.getCurrentAccount().setNickname(ed_name.getText().toString());
                    Global.getCurrentAccount().setTruename(ed_true_name.getText().toString());
                    Global.getCurrentAccount().setAliaccount(ed_zfb.getText().toString());
                    Global.getCurrentAccount().setUser_signature(""+ed_Sign.getText().toString());
                    Global.getCurrentAccount().setSex(sex);
                }else{
                    Toast.makeText(getApplicationContext(),"更新用户信息发生错误",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /* 通过显示的大小获取缩略图 */
    public Bitmap createThumbnail(String fPath){
        // One integer divisor scales both sides: the larger of round(w/80) and round(h/80), and at
        // least 1, which keeps the aspect ratio. Example: 4000×3000 gives 50 and 38 (37.5 rounds
        // up), so 50 is used and the result is 80×60. Sides under 120 px give divisor 1 and keep
        // their size.
        Bitmap bits1 = BitmapFactory.decodeFile(fPath);
        int ww = bits1.getWidth();
        int wh = bits1.getHeight();
        float thumbSize = 80.0f;
        int scaleWidth = 0;
        scaleWidth = Math.max(1, Math.round(ww/thumbSize));
        int scaleHeight = 0;
        scaleHeight = Math.max(1, Math.round(wh/thumbSize));

        if(scaleWidth >scaleHeight)
            scaleHeight=scaleWidth;
        else
            scaleWidth=scaleHeight;

        ww = ww/scaleWidth;
        wh = wh / scaleHeight;
        Bitmap imgThumb = ThumbnailUtils.extractThumbnail(bits1,ww, wh);
        return imgThumb;
    }
}
