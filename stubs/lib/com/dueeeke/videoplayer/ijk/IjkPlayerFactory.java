// Stand-in for DKVideoPlayer's ijk player (not served): names the decoder a VideoView would use.
package com.dueeeke.videoplayer.ijk;

public class IjkPlayerFactory {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
