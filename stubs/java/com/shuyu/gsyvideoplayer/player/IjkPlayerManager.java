// Stand-in for GSYVideoPlayer's IJK engine, which Maven Central does not serve: no decoding, it only
// keeps the volume and log level it is given.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
    private static int logLevel;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }
}
