// Stand-in for GSYVideoPlayer, which Maven Central does not serve: the player engine interface, here
// only the volume call the app makes.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
    void setVolume(float left, float right);
}
