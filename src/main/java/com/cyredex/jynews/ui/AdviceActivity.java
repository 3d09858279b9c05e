/*
 * Lets the user write feedback, attach up to three photos from the camera or the gallery, and send
 * it all to the server. A picked photo goes through onActivityResult, which turns its Uri into a
 * file path, and then createThumbnail, which shows a preview in the first free slot and starts
 * DoUpload at once. Each successful upload stores a file reference in urlMap under that slot's
 * key, and tapping a preview clears the slot and its entry. On send, DoBaoliao checks the text and
 * doWork appends the stored references as a bracketed list before posting with a signed token.
 */
package com.cyredex.jynews.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.loading.rotate.RotateLoading;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

//反馈
public class AdviceActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Kept so the anonymous Retrofit callbacks can show toasts and reach this activity without
     * writing AdviceActivity.this.
     */
    Activity context = this;

    EditText textTitle;
    EditText textContent;
    EditText textPhone;
    /**
     * Rebuilt on every showBaoliaoPhotoView call; DoCamraPhoto dismisses it too, so the camera
     * path expects it to have been shown first.
     */
    Dialog                    dialogComment;         //底部弹出图片选取
    LinearLayout Layout_baoliao_image1, Layout_baoliao_image2, Layout_baoliao_image3;           //单张图片控件
    ImageView baoliao_image1, baoliao_image2, baoliao_image3;

    /**
     * One path per preview slot, set when createThumbnail fills a slot and set back to null when
     * that preview is tapped away.
     */
    String        filePath1, filePath2, filePath3;          //照片路径
    int           iFileCount    = 0;                        //图片计数
    /**
     * Maps slot keys "1", "2" and "3" to a "{file:\"...\"}" string; a key appears only after that
     * slot's upload returns code 0.
     */
    Map<String , String> urlMap = new HashMap<>();

    /**
     * Started by every DoUpload call and stopped from its callbacks.
     */
    RotateLoading rotateLoading; //loading

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);


        // Both the send button and the two add-photo views go through this class's onClick switch.
        findViewById(R.id.advice_send).setOnClickListener(this);
        findViewById(R.id.layout_advice_button).setOnClickListener(this);
        findViewById(R.id.advice_button).setOnClickListener(this);

        baoliao_image1 = (ImageView) findViewById(R.id.baoliao_image1);
        baoliao_image2 = (ImageView) findViewById(R.id.baoliao_image2);
        baoliao_image3 = (ImageView) findViewById(R.id.baoliao_image3);
        Layout_baoliao_image1 = (LinearLayout) findViewById(R.id.layout_baoliao_image1);
        Layout_baoliao_image2 = (LinearLayout) findViewById(R.id.layout_baoliao_image2);
        Layout_baoliao_image3 = (LinearLayout) findViewById(R.id.layout_baoliao_image3);
        // Tapping a shown preview removes that photo, as handled in onClick.
        baoliao_image1.setOnClickListener(this);
        baoliao_image2.setOnClickListener(this);
        baoliao_image3.setOnClickListener(this);

        rotateLoading = (RotateLoading) findViewById(R.id.rotateloading); //actionBar返回事件
        ImageView toolbar = (ImageView) this.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Jumper.goBack();
            }
        });

    }

    @Override
    public void onClick(View v)
    {
    switch (v.getId()) {
        case R.id.advice_send:
            DoBaoliao(); break;

        case R.id.layout_advice_button:
        case R.id.advice_button:
            showBaoliaoPhotoView(); break;
        //移除照片
        case R.id.baoliao_image1:
            // Hiding the layout frees the slot, because createThumbnail fills the first GONE
            // layout. Dropping the map entry keeps doWork from sending the reference.
            Layout_baoliao_image1.setVisibility(View.GONE);
            filePath1 = null;
            urlMap.remove("1");
            break;
        case R.id.baoliao_image2:
            Layout_baoliao_image2.setVisibility(View.GONE);
            filePath2 = null;
            urlMap.remove("2");
            break;
        case R.id.baoliao_image3:
            Layout_baoliao_image3.setVisibility(View.GONE);
            filePath3 = null;
            urlMap.remove("3");
            break;
        default:
            break;
}
    }

    private void DoBaoliao()
    {
    // Looked up here rather than in onCreate; doWork reads this field afterwards, so it must run
    // only after this assignment.
    textContent = (EditText) findViewById(R.id.advice_content);

        // Both checks are needed: IsEmpty rejects blank text, and length() counts characters, so
        // "abcd" (4) is refused while "abcde" (5) passes.
        if (StringUtils.IsEmpty(textContent.getText().toString()) || textContent.length() < 5) {
            Toast.makeText(this, "输入内容不能少于5个字", Toast.LENGTH_SHORT).show();
        } else doWork();
    }

    /**
     * 显示拍照相册选择
     */
    public void showBaoliaoPhotoView()
    {
        // A new dialog built from baoliao_item_view; only the photo, gallery and cancel entries
        // stay usable.
        dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View           v        = inflater.inflate(R.layout.baoliao_item_view, null);
        TextView       baoliao_photo          = (TextView) v.findViewById(R.id.baoliao_photo);
        TextView baoliao_video = (TextView) v.findViewById(R.id.baoliao_video);
        //视频分割线
        LinearLayout baoliaolayout_split_video =
                (LinearLayout) v.findViewById(R.id.layout_split_video);
        //视频布局
        LinearLayout layout_baoliao_video =
                (LinearLayout) v.findViewById(R.id.layout_baoliao_video);
        TextView       baoliao_photo_selected = (TextView) v.findViewById(R.id.baoliao_photo_selected);
        TextView       baoliao_photo_cancel   = (TextView) v.findViewById(R.id.baoliao_photo_cancel);

        // The layout also has a video entry; hiding the text, its divider and its layout removes
        // it from this sheet.
        baoliao_video.setVisibility(View.GONE);
        baoliaolayout_split_video.setVisibility(View.GONE);
        layout_baoliao_video.setVisibility(View.GONE);

        // 按钮-->拍摄照片
        baoliao_photo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogComment.dismiss();
                DoCamraPhoto();  //调用照相机接口
            }
        });

        // 按钮-->从相册选取
        baoliao_photo_selected.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogComment.dismiss();
                Intent getImageByData =
                        new Intent("android.intent.action.PICK", null);
                getImageByData.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Request code 3 marks a gallery pick, though onActivityResult treats every code
                // alike.
                startActivityForResult(getImageByData, 3);
            }
        });

        // 按钮-->拍摄照片
        baoliao_photo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogComment.dismiss();
                DoCamraPhoto();  //调用照相机接口
            }
        });

        // 按钮-->取消
        baoliao_photo_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogComment.dismiss();
            }
        });

        // 定义Dialog布局和窗口参数
        WindowManager.LayoutParams layoutParams =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

        dialogComment.setContentView(v, layoutParams);

        // 设置窗口显示在底部
        Rect     f = new Rect();
        Window   dialogWindow = dialogComment.getWindow();
        // Gravity BOTTOM together with lp.y = 0 pins the sheet to the bottom edge, and setting the
        // width to the display width stretches it across the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp      = dialogWindow.getAttributes(); // 获取对话框
        Display                    display = getWindowManager().getDefaultDisplay();
        lp.y = 0;
        lp.width = display.getWidth(); // 设置宽度
        dialogWindow.setAttributes(lp);
        dialogComment.show();
    }

    /**
     * 调用相机接口
     **/
    public void DoCamraPhoto()
    {
        // Without camera permission this call only asks for it and does not open the camera, so
        // the user must choose "take photo" again once it has been granted.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            dialogComment.dismiss();
            // Request code 1 is for the camera permission prompt.
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.CAMERA},
                    1);
        }
        else
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Request code 2 marks a camera capture. Its result takes the same path as a gallery
            // pick.
            this.startActivityForResult(intent, 2);
        }
    }

    /**
     * 返回的选择图片Uri
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not examined: any OK result that carries a data Uri is treated as an
        // image and sent to createThumbnail.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            Uri    uri = data.getData();
            String fPath = uri2filePath(uri);//uri转文件路径

            createThumbnail(fPath);//生成缩略图&显示,上传
        }
    }

    /**
     * 根据选取图片的Uri获取其文件路径
     */
    private String uri2filePath(Uri uri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Reads the DATA column from the first row of the query to get the file system path behind
        // the content Uri.
        Cursor   cursor = managedQuery(uri, proj, null, null, null);
        int      column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        return path;
    }

    /**
     * 按照固定比例创建缩略图
     */
    public void createThumbnail(String bPath)
    {
        // The longer side is scaled to about 100 px. For a 4000x3000 image, w = 40 and h = 30, so
        // size = 40 and the thumbnail is 100x75.
        int    defaultSize = 100;//默认压缩比
        Bitmap bitmap = BitmapFactory.decodeFile(bPath); //生成图
        int    oldWidth = bitmap.getWidth();
        int    oldHeight = bitmap.getHeight();

        int w = Math.round(oldWidth / (float) defaultSize);
        int h = Math.round(oldHeight / (float) defaultSize);
        // Math.max(1, ...) keeps the divisor from being 0 for small images. A 40x40 image gives w
        // = h = 0, so size = 1 and the image keeps its own size.
        int size = Math.max(1, w > h ? w : h);

        int newWidth = oldWidth / size;
        int newHeight = oldHeight / size;
        //按照固定宽高创建缩略图
        Bitmap imgThumb =
                ThumbnailUtils.extractThumbnail(bitmap, newWidth, newHeight);

        // The PNG bytes only feed the Glide preview. DoUpload sends the original file at bPath.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imgThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // Slots fill in order 1, 2, 3, taking the first hidden layout. If all three are visible,
        // the picked image is neither shown nor uploaded.
        if (Layout_baoliao_image1.getVisibility() == View.GONE)
        {
            Layout_baoliao_image1.setVisibility(View.VISIBLE);
            Glide.with(this).load(bytes).into(baoliao_image1);
            filePath1 = bPath;
            DoUpload(bPath, "1");
        }
        else if (Layout_baoliao_image2.getVisibility() == View.GONE)
        {
            Layout_baoliao_image2.setVisibility(View.VISIBLE);
            Glide.with(this).load(bytes).into(baoliao_image2);
            filePath2 = bPath;
            DoUpload(bPath, "2");
        }
        else if (Layout_baoliao_image3.getVisibility() == View.GONE)
        {
            Layout_baoliao_image3.setVisibility(View.VISIBLE);
            Glide.with(this).load(bytes).into(baoliao_image3);
            filePath3 = bPath;
            DoUpload(bPath, "3");
        }
    }

    /**
     * Builds a Retrofit client with scalar and Gson converters, assembles the attachment list from
     * urlMap and posts the feedback through AccountService.postDoAdvice.
     */
    private void doWork()
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);

        String attachList = "";

        // With entries for slots 2 and 3 only, this yields "[" + ref2 + "," + ref3 + "]". With an
        // empty map, attachList stays "".
        if (urlMap.size() > 0)
        {
            attachList = attachList + "[";
            if (urlMap.get("1") != null) {
                attachList = attachList + urlMap.get("1");
            }
            if (urlMap.get("2") != null)
            {
                // After the opening "[" the length is 1, so a length over 2 means an earlier
                // reference was already added and a comma separator is needed.
                if (attachList.length() > 2)
                {
                    attachList = attachList + "," + urlMap.get("2");
                }
                else attachList = attachList + urlMap.get("2");
            }

            if (urlMap.get("3") != null)
            {
                if (attachList.length() > 2)
                {
                    attachList = attachList + "," + urlMap.get("3");
                }
                else attachList = attachList + urlMap.get("3");
            }
            attachList = attachList + "]";
        }

        // The same timestamp goes into the signature and is sent as its own field, so both have to
        // come from this one call.
        String             timeStamp = Md5Helper.getTimeStamp();
        // The attachment list is appended directly to the feedback text and sent as one string.
        Call<SignResult> call = accountService.postDoAdvice(
                textContent.getText().toString()+attachList,
                Global.getToken(),
                Md5Helper.getSignedString(Global.getToken(), timeStamp),
                timeStamp);

        call.enqueue(new Callback<SignResult>()
        {
            @Override
            public void onResponse(Call<SignResult> call,
                                   Response<SignResult> response)
            {
                if (response.isSuccessful())
                {
                    SignResult result = response.body();
                    // Code 0 counts as accepted: the user is told to wait for review and the
                    // activity closes. Any other code shows the server's message.
                    if (result.getCode() == 0)
                    {
                        Toast.makeText(context, "反馈成功，请等待小编审核", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // A non-2xx HTTP status lands here, and the user stays on the form.
                    Toast.makeText(context, "文件上传过程出错:", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t)
            {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads one file to SettingService.updaloadFile and, on code 0, records the returned file
     * name in urlMap under key, the slot that shows the preview.
     */
    private void DoUpload(String filePath, final String key)
    {
        Toast.makeText(context, "正在上传文件", Toast.LENGTH_LONG).show();
        rotateLoading.start();

        //重新构建httpclient
        OkHttpClient.Builder httpBuilder  = new OkHttpClient.Builder();
        // Large photos can take a long time to send, so this client allows three minutes each for
        // connecting, reading and writing.
        OkHttpClient         okHttpClient = httpBuilder.readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        SettingService settingService = retrofit.create(SettingService.class);

        // 建立 RequestBody 来發佈 POST 請求需要的資料
        Map<String, RequestBody> filesUpLoadList = new HashMap<String, RequestBody>();

        // When filePath is empty the map stays empty, and the request is still sent with no file
        // part.
        if (!StringUtils.IsEmpty(filePath))
        {
            // 要上傳的檔案所在位置
            File fileToUpload = new File(filePath);
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"), fileToUpload
            );
            // The quote characters in the key close the part name and add a filename attribute
            // once the key is written into a name="..." header, so the part goes out as "file"
            // carrying the file's name.
            filesUpLoadList.put("file\"; filename=\"" + fileToUpload.getName(), requestBody);
        }

        Call<FileUploadResult> call = settingService.updaloadFile(filesUpLoadList);
        call.enqueue(new Callback<FileUploadResult>()
        {
            @Override
            public void onResponse(Call<FileUploadResult> call,
                                   Response<FileUploadResult> response)
            {
                if (response.isSuccessful())
                {
                    FileUploadResult result = response.body();
                    if (result.getCode() == 0)
                    {
                        rotateLoading.stop();
                        // The stored value is later joined by doWork. Until this runs, that slot
                        // contributes nothing, even though its preview is already shown.
                        urlMap.put(key,
                                "{file:" + "\"" + result.getData().getFile() + "\"" + "}");
                    }
                    else
                    {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        // Stopped only if it is still running, since another upload's callback may
                        // already have stopped it.
                        if (rotateLoading.isStart()) rotateLoading.stop();
                    }
                }
                else
                {
                    Toast.makeText(context, "文件上传过程出错", Toast.LENGTH_SHORT).show();
                    if (rotateLoading.isStart()) rotateLoading.stop();
                }
            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t)
            {
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                if (rotateLoading.isStart()) rotateLoading.stop();
            }
        });
    }
}
