// Stand-in for DKVideoPlayer's ijk player (not served): the decoder type, which decodes nothing here.
package com.dueeeke.videoplayer.ijk;

public class IjkPlayer {
}
