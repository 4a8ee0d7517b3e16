// Stand-in for DKVideoPlayer (not served): a view that keeps the url, the controller and the play state; it renders no video.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;

public class VideoView<P> extends FrameLayout {
    private String url;
    private boolean started;
    private boolean playing;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The controller is shown over the video. */
    public void setVideoController(StandardVideoController controller) {
        addView(controller);
    }

    public void setPlayerFactory(IjkPlayerFactory factory) {
    }

    public void start() {
        started = url != null;
        playing = started;
    }

    public void pause() {
        playing = false;
    }

    /** Plays again after pause(), if start() has run. */
    public void resume() {
        playing = started;
    }

    public void release() {
        started = false;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
