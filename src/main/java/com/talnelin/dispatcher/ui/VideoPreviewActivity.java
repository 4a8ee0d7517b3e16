/*
 * Plays the video whose URL arrives in the "videoUrl" intent extra. The player is a VideoView
 * backed by the IJK player factory, with a standard controller. initPages wires the back icon to
 * finish() and starts playback, and the activity's lifecycle callbacks pause, resume and release
 * the player.
 */
package com.talnelin.dispatcher.ui;

import android.view.View;
import android.widget.ImageView;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayer;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_preview)
public class VideoPreviewActivity extends BaseActivity {
    @ViewInject(R.id.iv_back)
    ImageView ivBack;
    @ViewInject(R.id.player)
    VideoView<IjkPlayer> mPlayer;

    @Override
    protected void initPages() {
        ivBack.setOnClickListener(v -> finish());
        start();
    }

    private void start() {
        String url = getIntent().getStringExtra("videoUrl");
        // The URL, controller and player factory are all set before start(), so the player is
        // fully configured when playback begins.
        mPlayer.setUrl(url);
        //创建控制器
        StandardVideoController controller = new StandardVideoController(this);

        //在控制器上显示标题
        controller.addDefaultControlComponent("标题", false);
        mPlayer.setVideoController(controller);
        mPlayer.setPlayerFactory(IjkPlayerFactory.create());
        mPlayer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle hook checks for null before touching the player, so it runs only when the
        // injected view is present.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            // release() runs after the activity's own teardown and frees the player when the
            // screen is destroyed.
            mPlayer.release();
        }
    }
}
