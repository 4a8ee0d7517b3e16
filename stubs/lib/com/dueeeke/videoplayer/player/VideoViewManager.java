// Stand-in for DKVideoPlayer (not served): takes the global player settings, which nothing here reads.
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    public static void setConfig(VideoViewConfig config) {
    }
}
