// Stands in for the short-video SDK's recording screen: no camera here, and its recorder has no licence.
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.e.c.e;
import com.aliyun.e.y;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;

public class AliyunVideoRecorder extends Activity {

    public static final String VIDEO_PARAM = "video_param";
    public static final String OUTPUT_PATH = "output_path";
    public static final int ID_INFO = 0x00a10001;
    public static final int ID_RECORD = 0x00a10002;
    private static final int[] WIDTHS = {360, 480, 540, 720};

    private AliyunSnapVideoParam param;
    private TextView info;
    private y recorder;

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, AliyunVideoRecorder.class);
        intent.putExtra(VIDEO_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (AliyunSnapVideoParam) getIntent().getSerializableExtra(VIDEO_PARAM);
        // Builds only a text summary of the settings and one button, with no camera preview,
        // unlike the SDK's recording screen, which previews the camera while it records.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        info = new TextView(this);
        info.setId(ID_INFO);
        info.setTextSize(16);
        info.setText(String.format("最长 %d 秒，最短 %d 秒\n分辨率 %dx%d，码率 %d\n%s摄像头，闪光灯%s，美颜%s",
                param.getMaxDuration() / 1000, param.getMinDuration() / 1000, width(), height(),
                param.getVideoBitrate(), param.getCameraType() == CameraType.FRONT ? "前置" : "后置",
                param.getFlashType() == FlashType.ON ? "开" : "关",
                param.getBeautyStatus() ? " " + param.getBeautyLevel() : "关"));
        Button record = new Button(this);
        record.setId(ID_RECORD);
        record.setText("录制");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        root.addView(info);
        root.addView(record);
        setContentView(root);
    }

    private int width() {
        return WIDTHS[param.getResolutionMode()];
    }

    private int height() {
        int[] num = {4, 1, 16};
        int[] den = {3, 1, 9};
        return width() * num[param.getRatioMode()] / den[param.getRatioMode()];
    }

    private void record() {
        recorder = new y(this);
        recorder.setOutputPath(new File(getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4").getPath());
        recorder.setVideoSize(width(), height());
        recorder.setVideoBitrate(param.getVideoBitrate());
        recorder.setMaxDuration(param.getMaxDuration());
        recorder.setRecordCallback(new e() {
            @Override
            public void onError(int code) {
                info.setText((code == -600002 ? "录制器未授权" : "录制失败") + " (" + code + ")");
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onFinish(String outputPath) {
                setResult(RESULT_OK, new Intent().putExtra(OUTPUT_PATH, outputPath));
                finish();
            }
        });
        recorder.startRecording();
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.destroy();
        }
        super.onDestroy();
    }
}
