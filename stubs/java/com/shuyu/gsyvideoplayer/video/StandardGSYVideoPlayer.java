// Stand-in for GSYVideoPlayer's player view, which Maven Central does not serve: it decodes and loads
// nothing. It inflates the subclass's layout and walks the states 0 normal, 1 preparing, 2 playing,
// 5 paused, 7 error, telling the VideoAllCallBack as the real player would.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class StandardGSYVideoPlayer extends FrameLayout {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentState = STATE_NORMAL;
    private boolean pauseBeforePrepared;
    private String url;
    private boolean cacheWithPlay;
    private String title;
    private String playTag = "";
    private int playPosition = -22;
    private boolean looping;
    private float speed = 1f;
    private boolean soundTouch;
    private VideoAllCallBack videoAllCallBack;
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public abstract int getLayoutId();

    private void init() {
        View.inflate(getContext(), getLayoutId(), this);
        titleTextView = findByName("title");
        backButton = findByName("back");
        fullscreenButton = findByName("fullscreen");
        View start = findByName("start");
        if (start != null) {
            start.setOnClickListener(v -> {
                if (currentState == STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == STATE_PAUSE) {
                    onVideoResume();
                } else if (currentState != STATE_PREPARING) {
                    startPlayLogic();
                }
            });
        }
        setOnClickListener(v -> {
            if (videoAllCallBack != null) {
                videoAllCallBack.onClickBlank(url, title, this);
            }
        });
    }

    // The app's R class is out of reach here, so the layout's ids are looked up by name.
    private <T extends View> T findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? findViewById(id) : null;
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        return true;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSpeed(float speed, boolean soundTouch) {
        this.speed = speed;
        this.soundTouch = soundTouch;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public int getCurrentState() {
        return currentState;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * There is no full-screen window in this stand-in: nothing happens and null is returned.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return null;
    }

    /**
     * An empty url ends in error (7). Otherwise a video playing elsewhere is released, this player
     * registers with GSYVideoManager and goes to preparing (1), then to playing (2) on the main
     * looper.
     */
    public void startPlayLogic() {
        handler.removeCallbacksAndMessages(null);
        pauseBeforePrepared = false;
        if (TextUtils.isEmpty(url)) {
            currentState = STATE_ERROR;
            if (videoAllCallBack != null) {
                videoAllCallBack.onPlayError(url, title, this);
            }
            return;
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        StandardGSYVideoPlayer previous = manager.listener();
        if (previous != null && previous != this) {
            previous.release();
        }
        manager.setPlayTag(playTag);
        manager.setPlayPosition(playPosition);
        manager.setListener(this);
        currentState = STATE_PREPARING;
        if (videoAllCallBack != null) {
            videoAllCallBack.onStartPrepared(url, title, this);
        }
        handler.post(() -> {
            if (currentState != STATE_PREPARING) return;
            // A pause that came while preparing takes effect once prepared.
            currentState = pauseBeforePrepared ? STATE_PAUSE : STATE_PLAYING;
            if (videoAllCallBack != null) {
                videoAllCallBack.onPrepared(url, title, this);
            }
        });
    }

    public void onVideoPause() {
        if (currentState == STATE_PREPARING) {
            pauseBeforePrepared = true;
        } else if (currentState == STATE_PLAYING) {
            currentState = STATE_PAUSE;
        }
    }

    public void onVideoResume() {
        if (currentState == STATE_PREPARING) {
            pauseBeforePrepared = false;
        } else if (currentState == STATE_PAUSE) {
            currentState = STATE_PLAYING;
        }
    }

    /**
     * Back to normal (0); unregisters from GSYVideoManager when this is the registered player.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        currentState = STATE_NORMAL;
        pauseBeforePrepared = false;
        if (GSYVideoManager.instance().listener() == this) {
            GSYVideoManager.instance().setListener(null);
        }
    }
}
