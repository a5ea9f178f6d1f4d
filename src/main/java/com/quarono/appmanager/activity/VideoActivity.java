/*
 * Plays a local video file whose path arrives in the launching intent, and closes itself when
 * playback ends or when no path was passed. startIntent packs the path into the intent, and
 * initParam reads it back, passes it to b with a platform MediaController attached, and starts
 * playback. Each time the screen resumes, the base class's adControl is asked to show an ad in a.
 */
package com.quarono.appmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;

import c.n.a.f.ToastUtils;

import com.kailingte.jmllq.R;
import com.quarono.appmanager.databinding.ActivityVideoPreview2Binding;

public class VideoActivity extends BaseActivity<ActivityVideoPreview2Binding> {

    public static void startIntent(Context context, String filePath) {
        Intent intent = new Intent(context, VideoActivity.class);
        // The path travels under the extra key "type". initParam reads the same key, so both
        // must change together.
        intent.putExtra("type", filePath);
        context.startActivity(intent);
    }

    @Override
    public void initParam() {
        super.initParam();
        setTitle("视频播放");
        // Starts empty so that a missing intent takes the error branch below.
        String path = "";

        if (getIntent() != null) {
            path = getIntent().getStringExtra("type");
        }


        // TextUtils.isEmpty is true for both an absent extra (null) and "", so either case shows
        // the toast and finishes instead of passing b an unusable path.
        if (!TextUtils.isEmpty(path)) {

            viewBinding.b.setVideoPath(path);
            //设置系统自带的播放控制(播放，暂停，快进,快退,进度等)
            viewBinding.b.setMediaController(new MediaController(this));
            //让videoview获得焦点
            viewBinding.b.setFocusable(true);//是否获得焦点
            //开始播放
            viewBinding.b.start();
            //监听MediaPlayer播放完成事件，并退出
            viewBinding.b.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // Finishing on completion means watching again needs a new startIntent
                        // call.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToastUtils.show(this, "加载文件路径出错~");
            // Finishing right after the toast leaves no empty player screen behind when the path
            // is missing.
            finish();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        adControl.showAd(viewBinding.a, this);
    }

    @Override
    public boolean isUserADControl() {
        return true;
    }

    @Override
    public boolean ifImmer() {
        return false;
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_video_preview2;
    }
}
