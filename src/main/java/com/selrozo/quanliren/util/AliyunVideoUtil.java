/*
 * Holds one fixed recording configuration for the Aliyun short-video recorder and opens the
 * recorder screen with it. getInstance lazily builds a single shared object, and startRecording
 * hands the prebuilt parameter object and a fixed request code to AliyunVideoRecorder, so every
 * recording uses the same settings.
 */
package com.selrozo.quanliren.util;

import android.app.Activity;
import android.content.Context;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;

public class AliyunVideoUtil {
    private Context context;
    /**
     * Shared by all callers of getInstance; once set it is never replaced, so the context passed
     * on later calls is ignored.
     */
    private static AliyunVideoUtil instance;
    
    /** 阿里云短视频录制相关配置 - START */
    AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
            // 录制分辨率
            .setResulutionMode(0)
            // 录制视频比例
            .setRatioMode(1)
            // 录制模式
            .setRecordMode(2)
            // 美颜级别
            .setBeautyLevel(80)
            // 美颜是否开启
            .setBeautyStatus(true)
            // 默认使用前置摄像头
            .setCameraType(CameraType.FRONT)
            // 默认开启闪光灯
            .setFlashType(FlashType.ON)
            // 是否裁剪    
            .setNeedClip(true)
            // 拍摄视频的总时长，这里是10秒
            .setMaxDuration(10 * 1000)
            // 视频拍摄最小时间，单位ms
            .setMinDuration(3 * 1000)
            // 设置最大的视频码率
            .setVideoBitrate(2000)
            // 排序方式
            .setSortMode(0).build();

    /** 阿里云短视频录制相关配置 - END */

    public AliyunVideoUtil(Context context) {
        this.context = context;
    }

    public synchronized static AliyunVideoUtil getInstance(Context context) {
        if (instance == null){
            // The application context is stored instead of the caller's, so the singleton does not
            // keep an Activity alive.
            instance = new AliyunVideoUtil(context.getApplicationContext());
        }
            
        return instance;
    }
    
    /** 到录制页面 */
    public void startRecording(Context context){
        // 请求码为11
        AliyunVideoRecorder.startRecordForResult((Activity) context, 11, recordParam);
    }

}
