/*
 * Shows today's step count from the hardware step counter, lets the user submit it to a server,
 * renders a shareable image and links to record and ranking screens. onSensorChanged turns the
 * counter's running total since boot into a per-day figure, using values kept in the
 * "step_counter" preferences, and publishes it through Global.step_num. Sending, the success popup
 * and the share image all read Global.step_num rather than the sensor, so they show whatever value
 * was last stored there. The listener is registered in onCreate and removed in onDestroy.
 */
package com.cyredex.jynews.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.update.AppUtils;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyStepActivity extends AppCompatActivity implements View.OnClickListener, SensorEventListener{
    private ImageView iv_back;
    private RoundedImageView iv_head;
    private TextView tv_date;
    private TextView tv_step_num;
    private Button bt_send_step;
    private RelativeLayout bt_share;
    private RelativeLayout rl_wdjz;
    private RelativeLayout rl_jsph;
    private RelativeLayout rl_ljph;
    /**
     * Today's steps from the latest sensor event, also copied into Global.step_num.
     */
    private int mStepSum;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystep);
        // initView must run first, because initData writes into tv_step_num and tv_date, which
        // initView looks up.
        initView();
        initData();
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // TYPE_STEP_COUNTER reports a running total since boot, so each event carries the full
        // count rather than a delta.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    //计步传感器：开机以来的步数，减去今天的第一个读数（存在手机上）即今日步数
    @Override
    public void onSensorChanged(SensorEvent event) {
        SharedPreferences sp = getSharedPreferences("step_counter", MODE_PRIVATE);
        // On the first event of a new day, or when no date is stored yet, the current reading
        // becomes that day's baseline "first", so today's count starts at 0.
        if (!TimeUtils.getCurrentDate().equals(sp.getString("date", ""))) {
            sp.edit().putString("date", TimeUtils.getCurrentDate()).putInt("first", (int) event.values[0]).commit();
        } else if ((int) event.values[0] < sp.getInt("last", 0)) {
            // the phone restarted and the counter began again from 0: the steps counted before go on
            sp.edit().putInt("first", sp.getInt("first", 0) - sp.getInt("last", 0)).commit();
        }
        // last is saved only after the checks above, so while they run it still holds the previous
        // reading for the restart test.
        sp.edit().putInt("last", (int) event.values[0]).apply();
        // Example: with baseline first=1000 and the counter at 3000, today is 2000 steps; after a
        // restart a reading of 50 is below last=3000, so first becomes 1000-3000=-2000 and
        // 50-(-2000)=2050, which keeps the earlier 2000 steps.
        mStepSum = (int) event.values[0] - sp.getInt("first", 0);
        Global.step_num = mStepSum;
        tv_step_num.setText(Global.step_num+"");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void initData() {
        // Shows whatever count is already in Global.step_num until the first sensor event replaces
        // it.
        tv_step_num.setText(Global.step_num+"");
        tv_date.setText("今天（"+ TimeUtils.getCurrentDate()+"）");
    }

    private void initView() {
        iv_back= (ImageView) findViewById(R.id.iv_mystep_back);
        iv_head= (RoundedImageView) findViewById(R.id.iv_mystep_head);
        tv_date= (TextView) findViewById(R.id.tv_mystep_date);
        tv_step_num= (TextView) findViewById(R.id.tv_mystep_num);
        bt_send_step= (Button) findViewById(R.id.bt_mystep_send_step);
        bt_share= (RelativeLayout) findViewById(R.id.rl_mystep_share);
        rl_wdjz= (RelativeLayout) findViewById(R.id.rl_mystep_wdjl);
        rl_jsph= (RelativeLayout) findViewById(R.id.rl_mystep_jrph);
        rl_ljph= (RelativeLayout) findViewById(R.id.rl_mystep_ljph);

        iv_back.setOnClickListener(this);
        bt_send_step.setOnClickListener(this);
        bt_share.setOnClickListener(this);
        rl_wdjz.setOnClickListener(this);
        rl_jsph.setOnClickListener(this);
        rl_ljph.setOnClickListener(this);
        // The avatar is loaded only when an account is present; otherwise the head view is left
        // untouched.
        if (Global.getCurrentAccount() != null)
            Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(iv_head);
    }

    @Override
    public void onClick(View view) {
        // Each clickable view registered in initView maps to one case; ids not listed do nothing.
        switch (view.getId()){
            case R.id.iv_mystep_back:
                finish();
                break;
            case R.id.bt_mystep_send_step:
                sendStep();
                break;
            case R.id.rl_mystep_share:
                sharePic();
                break;
            case R.id.rl_mystep_wdjl:
                startActivity(new Intent(this,MyStepRecordActivity.class));
                break;
            case R.id.rl_mystep_jrph:
                startActivity(new Intent(this,MyStepRangeActivity.class));
                break;
            case R.id.rl_mystep_ljph:
                startActivity(new Intent(this,MyStepTotalActivity.class));
                break;
        }
    }
    //分享
    private void sharePic() {
        // The image must be written before showShare runs, because the share reads the file at the
        // same path that saveBitmap writes.
        initShareView();
        showShare();
    }

    private void showShare() {
        OnekeyShare oks=new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setImagePath(Environment.getExternalStorageDirectory()+ File.separator+"share_pic.jpg");
        oks.setComment("一起来捐步吧");
        oks.setSite(getString(R.string.app_name));
        oks.show(this);
    }

    private void initShareView() {
        // Inflated with no parent and never added to the window; it is only measured and drawn
        // into a bitmap.
        View v= LayoutInflater.from(this).inflate(R.layout.view_mystep_share,null);
        TextView tv_mystep_share_name= (TextView) v.findViewById(R.id.tv_mystep_share_name);
        TextView tv_mystep_share_num= (TextView) v.findViewById(R.id.tv_mystep_share_num);
        TextView tv_date1= (TextView) v.findViewById(R.id.tv_mystep_share_date1);
        TextView tv_date2= (TextView) v.findViewById(R.id.tv_mystep_share_date2);
        TextView tv_date3= (TextView) v.findViewById(R.id.tv_mystep_share_date3);
        TextView tv_date4= (TextView) v.findViewById(R.id.tv_mystep_share_date4);
        TextView tv_date5= (TextView) v.findViewById(R.id.tv_mystep_share_date5);
        TextView tv_date6= (TextView) v.findViewById(R.id.tv_mystep_share_date6);
        TextView tv_date7= (TextView) v.findViewById(R.id.tv_mystep_share_date7);
        TextView tv_date8= (TextView) v.findViewById(R.id.tv_mystep_share_date8);
        RoundedImageView iv_head= (RoundedImageView) v.findViewById(R.id.iv_mystep_share_head);
        TextView tv_mystep_share_name2= (TextView) v.findViewById(R.id.tv_mystep_share_name2);

        tv_mystep_share_num.setText(Global.step_num+"");
        tv_mystep_share_name.setText(AppUtils.getUserName(this));
        tv_mystep_share_name2.setText(AppUtils.getUserName(this));
        String date=TimeUtils.getCurrentDate();
        // The eight single-character boxes take characters 0–3, 5–6 and 8–9 of the current date
        // string and skip positions 4 and 7, so the string must be at least ten characters long.
        tv_date1.setText(date.substring(0,1));
        tv_date2.setText(date.substring(1,2));
        tv_date3.setText(date.substring(2,3));
        tv_date4.setText(date.substring(3,4));
        tv_date5.setText(date.substring(5,6));
        tv_date6.setText(date.substring(6,7));
        tv_date7.setText(date.substring(8,9));
        tv_date8.setText(date.substring(9,10));

        saveBitmap(getViewBitmap(v));
    }

    //捐步：提交今日步数，成功后弹窗
    private void sendStep() {
        // The scalars converter hands back the raw body as a String, which onResponse parses as
        // JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // Submits the device id, today's date, Global.step_num as text and the user name.
        Call<String> call = retrofit.create(AppService.class).postStep(SettingHelper.getPhoneId(this),
                TimeUtils.getCurrentDate(), Global.step_num+"", AppUtils.getUserName(this));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.body());
                    // Any non-zero code shows the server's msg and skips the popup.
                    if (result.getInt("code") != 0) {
                        Toast.makeText(MyStepActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // A missing body, text that is not JSON, or absent code or msg fields all end
                    // up here with a generic failure toast.
                    Toast.makeText(MyStepActivity.this, "捐步失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when the code is 0.
                showPop();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(MyStepActivity.this, "捐步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPop() {
        View contentView=LayoutInflater.from(this).inflate(R.layout.pop_mystep_send,null);
        ImageView iv_close= (ImageView) contentView.findViewById(R.id.iv_pop_mystep_close);
        TextView tv_num= (TextView) contentView.findViewById(R.id.tv_pop_mystep_num);
        tv_num.setText(Global.step_num+"步");

        WindowManager wm= (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Sized from the display: a 1080×1920 screen gives 756×864 pixels (0.7 and 0.45 of each
        // side). The last argument makes the popup focusable.
        final PopupWindow popupWindow=new PopupWindow(contentView,
                (int) (wm.getDefaultDisplay().getWidth()*0.7), (int) (wm.getDefaultDisplay  ().getHeight()*0.45),true);

        //设置各个控件的点击响应
        popupWindow.setTouchable(true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_circle_white));
        // The window is dimmed to half opacity while the popup is up; the dismiss listener
        // restores full opacity however the popup closes.
        backgroundAlpha(0.5f);
        //设置位置
        popupWindow.showAtLocation(rl_jsph, Gravity.CENTER,0,-100);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // alpha applies to the whole activity window, not just one view.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //保存到sdcard
    public void saveBitmap(Bitmap btImage) {

        // Fixed name in the external storage root; any earlier share image is deleted so each
        // share writes a fresh file.
        File f = new File( Environment.getExternalStorageDirectory(),"share_pic.jpg");
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            // JPEG quality is 90 out of 100. If opening or writing the file fails, the error is
            // only printed and no new image is written.
            btImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //view转bitmap(跟随控件大小)
    public Bitmap getViewBitmap(View addViewContent) {

        // 刚inflate的view尚未测量，需先测量才能得到宽高
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        // Both specs are EXACTLY, so the bitmap is always 1920 wide by 1080 tall; at 4 bytes per
        // ARGB_8888 pixel that comes to 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // layout uses the same size as measure, so the view fills the whole bitmap when drawn.
        addViewContent.layout(0, 0, 1920, 1080);
        addViewContent.draw(canvas);

        return bitmap;
    }

}
