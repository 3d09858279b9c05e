/*
 * Records a voice greeting through AudioRecoderUtils, plays it back with a MediaPlayer and uploads
 * it as a multipart request signed with the login token. A single record button toggles between
 * starting and stopping a take. The recording and recorded flags decide whether play and upload
 * are allowed. A Handler posts autoStop so a take ends by itself before the recorder's length
 * limit. Everything runs on the main thread except the upload, whose Retrofit callback updates the
 * state text; onDestroy drops the pending stop, cancels an unfinished take and frees the player.
 */
package com.cyredex.jynews.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.AudioRecoderUtils;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

//录制、试听并上传新年语音祝福
public class YearAudioActivity extends AppCompatActivity implements View.OnClickListener {
    AudioRecoderUtils recoder = new AudioRecoderUtils();
    MediaPlayer player;
    TextView textState;
    Button buttonRecord;
    /**
     * True from the start of a take until it stops; while set, play and upload are ignored and a
     * tap on the record button stops instead of starting.
     */
    boolean recording = false;
    /**
     * Set as soon as a take starts, so the file can be played or uploaded after stopping; only the
     * recorder's failure callback clears it again.
     */
    boolean recorded = false;
    Handler handler = new Handler();
    //录音文件，AudioRecoderUtils 固定写到此处
    File audioFile = new File(Environment.getExternalStorageDirectory(), "zjy_year.m4a");

    /**
     * Posted when a take starts and removed on every stop path, so it fires only if the user never
     * stops the take; the guard in stopRecord makes a late run do nothing.
     */
    Runnable autoStop = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_audio);
        textState = (TextView) findViewById(R.id.year_audio_state);
        buttonRecord = (Button) findViewById(R.id.year_audio_record);
        buttonRecord.setOnClickListener(this);
        findViewById(R.id.year_audio_play).setOnClickListener(this);
        findViewById(R.id.year_audio_upload).setOnClickListener(this);
        findViewById(R.id.year_audio_back).setOnClickListener(this);

        // On failure the pending auto stop is dropped and both flags are cleared, so play and
        // upload stay blocked until a take succeeds.
        recoder.setFailListener(new AudioRecoderUtils.RecordFailListener() {
            @Override
            public void recoedFail() {
                handler.removeCallbacks(autoStop);
                recording = false;
                recorded = false;
                buttonRecord.setText("开始录音");
                textState.setText("录音失败，请检查录音权限");
            }
        });
        // Only the microphone permission is checked, but storage write is asked for in the same
        // request because the take is written to external storage.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.year_audio_back:
                finish();
                break;
            case R.id.year_audio_record:
                if (recording) {
                    stopRecord();
                } else {
                    // Releases any running playback of the previous take before recording over it.
                    stopPlay();
                    recording = true;
                    recorded = true;
                    buttonRecord.setText("停止录音");
                    textState.setText("正在录音…");
                    //在 MediaRecorder 的时长上限之前停止
                    handler.postDelayed(autoStop, AudioRecoderUtils.MAX_LENGTH - 1000);
                    recoder.startRecord();
                }
                break;
            case R.id.year_audio_play:
                // Taps while recording or before any take are ignored silently, unlike upload,
                // which shows a hint.
                if (!recording && recorded) play();
                break;
            case R.id.year_audio_upload:
                if (!recording && recorded) upload();
                else ToastUtils.show(this, "请先录音");
                break;
        }
    }

    /**
     * The guard lets autoStop and a user tap both reach this method while only the first one
     * actually stops the recorder.
     */
    private void stopRecord() {
        if (!recording) return;
        handler.removeCallbacks(autoStop);
        recording = false;
        buttonRecord.setText("重新录音");
        textState.setText("录音完成，可试听或上传");
        recoder.stopRecord();
    }

    /**
     * Each play builds a fresh player on the take's path with a synchronous prepare; any error
     * shows a toast, and the unstarted player stays referenced until the next stopPlay releases
     * it.
     */
    private void play() {
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setDataSource(audioFile.getAbsolutePath());
            player.prepare();
            player.start();
        } catch (Exception e) {
            ToastUtils.show(this, "播放失败");
        }
    }

    private void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void upload() {
        // Retrofit uses the first converter that accepts a type, so the scalars converter handles
        // plain strings and Gson parses FileUploadResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SettingService settingService = retrofit.create(SettingService.class);
        String timestamp = Md5Helper.getTimeStamp();
        MediaType text = MediaType.parse("text/plain");
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("token", RequestBody.create(text, Global.getToken()));
        parts.put("timestamp", RequestBody.create(text, timestamp));
        // The sign is computed from the same token and timestamp sent in the two parts above, so
        // all three parts belong to one request.
        parts.put("sign", RequestBody.create(text, Md5Helper.getSignedString(Global.getToken(), timestamp)));
        // Retrofit writes a part-map key into Content-Disposition as name="key", so this key
        // produces name="file"; filename="zjy_year.m4a" and the take arrives as a file upload.
        parts.put("file\"; filename=\"" + audioFile.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), audioFile));
        textState.setText("正在上传…");
        settingService.updaloadFile(parts).enqueue(new Callback<FileUploadResult>() {
            @Override
            public void onResponse(Call<FileUploadResult> call, Response<FileUploadResult> response) {
                // body() is null on a non-2xx reply or an empty body, which shows the generic
                // failure text; a parsed reply with a non-zero code shows the server's own
                // message.
                FileUploadResult result = response.body();
                if (result != null && result.getCode() == 0) {
                    textState.setText("上传成功，感谢您的祝福");
                } else {
                    textState.setText(result == null ? "上传失败" : result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t) {
                textState.setText("网络异常，请重试");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback keeps autoStop from touching views after destroy; an unfinished
        // take is cancelled rather than stopped.
        handler.removeCallbacks(autoStop);
        if (recording) recoder.cancelRecord();
        stopPlay();
    }
}
