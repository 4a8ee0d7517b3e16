// Stand-in for DKVideoPlayer (not served): the global player settings.
package com.dueeeke.videoplayer.player;

import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;

public class VideoViewConfig {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores the factory, unlike the library.
         */
        public Builder setPlayerFactory(IjkPlayerFactory factory) {
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig();
        }
    }
}
