/*
 * Drives a news-tip submission screen that collects a title, content, phone number, the device's
 * network location and up to three photo or video attachments. Capture or gallery results arrive
 * in onActivityResult, which resolves a local path and hands it to a thumbnail builder. The
 * builder shows the preview in the first free slot and calls DoUpload at once, and the upload
 * callback stores the returned file reference in urlMap under that slot's key. On send, DoBaoliao
 * validates the fields, then doWork joins urlMap in slot order with the latest coordinates and
 * posts everything. Location updates start in onCreate, restart on taps of the location row and
 * stop in onDestroy.
 */
package com.cyredex.jynews.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.cyredex.jynews.loading.rotate.RotateLoading;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

/**
 * 爆料界面
 *
 */
public class BaoLiaoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself, kept so toasts and content-resolver calls inside anonymous listeners
     * and callbacks can reach it without qualifying this.
     */
    Activity context=this;


    /**
     * Assigned only in DoBaoliao and read later in doWork, so doWork relies on DoBaoliao having
     * run first.
     */
    EditText textTitle;
    EditText textContent;
    EditText textPhone;

    int iFileCount=0;

    /**
     * Location lookup starts here, before any tap, so coordinates and the address text may already
     * be filled by the time the user sends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_liao);

        findViewById(R.id.baoliao_cancel).setOnClickListener(this);
        findViewById(R.id.baoliao_send).setOnClickListener(this);
        findViewById(R.id.layout_baoliao_button).setOnClickListener(this);
        findViewById(R.id.baoliao_button).setOnClickListener(this);

        findViewById(R.id.layout_baoliao_location).setOnClickListener(this);
        findViewById(R.id.baoliao_location_image).setOnClickListener(this);
        findViewById(R.id.baoliao_location_next).setOnClickListener(this);
        findViewById(R.id.baoliao_location_text).setOnClickListener(this);

        baoliao_image1=(ImageView)findViewById(R.id.baoliao_image1);
        baoliao_image2=(ImageView)findViewById(R.id.baoliao_image2);
        baoliao_image3=(ImageView)findViewById(R.id.baoliao_image3);
        Layout_baoliao_image1=(LinearLayout)findViewById(R.id.layout_baoliao_image1);
        Layout_baoliao_image2=(LinearLayout)findViewById(R.id.layout_baoliao_image2);
        Layout_baoliao_image3=(LinearLayout)findViewById(R.id.layout_baoliao_image3);

        baoliao_image1.setOnClickListener(this);
        baoliao_image2.setOnClickListener(this);
        baoliao_image3.setOnClickListener(this);

        SetLocation();

        rotateLoading=(RotateLoading)findViewById(R.id.rotateloading);
    }

    /**
     * A new sheet is built on each showBaoliaoPhotoView call, and the camera methods dismiss it,
     * so they expect it to have been created first.
     */
    Dialog dialogComment;
    /**
     * A slot container whose visibility is GONE is treated as a free attachment slot by both
     * thumbnail builders.
     */
    LinearLayout Layout_baoliao_image1;
    LinearLayout Layout_baoliao_image2;
    LinearLayout Layout_baoliao_image3;

    ImageView baoliao_image1;
    ImageView baoliao_image2;
    ImageView baoliao_image3;

    /**
     * Tapping a thumbnail frees its slot: the container is hidden, the path is cleared and the
     * upload reference is removed, so doWork no longer sends that attachment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.baoliao_image1:
                Layout_baoliao_image1.setVisibility(View.GONE);
                filePath1=null;
                urlMap.remove("1");
                break;
            case R.id.baoliao_image2:
                Layout_baoliao_image2.setVisibility(View.GONE);
                filePath2=null;
                urlMap.remove("2");
                break;
            case R.id.baoliao_image3:
                Layout_baoliao_image3.setVisibility(View.GONE);
                filePath3=null;
                urlMap.remove("3");
                break;
            case R.id.baoliao_cancel:
                finish();
                break;
            case R.id.baoliao_send:
                DoBaoliao();
                break;
            case R.id.layout_baoliao_button:
            case R.id.baoliao_button:
                showBaoliaoPhotoView();
                break;
            case R.id.layout_baoliao_location:
            case R.id.baoliao_location_image:
            case R.id.baoliao_location_text:
            case R.id.baoliao_location_next:
                SetLocation();
                break;
        }
    }

    /**
     * Each check shows a toast and returns on the first failure. For example, a four-character
     * title stops here before the content is checked. The views are looked up again on every call,
     * so doWork reads the current text.
     */
    private void DoBaoliao() {
        textTitle=(EditText)findViewById(R.id.baoliao_title);
        textContent=(EditText)findViewById(R.id.baoliao_content);
        textPhone=(EditText)findViewById(R.id.baoliao_phone);
        textContent=(EditText)findViewById(R.id.baoliao_content);

        // EditText.length() is the length of the current text, so whitespace counts toward the
        // five-character minimum.
        if(StringUtils.IsEmpty(textTitle.getText().toString())||textTitle.length()<5){
            Toast.makeText(this,"标题不能少于5个字",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.IsEmpty(textContent.getText().toString())||textContent.length()<5){
            Toast.makeText(this,"爆料内容不能少于5个字",Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.IsEmpty(textPhone.getText().toString())){
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            // Only the character count is compared, so any 11-character entry passes this check.
            if(    textPhone.length()!=11){
                Toast.makeText(this,"手机号必须为11位数字",Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // Reached only when title, content and phone all pass.
        doWork();
    }

    /**
     * Builds a full-width bottom sheet offering camera photo, camera video, gallery pick and
     * cancel. Each option dismisses the sheet before acting.
     */
    public void showBaoliaoPhotoView() {
        dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View inflate = LayoutInflater.from(this).inflate(R.layout.baoliao_item_view, null);
        //初始化控件
        TextView baoliao_photo = (TextView) inflate.findViewById(R.id.baoliao_photo);
        TextView baoliao_video = (TextView) inflate.findViewById(R.id.baoliao_video);
        TextView baoliao_photo_selected = (TextView) inflate.findViewById(R.id.baoliao_photo_selected);
        TextView baoliao_photo_cancel = (TextView) inflate.findViewById(R.id.baoliao_photo_cancel);

        baoliao_photo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
                DoCamraPhoto();
            }
        });

        baoliao_video.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
                DoCamraVideo();
            }
        });

        baoliao_photo_selected.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogComment.dismiss();

                // The gallery result comes back with request code 3, which onActivityResult routes
                // by file extension.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 3);
            }
        });
        baoliao_photo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
                DoCamraPhoto();
            }
        });
        baoliao_photo_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
            }
        });

        //将布局设置给Dialog
        WindowManager.LayoutParams layout=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // MATCH_PARENT width with WRAP_CONTENT height lets the sheet take only the height its rows
        // need.
        dialogComment.setContentView(inflate, layout);

        Rect frame = new Rect();
        //当前的window
        Window dialogWindow =  dialogComment.getWindow();
        //设置窗口显示的位置。
        dialogWindow.setGravity(Gravity.BOTTOM);
        //窗口的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window width is set to the display width, and y is 0 with bottom gravity, so the
        // sheet sits flush against the bottom edge.
        Display m = getWindowManager().getDefaultDisplay();
        //设置窗口的大小
        lp.y=0;
        lp.width = m.getWidth();
        dialogWindow.setAttributes(lp);

        dialogComment.show();
    }

    /**
     * Without camera permission this call only requests it (request code 1) and records nothing,
     * so the user has to tap the option again to record.
     */
    public void DoCamraVideo(){
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
            dialogComment.dismiss();
            ActivityCompat.requestPermissions( this,new String[]{ Manifest.permission.CAMERA }, 1);
        }
        else {
            Intent     intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            // A quality value of 0 asks the camera app for low-quality video, which keeps uploads
            // small.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // Request code 1 makes onActivityResult build a video thumbnail.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Creates an empty file in the public Pictures directory and passes its location as
     * EXTRA_OUTPUT, so the camera writes the full-size image there. onActivityResult falls back to
     * photoFile when the result carries no data URI.
     */
    public void DoCamraPhoto() {
        //检查权限
        //需要CAMERA权限。如果没有，则获取。
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
            dialogComment.dismiss();
            ActivityCompat.requestPermissions( this,new String[]{ Manifest.permission.CAMERA }, 1);
        }

        else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no camera app resolves the intent, photoFile is not replaced, so the check
            // below sees whatever an earlier call left, or null.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                try {
                    photoFile = savePhotoAsAFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (photoFile != null && photoFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, 2);
                } else {

                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent, 2);

                }
            }
            else{
                Toast.makeText(context,"图片不存在",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shared between DoCamraPhoto, which sets it, and onActivityResult, which reads it when the
     * camera returns no URI.
     */
    File photoFile;

    /**
     * The prefix is "jpg_" plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile then
     * adds random digits before ".jpg", so two captures in the same second still get distinct
     * files.
     */
    private File savePhotoAsAFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "jpg" + "_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        //创建一个临时文件，命名为imageFileName
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Only RESULT_OK results are handled. Request code 1 means recorded video, 2 means camera
     * photo and 3 means gallery pick; cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            String fPath="";
            if(data!=null && data.getData()!=null){
                Uri uri = data.getData();
                fPath=uri2filePath(uri);
            }
            else {
                // Reached for camera photos written through EXTRA_OUTPUT, which usually return no
                // data URI. This relies on DoCamraPhoto having set photoFile.
                fPath= photoFile.getAbsolutePath();
            }

            switch (requestCode) {
                case 1:
                    createVideoThumbnail(fPath);
                    break;
                case 2:
                    createThumbnail(fPath);
                    break;
                case 3:
                    // A gallery pick whose path ends in ".mp4", in any letter case, is treated as
                    // video; every other path is decoded as an image.
                    if(fPath.toLowerCase().endsWith(".mp4")){
                        createVideoThumbnail(fPath);
                    }
                    else{
                        createThumbnail(fPath);
                    }
                    break;
            }

        }
    }

    /**
     * Reads the DATA column of the first row the URI resolves to. managedQuery ties the cursor's
     * lifecycle to the activity, so it is not closed here.
     */
    private String uri2filePath(Uri uri){
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String img_path = cursor.getString(column_index);
        return img_path;
    }

    /**
     * The local path for each slot, set when a thumbnail is placed and cleared when that slot's
     * thumbnail is tapped.
     */
    String filePath1;
    String filePath2;
    String filePath3;
    /**
     * The shrink factor is max(1, round(larger side / 100)). For example, a 4000x3000 photo gives
     * w=40 and h=30, so size is 40 and the preview is 100x75. A 40x30 image rounds to 0, which max
     * raises to 1, leaving it unscaled.
     */
    public void createThumbnail(String fPath){
        Bitmap bitmap = BitmapFactory.decodeFile(fPath);
        int oldW = bitmap.getWidth();
        int oldH = bitmap.getHeight();
        int w = Math.round(oldW / 100f);
        int h = Math.round(oldH / 100f);

        int size = Math.max(1, w > h ? w : h);
        int newW = oldW / size;
        int newH = oldH / size;

        // extractThumbnail center-crops to the target size. The target keeps the aspect ratio up
        // to integer division, so almost nothing is cropped.
        Bitmap imgThumb = ThumbnailUtils.extractThumbnail(bitmap, newW, newH);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument. The encoded bytes are what Glide loads
        // into the preview.
        imgThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        // Slots are filled in order 1, 2, 3 by finding the first hidden container. When all three
        // are visible, the file is neither shown nor uploaded.
        if(Layout_baoliao_image1.getVisibility()==View.GONE) {
            Layout_baoliao_image1.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image1);
            filePath1=fPath;
            DoUpload(fPath,"1");
        }
        else if(Layout_baoliao_image2.getVisibility()==View.GONE) {
            Layout_baoliao_image2.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image2);
            filePath2=fPath;
            DoUpload(fPath,"2");
        }
        else if(Layout_baoliao_image3.getVisibility()==View.GONE) {
            Layout_baoliao_image3.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image3);
            filePath3=fPath;
            DoUpload(fPath,"3");
        }

    }

    /**
     * Takes a MINI_KIND frame from the video as the preview, then uses the same first-free-slot
     * rule and immediate upload as the photo path.
     */
    public void createVideoThumbnail(String fPath){
        Bitmap videoThumb=ThumbnailUtils.createVideoThumbnail(fPath, MediaStore.Images.Thumbnails.MINI_KIND);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        videoThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        if(Layout_baoliao_image1.getVisibility()==View.GONE) {
            Layout_baoliao_image1.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image1);
            filePath1=fPath;
            DoUpload(fPath,"1");
        }
        else if(Layout_baoliao_image2.getVisibility()==View.GONE) {
            Layout_baoliao_image2.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image2);
            filePath2=fPath;
            DoUpload(fPath,"2");
        }
        else if(Layout_baoliao_image3.getVisibility()==View.GONE) {
            Layout_baoliao_image3.setVisibility(View.VISIBLE);
            Glide.with( this).load(bytes).into(baoliao_image3);
            filePath3=fPath;
            DoUpload(fPath,"3");
        }
    }

    /**
     * Holds the latest fix, set by the listener or by the last known location; doWork reads it for
     * coordinates.
     */
    Location mylocation;
    String provider;
    LocationListener locationListener;
    /**
     * Without coarse location permission this only requests it and returns, so a later tap on the
     * location row is needed to start updates. Only the network provider is used; if it is
     * disabled, a toast is shown instead.
     */
    private void SetLocation() {
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions( this,new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
            return;
        }

        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean network =locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(network){

            // Define a listener that responds to location updates
            if(locationListener!=null){
                // Removing the previous listener stops repeated taps on the location row from
                // stacking registrations.
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    mylocation=location;
                    ChangeAddressByPostion(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
            };

            String provider = LocationManager.NETWORK_PROVIDER;
            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(provider, 3000, 0, locationListener);

            // Seeds the position from the cached fix so the address can appear before the first
            // update arrives.
            mylocation=locationManager.getLastKnownLocation(provider);

            if(mylocation!=null){
                ChangeAddressByPostion(mylocation);
            }
        }
        else {
            Toast.makeText(context, "请允许APP访问位置信息", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Unregistering here stops LocationManager from holding and calling back into a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(locationListener!=null){
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Writes the first address line of the first reverse-geocoded result into the location text.
     * An IOException or an empty result leaves the text as it was.
     */
    private void ChangeAddressByPostion(Location location) {
        Geocoder geo =new Geocoder(context, Locale.getDefault());
        try {
            List<Address> address =geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (address.size() > 0) {
                TextView textLocation=(TextView)findViewById(R.id.baoliao_location_text);
                textLocation.setText(address.get(0).getAddressLine(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Latitude goes in x and longitude in y. Both default to "0" when no fix has been received.
     */
    private void doWork(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        SettingService settingService = retrofit.create(SettingService.class);
        String x="0";
        String y="0";
        if(mylocation!=null){
            x=String.valueOf(mylocation.getLatitude());
            y=String.valueOf(mylocation.getLongitude());
        }
        String attachString="";
        // Builds a JSON array from the stored references in slot order, or leaves an empty string
        // when nothing was uploaded. With slots 1 and 3 uploaded, the result is
        // [{"file":"a"},{"file":"c"}].
        if(urlMap.size()>0){
            attachString+="[";
            if(urlMap.get("1")!=null){
                attachString+=urlMap.get("1");
            }
            if(urlMap.get("2")!=null){
                // After "[" the length is 1, so a length over 2 means an entry is already present
                // and a comma is needed before the next one.
                if(attachString.length()>2){
                    attachString+=","+urlMap.get("2");
                }
                else {
                    attachString += urlMap.get("2");
                }
            }

            if(urlMap.get("3")!=null){
                if(attachString.length()>2){
                    attachString+=","+urlMap.get("3");
                }
                else {
                    attachString += urlMap.get("3");
                }
            }
            attachString+="]";
        }

        // Sends title, content, attachments, latitude, longitude, phone and the local IP address
        // in that order.
        Call<String> call = settingService.postAddBrokenews(textTitle.getText().toString(),textContent.getText().toString(),attachString,x,y,textPhone.getText().toString(), NetUtils.getLocalIpAddress());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    // Success is recognised only when the body equals this exact JSON text; then a
                    // toast is shown and the screen closes. Any other successful body leaves the
                    // screen open with no message.
                    if(response.body().equals("{\"code\":0,\"msg\":\"\\u6210\\u529f\"}")){
                        Toast.makeText(BaoLiaoActivity.this.context,"爆料成功，请等待小编审核",Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                else {
                    Toast.makeText(BaoLiaoActivity.this.context,"文件上传过程出错",Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure on submission shows nothing and leaves the form as it is.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    RotateLoading rotateLoading;
    /**
     * Maps slot keys "1" to "3" to a JSON object string holding the uploaded file reference.
     * DoUpload's callback fills it, thumbnail taps remove entries and doWork reads it.
     */
    Map<String,String > urlMap=new HashMap<>();

    /**
     * Each call builds its own client with three-minute read, connect and write timeouts, leaving
     * room for large videos. The spinner starts here, and every callback branch stops it if it is
     * still running.
     */
    private void DoUpload(String filePath,final String key) {
        Toast.makeText(context,"正在上传文件",Toast.LENGTH_LONG).show();
        rotateLoading.start();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        OkHttpClient client = httpBuilder
                .readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        SettingService settingService = retrofit.create(SettingService.class);

        Map<String, RequestBody> filesUpLoadList = new HashMap<>();

        // An empty path leaves the map empty, so the request carries no file part.
        if (!StringUtils.IsEmpty(filePath)) {
            File file = new File(filePath);
            filesUpLoadList.put("file\"; filename=\"" + file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }

        Call<FileUploadResult> call = settingService.updaloadFile(filesUpLoadList);
        call.enqueue(new Callback<FileUploadResult>() {
            @Override
            public void onResponse(Call<FileUploadResult> call, Response<FileUploadResult> response) {
                if (response.isSuccessful()) {
                    FileUploadResult result=response.body();
                    // A code of 0 marks success; any other code shows the server's message and
                    // stores nothing.
                    if(result.getCode()==0){
                        if(rotateLoading.isStart()){
                            rotateLoading.stop();
                        }
                        Toast.makeText(BaoLiaoActivity.this.context,"文件上传成功",Toast.LENGTH_SHORT).show();
                        // For a returned file value of u/a.jpg, the stored entry is
                        // {"file":"u/a.jpg"}, ready for doWork to place in the array.
                        urlMap.put(key,"{\"file\":\""+result.getData().getFile()+"\"}");
                    }
                    else {
                        Toast.makeText(BaoLiaoActivity.this.context,result.getMsg(),Toast.LENGTH_SHORT).show();

                        if(rotateLoading.isStart()){
                            rotateLoading.stop();
                        }
                    }
                } else {
                    Toast.makeText(BaoLiaoActivity.this.context,"文件上传过程出错",Toast.LENGTH_SHORT).show();
                    if(rotateLoading.isStart()){
                        rotateLoading.stop();
                    }
                }
            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t) {
                // Transport errors show the throwable's message, and the slot keeps its preview
                // without a stored reference.
                Toast.makeText(BaoLiaoActivity.this.context, t.getMessage(), Toast.LENGTH_SHORT).show();
                if(rotateLoading.isStart()){
                    rotateLoading.stop();
                }
            }
        });
    }
}
