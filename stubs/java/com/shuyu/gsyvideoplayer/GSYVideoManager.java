// Stand-in for GSYVideoPlayer, which Maven Central does not serve: the single manager. The player view
// that starts playing registers here, so the static pause, resume and release calls reach it.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private StandardGSYVideoPlayer listener;
    private IPlayerManager playerManager;
    private String playTag = "";
    private int playPosition = -22;
    private boolean needMute;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public static void onPause() {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.onVideoPause();
        }
    }

    public static void onResume() {
        onResume(true);
    }

    /**
     * seek is ignored here, unlike GSYVideoPlayer, which passes it on to the player's
     * onVideoResume.
     */
    public static void onResume(boolean seek) {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        if (INSTANCE.listener != null) {
            INSTANCE.listener.release();
        }
    }

    /**
     * Registers the player that is starting, with a new engine from PlayerFactory; null unregisters
     * and drops the engine.
     */
    public void setListener(StandardGSYVideoPlayer player) {
        listener = player;
        playerManager = player != null ? PlayerFactory.getPlayManager() : null;
    }

    public StandardGSYVideoPlayer listener() {
        return listener;
    }

    /**
     * Null while no video is started.
     */
    public IPlayerManager getPlayer() {
        return playerManager;
    }

    public IPlayerManager getCurPlayerManager() {
        return playerManager;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * This stub only stores the flag. GSYVideoPlayer also applies it to the current player
     * manager.
     */
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }

    public void pause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }
}
