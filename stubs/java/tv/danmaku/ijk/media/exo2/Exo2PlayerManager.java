// Stand-in for GSYVideoPlayer's ExoPlayer engine, which Maven Central does not serve: no decoding, it
// only keeps the volume it is given.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }
}
