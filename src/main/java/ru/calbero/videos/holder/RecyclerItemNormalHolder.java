/*
 * Binds one feed entry to a row holding a video player, a status icon, a cache badge and action
 * buttons that the settings in AppController show or hide. A full bind records the video id and
 * URL, releases the old player and builds a new one on the URL known so far. On the shared
 * executor it then looks up a local copy no older than 72 hours and tells the listener the adapter
 * position when one turns up. A PAYLOAD_CACHE bind then moves the player to the file. Watched
 * status is queried off the main thread and kept per video id, and delayed callbacks check the row
 * still shows the same video.
 */
package ru.calbero.videos.holder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.calbero.videos.R;
import ru.calbero.videos.databinding.ItemVideosContainerBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.db.VideoCacheDao;
import ru.calbero.videos.db.VideoCacheEntity;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.Download;
import ru.calbero.videos.util.SampleCoverVideo;
import ru.calbero.videos.util.Share;

public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {
    /**
     * Given as the play tag of every player built here, with the video id as its play position.
     */
    public static final String TAG = "ru.calbero.videos_broadcast";
    /**
     * Checked before any other payload, because every other non-null payload is taken as a
     * drawable resource id for the status icon.
     */
    public static final int PAYLOAD_CACHE = 10001;
    private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    protected Context context;
    /**
     * Set when setMute runs before the manager has a player; onPrepared applies the volume again
     * and clears it. Each setupPlayer resets it.
     */
    private boolean pendingMuteUpdate = false;
    private final LinearLayout layoutDownload;
    private final LinearLayout layoutMute;
    private final LinearLayout layoutNews;
    private final LinearLayout layoutForward;
    private final LinearLayout layoutLike;
    private final MaterialCardView layoutInfo;
    private final LinearLayout layoutReport;
    private final TextView tvTitle;
    private final TextView tvLikes;
    private final TextView tvDate;
    private final TextView tvCacheBadge;
    private final ImageView statusLogo;
    private final ImageView iconLike;
    private final ImageView iconForward;
    private final ImageView iconNews;
    private final ImageView iconDownload;
    private final ImageView iconMute;
    private final ImageView iconReport;
    private final SampleCoverVideo gsyVideoPlayer;
    private final GSYVideoOptionBuilder gsyVideoOptionBuilder;
    private final ImageView heartImageView;
    private final View circleBackground;
    private final ProgressBar progressBar;

    /**
     * Starts from the mute-by-default setting on each setup and flips when the mute icon or the
     * video area is tapped; each flip is also stored in the controller.
     */
    private boolean isMute;
    /**
     * Volume used when unmuted and the volume setting is on; otherwise unmuted playback uses 1.0.
     */
    private float customVolume;
    /**
     * Passed to updateLike together with the video id when the like icon is tapped.
     */
    private final int type;
    private final ExecutorService executorService;
    private final AppDatabase db;
    private final VideoCacheDao videoCacheDao;
    /**
     * Told the adapter position once a local file is found; when null, no notice is sent.
     */
    private final CacheReadyListener cacheReadyListener;
    private boolean isPlayingFromCache = false;
    /**
     * Last feed bound; updateStatusIndicator uses its id to keep the status cache in step.
     */
    private Feed currentFeed;
    private final AppController controller = AppController.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // These are written by lookups on executor threads and read while binding on the main thread.
    private final Map<Integer, Boolean> statusCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Video ids with a status query in flight, so a rebind before it ends submits no second query.
     */
    private final Set<Integer> pendingRequests = Collections.synchronizedSet(new HashSet<>());
    private final Map<Integer, String> resolvedUrlCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Video ids with a cache lookup running, which keeps each id to one lookup at a time.
     */
    private final Set<Integer> resolvingCache = Collections.synchronizedSet(new HashSet<>());
    /**
     * Video id and URL the player was last built for, -1 and null before the first bind; delayed
     * callbacks compare against these to drop work for a reused row.
     */
    private int boundVideoId = -1;
    private String boundUrl = null;

    /**
     * Takes the views from the binding and applies the feature toggles once, so the layout is
     * right before the first bind; setupPlayer applies the per-button toggles again on each bind.
     * The database and its cache DAO may be null, which turns off status queries and cache
     * lookups.
     */
    public RecyclerItemNormalHolder(Context context, ItemVideosContainerBinding itemBinding, int type,
                                    ExecutorService executorService, CacheReadyListener cacheReadyListener) {
        super(itemBinding.getRoot());
        this.context = context;
        this.type = type;
        this.executorService = executorService;
        this.cacheReadyListener = cacheReadyListener;
        this.db = controller.getDatabase();
        this.videoCacheDao = db != null ? db.videoCacheDao() : null;
        layoutDownload = itemBinding.layoutDownload;
        layoutMute = itemBinding.layoutMute;
        layoutNews = itemBinding.layoutNews;
        layoutForward = itemBinding.layoutForward;
        layoutLike = itemBinding.layoutLike;
        layoutInfo = itemBinding.layoutInfo;
        MaterialCardView layoutButts = itemBinding.layoutButts;
        layoutReport = itemBinding.layoutReport;
        tvTitle = itemBinding.tvTitle;
        tvLikes = itemBinding.tvLike;
        tvDate = itemBinding.tvDate;
        tvCacheBadge = itemBinding.tvCacheBadge;
        statusLogo = itemBinding.status;
        iconLike = itemBinding.iconLike;
        iconForward = itemBinding.iconForward;
        iconNews = itemBinding.iconNews;
        iconDownload = itemBinding.iconDownload;
        iconMute = itemBinding.iconMute;
        iconReport = itemBinding.iconReport;
        gsyVideoPlayer = itemBinding.videoItemPlayer;
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        heartImageView = itemBinding.heart;
        circleBackground = itemBinding.circleBg;
        progressBar = itemBinding.progressbar;
        heartImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorError));
        // Hides the heart and its circle so the like animation starts from hidden views.
        reset();
        layoutLike.setVisibility(controller.isLike() ? View.VISIBLE : View.GONE);
        layoutForward.setVisibility(controller.isShare() ? View.VISIBLE : View.GONE);
        layoutNews.setVisibility(controller.isComments() ? View.VISIBLE : View.GONE);
        layoutDownload.setVisibility(controller.isDownload() ? View.VISIBLE : View.GONE);
        layoutInfo.setVisibility(controller.isInfo() ? View.VISIBLE : View.INVISIBLE);
        layoutReport.setVisibility(controller.isReport() ? View.VISIBLE : View.GONE);
        layoutMute.setVisibility(controller.isShowMute() ? View.VISIBLE : View.GONE);
        // The button card is hidden only when all six button toggles are off. The info card is not
        // part of this check, and it turns INVISIBLE rather than GONE, so it keeps its space.
        layoutButts.setVisibility(
                controller.isLike() || controller.isShare() || controller.isComments() || controller.isDownload()
                        || controller.isReport() || controller.isShowMute()
                        ? View.VISIBLE : View.GONE
        );
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurface));
        tvDate.setTextColor(ContextCompat.getColor(context, R.color.colorOnSurfaceVariant));
    }

    /**
     * A bind with no payload, which takes the full rebind path.
     */
    @Override
    public void onBind(final int position, Feed feed) {
        onBind(position, feed, null);
    }

    /**
     * Hides the spinner when a rebind of the same video finds the player past loading; in other
     * states the spinner is left as it is.
     */
    private void syncProgressBarWithPlayerState() {
        int state = gsyVideoPlayer.getCurrentState();
        // preparing (1), playing (2), paused (5) or completed (6)
        if (state == 2 || state == 5 || state == 6 || state == 1) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Takes one of three paths: the cache payload, any other payload as a status icon, or a full
     * bind. Example: a first bind of id 42 uses the online link, stores 42 and that link as bound,
     * and starts a lookup. Once the lookup stores a file URL, the PAYLOAD_CACHE bind finds it
     * differs from boundUrl and rebuilds the player on the file.
     */
    @Override
    public void onBind(final int position, Feed feed, Integer payload) {
        currentFeed = feed;
        Log.d("CACHE", "bind pos=" + position + " id=" + feed.getId() + " resolvedFast=" + getResolvedUrlFast(feed.getId(), feed.getLink()));
        // Sent once a cached file has been found. The player is rebuilt only when the resolved URL
        // is a local file that it does not already hold. Otherwise only the badge is updated.
        if (payload != null && payload == PAYLOAD_CACHE) {
            String onlineUrl = feed.getLink();
            String url = getResolvedUrlFast(feed.getId(), onlineUrl);
            isPlayingFromCache = url != null && url.startsWith("file://");
            updateCacheIndicator();
            Log.d("CACHE", "holder PAYLOAD_CACHE pos=" + position + " id=" + feed.getId());
            // url cannot be null here because isPlayingFromCache requires it. boundUrl is set
            // before setupPlayer so the new callbacks pass their isStillBound check.
            if (isPlayingFromCache && !url.equals(boundUrl)) {
                boundUrl = url;
                releasePlayerInternal();
                setupPlayer(position, feed, url, onlineUrl, null);
            }
            return;
        }

        // The gray icon marks the video as watched in the status cache; any other id marks it as
        // not watched.
        if (payload != null) {
            setStatusIcon(payload);
            statusCache.put(feed.getId(), payload == R.drawable.ic_status_gray);
            return;
        }

        final String onlineUrl = feed.getLink();
        final String bindUrl = getResolvedUrlFast(feed.getId(), onlineUrl);

        // A rebind of the same video on the same URL keeps the running player, so playback does
        // not restart; only the badge and spinner are synced.
        if (boundVideoId == feed.getId() && boundUrl != null && boundUrl.equals(bindUrl)) {
            isPlayingFromCache = bindUrl != null && bindUrl.startsWith("file://");
            updateCacheIndicator();
            syncProgressBarWithPlayerState();
            return;
        }
        // Recorded before release and setup, so posts and callbacks left from the old video fail
        // their bound checks.
        boundVideoId = feed.getId();
        boundUrl = bindUrl;

        // Detaches the old callbacks and releases the player before a new one is built for this
        // video.
        releasePlayerInternal();
        Log.d("CACHE", "resolveAsync request pos=" + position + " id=" + feed.getId());
        // The lookup runs in the background. Its result reaches the player only through a later
        // PAYLOAD_CACHE bind, so the player below starts on the URL known now.
        resolveCachedVideoUrlAsync(position, feed.getId(), onlineUrl);

        setupPlayer(position, feed, bindUrl, onlineUrl, null);
        Log.d("CACHE", "db=" + (db != null) + " dao=" + (videoCacheDao != null));
    }

    /**
     * True only while the holder still shows videoId on exactly this url; a null url never
     * matches.
     */
    private boolean isStillBound(int videoId, String url) {
        return boundVideoId == videoId && url != null && url.equals(boundUrl);
    }

    /**
     * Reads every setting from the controller again on each call, so a changed setting shows on
     * the next bind.
     */
    private void setupPlayer(int position, Feed feed, String bindUrl, String onlineUrl, Integer payload) {
        final int bindId = feed.getId();
        String cover = feed.getImageUrl();
        String date = feed.getTime();
        isMute = controller.isMuteByDefault();
        boolean isVolume = controller.isVolume();
        customVolume = controller.getCustomVolume();
        pendingMuteUpdate = false;
        boolean isShowMute = controller.isShowMute();
        boolean isLoop = controller.isLoop();
        boolean isLike = controller.isLike();
        boolean isShare = controller.isShare();
        boolean isComments = controller.isComments();
        boolean isDownload = controller.isDownload();
        boolean isInfo = controller.isInfo();
        boolean isReport = controller.isReport();
        boolean isSpeed = controller.isSpeed();
        // The spinner stays until onPrepared, an error or completion hides it, or until the end of
        // this method hides it when the isAs setting is off.
        progressBar.setVisibility(View.VISIBLE);

        // A known status is shown at once. Otherwise one query per video id runs on the executor,
        // guarded by pendingRequests.
        Boolean cachedStatus = statusCache.get(feed.getId());
        if (cachedStatus != null) {
            setStatusIcon(cachedStatus ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
        } else if (!pendingRequests.contains(feed.getId())) {
            pendingRequests.add(feed.getId());
            executorService.submit(() -> {
                try {
                    if (db != null) {
                        ItemEntity item = db.itemDao().getOneData(feed.getId(), 2);
                        // A row whose status is 1 counts as watched; no row counts as not watched.
                        boolean isWatched = item != null && item.status == 1;
                        // Caching the result lets later binds skip the query. With no database
                        // nothing is cached, so the next bind queries again. The icon is set only
                        // if the holder still shows this video.
                        statusCache.put(feed.getId(), isWatched);
                        mainHandler.post(() -> {
                            if (boundVideoId == bindId) setStatusIcon(isWatched ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
                        });
                    }
                } finally {
                    // Cleared in finally, so a failed query lets a later bind try again.
                    pendingRequests.remove(feed.getId());
                }
            });
        }

        tvDate.setText(date);
        // The title shows the numeric id and the counter shows the view count.
        tvTitle.setText(String.valueOf(feed.getId()));
        tvLikes.setText(String.valueOf(feed.getViews()));
        layoutLike.setVisibility(isLike ? View.VISIBLE : View.GONE);
        layoutForward.setVisibility(isShare ? View.VISIBLE : View.GONE);
        layoutNews.setVisibility(isComments ? View.VISIBLE : View.GONE);
        layoutDownload.setVisibility(isDownload ? View.VISIBLE : View.GONE);
        layoutInfo.setVisibility(isInfo ? View.VISIBLE : View.INVISIBLE);
        layoutReport.setVisibility(isReport ? View.VISIBLE : View.GONE);
        layoutMute.setVisibility(isShowMute ? View.VISIBLE : View.GONE);

        Log.d("---", "Binding video at position " + position + ": " + bindUrl + ", isMute=" + isMute + ", isVolume=" + isVolume + ", customVolume=" + customVolume + ", controller.isVolume()=" + controller.isVolume());
        // The one builder is reused across binds, and each option listed is set again before build
        // applies it to the player. Speed is 2x when the speed setting is on, otherwise 1x.
        gsyVideoOptionBuilder
            .setUrl(bindUrl)
            .setCacheWithPlay(true)
            .setPlayTag(TAG)
            .setLooping(isLoop)
            .setNeedShowWifiTip(false)
            .setStartAfterPrepared(true)
            .setShowFullAnimation(false)
            .setPlayPosition(feed.getId())
            .setAutoFullWithSize(true)
            .setIsTouchWiget(false)
            .setRotateViewAuto(true)
            .setSoundTouch(true)
            .setSpeed(isSpeed ? 2f : 1f)
            .setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onPrepared(String url, Object... objects) {
                    if (!isStillBound(bindId, bindUrl)) return;
                    iconMute.setImageResource(isMute ? R.drawable.baseline_volume_off_24 : R.drawable.baseline_volume_up_24);
                    GSYVideoManager.instance().setNeedMute(isMute);
                    setMute();
                    if (pendingMuteUpdate) {
                        setMute();
                        pendingMuteUpdate = false;
                    }
                    mainHandler.postDelayed(() -> setMute(), 200);
                    gsyVideoPlayer.setSpeed(controller.isSpeed() ? 2f : 1f, true);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onClickBlank(String url, Object... objects) {
                    isMute = !isMute;
                    controller.setMute(isMute);
                    iconMute.setImageResource(isMute ? R.drawable.baseline_volume_off_24 : R.drawable.baseline_volume_up_24);
                    setMute();
                }

                @Override
                public void onStartPrepared(String url, Object... objects) {
                    if (!isStillBound(bindId, bindUrl)) return;
                }

                @Override
                public void onPlayError(String url, Object... objects) {
                    if (!isStillBound(bindId, bindUrl)) return;
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onAutoComplete(String url, Object... objects) {
                    if (!isStillBound(bindId, bindUrl)) return;
                    progressBar.setVisibility(View.GONE);
                }
            }).build(gsyVideoPlayer);

        gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);
        gsyVideoPlayer.getFullscreenButton().setOnClickListener(v -> gsyVideoPlayer.startWindowFullscreen(context, false, true));
        // A null cover becomes an empty string before loading; the movie outline drawable is
        // passed as the default image.
        gsyVideoPlayer.loadCoverImage(cover != null ? cover : "", R.drawable.outline_movie_24);
        // Manager mute is set here and again in onPrepared.
        GSYVideoManager.instance().setNeedMute(isMute);

        // Pauses playback before the share dialog opens.
        iconForward.setOnClickListener(v -> {
            GSYVideoManager.instance().pause();
            showDialog(context, feed.getPageUrl(), onlineUrl, feed.getId());
        });

        // Downloads always use the online link, even when playback runs from a local file.
        iconDownload.setOnClickListener(v -> Download.downloadFiles(context, onlineUrl, feed.getId(), 0));

        // The count shown is the view count plus one and is set only on screen. The database
        // update runs on the executor and marks the video gray in the status cache, without
        // changing the icon now.
        iconLike.setOnClickListener(v -> {
            int currentLike = feed.getViews() + 1;
            executorService.submit(() -> {
                try {
                    if (db != null) {
                        db.itemDao().updateLike(feed.getId(), type, 2);
                        statusCache.put(feed.getId(), true);
                    }
                } finally {
                    pendingRequests.remove(feed.getId());
                }
            });
            tvLikes.setText(String.valueOf(currentLike));
            heart();
            iconLike.setImageTintList(ContextCompat.getColorStateList(context, R.color.colorError));
        });

        // Opens the page only if it is set; a failure to start the activity is ignored and
        // playback stays paused.
        iconNews.setOnClickListener(v -> {
            String pageUrl = feed.getPageUrl();
            if (!TextUtils.isEmpty(pageUrl)) {
                GSYVideoManager.instance().pause();
                Intent openlink = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                try { context.startActivity(openlink); } catch (Throwable ignore) {}
            }
        });

        // Builds a mail draft with the app name and id as subject, and the page URL, a fixed text
        // and device details as body. An empty page URL stops with a log entry before playback is
        // paused.
        iconReport.setOnClickListener(v -> {
            String pageUrl = feed.getPageUrl();
            if (TextUtils.isEmpty(pageUrl)) {
                Log.e("---", "Page URL is empty for video ID: " + feed.getId());
                return;
            }
            GSYVideoManager.instance().pause();
            String phoneInfo = context.getString(R.string.is_info_abuse);
            // Device details are optional, and a failure while adding them still sends the text
            // built so far.
            try {
                phoneInfo += "\n\n API: " + Build.VERSION.SDK_INT;
                phoneInfo += "\n Device: " + Build.DEVICE;
                phoneInfo += "\n Model: " + Build.MODEL + " (" + Build.PRODUCT + ")";
            } catch (Throwable ignore) {}

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI lets only mail apps handle the intent.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"admin@feedback.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " #" + feed.getId());
            intent.putExtra(Intent.EXTRA_TEXT, pageUrl + "\n\n" + phoneInfo);
            try { context.startActivity(intent); } catch (Throwable ignore) {}
        });

        // Same toggle as a tap on the video area.
        iconMute.setOnClickListener(l -> {
            isMute = !isMute;
            controller.setMute(isMute);
            iconMute.setImageResource(isMute ? R.drawable.baseline_volume_off_24 : R.drawable.baseline_volume_up_24);
            setMute();
        });

        // When isAs is off, the volume is applied and the spinner hidden right away, without
        // waiting for onPrepared.
        if (!controller.isAs()) {
            setMute();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the volume before each start or resume. Other states, such as playing, are only
     * logged, so a running video is not restarted.
     */
    public void startVideo() {
        // normal (0) or error (7): start anew; paused (5): resume
        if (gsyVideoPlayer.getCurrentState() == 0
                || gsyVideoPlayer.getCurrentState() == 7) {
            setMute();
            gsyVideoPlayer.startPlayLogic();
        } else if (gsyVideoPlayer.getCurrentState() == 5) {
            setMute();
            gsyVideoPlayer.onVideoResume();
        } else {
            Log.w("---", "Cannot start video, current state: " + gsyVideoPlayer.getCurrentState());
        }
    }

    /**
     * Pauses playback and ignores any failure, so a caller can stop a row whose player is not set
     * up.
     */
    public void stopVideo() {
        try { gsyVideoPlayer.onVideoPause(); } catch (Throwable ignore) {}
    }

    /**
     * Also hides the spinner. releasePlayerInternal leaves it alone because a bind shows it again
     * in setupPlayer.
     */
    public void releasePlayer() {
        progressBar.setVisibility(View.GONE);
        releasePlayerInternal();
    }

    /**
     * Each step is wrapped on its own, so one failure does not skip the rest; the callback is
     * detached before the player is released.
     */
    private void releasePlayerInternal() {
        try { gsyVideoPlayer.clearCover(); } catch (Throwable ignore) {}
        try { gsyVideoPlayer.setVideoAllCallBack(null); } catch (Throwable ignore) {}
        try { gsyVideoPlayer.release(); } catch (Throwable ignore) {}
    }

    /**
     * The chosen index, 0 or 1, goes to Share.shareItem with the page URL, the video URL and the
     * id.
     */
    private void showDialog(Context context, String pageurl, String url, int id) {
        final CharSequence[] items = {
            context.getString(R.string.dialog_share),
            context.getString(R.string.dialog_share_file)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_share));
        builder.setItems(items, (dialog, item) -> Share.shareItem(context, pageurl, url, id, item));
        builder.show();
    }

    /**
     * The circle grows from 0.1 to 1.5 over 300 ms and fades out between 200 and 500 ms. The heart
     * grows to 1.2 over 400 ms, then shrinks to 0 over the next 400 ms, so the whole runs about
     * 800 ms before reset hides both views.
     */
    private void heart() {
        circleBackground.setVisibility(View.VISIBLE);
        heartImageView.setVisibility(View.VISIBLE);
        circleBackground.setScaleY(0.1f);
        circleBackground.setScaleX(0.1f);
        circleBackground.setAlpha(1f);
        heartImageView.setScaleY(0.1f);
        heartImageView.setScaleX(0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(circleBackground, "scaleY", 0.1f, 1.5f);
        bgScaleYAnim.setDuration(300);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(circleBackground, "scaleX", 0.1f, 1.5f);
        bgScaleXAnim.setDuration(300);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(circleBackground, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(300);
        bgAlphaAnim.setStartDelay(200);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleYAnim = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0.1f, 1.2f);
        imgScaleYAnim.setDuration(400);
        imgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleXAnim = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0.1f, 1.2f);
        imgScaleXAnim.setDuration(400);
        imgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleYAnim2 = ObjectAnimator.ofFloat(heartImageView, "scaleY", 1.2f, 0f);
        imgScaleYAnim2.setDuration(400);
        imgScaleYAnim2.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleXAnim2 = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1.2f, 0f);
        imgScaleXAnim2.setDuration(400);
        imgScaleXAnim2.setInterpolator(ACCELERATE_INTERPOLATOR);
        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleYAnim, imgScaleXAnim);
        // Starts the shrink once the heart's growth ends, not together with the first group.
        animatorSet.play(imgScaleYAnim2).with(imgScaleXAnim2).after(imgScaleYAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }
        });
        animatorSet.start();
    }

    /**
     * Also refreshes the cache badge, so status and badge change together.
     */
    private void setStatusIcon(int resId) {
        statusLogo.setImageResource(resId);
        updateCacheIndicator();
    }

    private void updateCacheIndicator() {
        tvCacheBadge.setVisibility(isPlayingFromCache ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without waiting: the stored resolved URL if there is one, else the fallback as
     * given.
     */
    private String getResolvedUrlFast(int videoId, String fallbackUrl) {
        String cached = resolvedUrlCache.get(videoId);
        return cached != null ? cached : fallbackUrl;
    }

    /**
     * Skips the lookup when there is no DAO, when a file URL is already stored, or when a lookup
     * for the id is running. A stored online URL does not stop a new lookup, so a file cached
     * since then can still be found.
     */
    private void resolveCachedVideoUrlAsync(int adapterPosition, int videoId, String onlineUrl) {
        if (videoCacheDao == null) return;
        String cached = resolvedUrlCache.get(videoId);
        if (cached != null && cached.startsWith("file://")) {
            return;
        }
        if (resolvingCache.contains(videoId)) {
            return;
        }
        resolvingCache.add(videoId);
        executorService.execute(() -> {
            boolean fromCache = false;
            String resolved = onlineUrl;
            try {
                VideoCacheEntity cache = videoCacheDao.getByVideoId(videoId);
                Log.d("CACHE", "dao getByVideoId(" + videoId + ") -> " + (cache == null ? "null" : ("path=" + cache.filePath + " at=" + cache.downloadedAt)));
                if (cache != null) {
                    // cached files older than 72 hours are discarded
                    long maxAge = 60L * 60 * 1000 * 72;
                    // maxAge is 259,200,000 ms, so a copy downloaded 73 hours ago is deleted from
                    // disk and table, and the online URL is kept.
                    boolean isOld = cache.downloadedAt < System.currentTimeMillis() - maxAge;
                    if (isOld) {
                        removeCache(cache);
                        cache = null;
                    }
                }
                if (cache != null) {
                    File localFile = new File(cache.filePath);
                    Log.d("CACHE", "file check id=" + videoId + " exists=" + localFile.exists() + " size=" + (localFile.exists() ? localFile.length() : -1));
                    if (localFile.exists()) {
                        resolved = Uri.fromFile(localFile).toString();
                        fromCache = true;
                    } else {
                        // A row whose file is gone is deleted, and playback keeps the online URL.
                        videoCacheDao.deleteByVideoId(videoId);
                    }
                }
            } catch (Throwable t) {
                // After a failure, resolved is still the online URL.
                Log.w("---", "resolveCachedVideoUrlAsync failed videoId=" + videoId, t);
            } finally {
                resolvingCache.remove(videoId);
            }
            // Stored even after a failure, so the fast lookup returns the online link next time;
            // the listener is called only for a file.
            resolvedUrlCache.put(videoId, resolved);
            if (fromCache && cacheReadyListener != null) {
                // Posted to the main thread with the position given when the lookup was requested,
                // not the holder's current one.
                mainHandler.post(() -> cacheReadyListener.onCacheReady(adapterPosition));
            }
        });
    }

    /**
     * Deletes the file if present, logging a failed delete, and then removes the table row even
     * when the file could not be deleted.
     */
    private void removeCache(VideoCacheEntity cache) {
        if (cache == null) return;
        File localFile = new File(cache.filePath);
        if (localFile.exists() && !localFile.delete()) {
            Log.w("RecyclerItemNormalHolder", "Failed to delete outdated cache file: " + cache.filePath);
        }
        if (videoCacheDao != null) {
            videoCacheDao.deleteByVideoId(cache.videoId);
        }
    }

    /**
     * Hides both like animation views; it runs at construction and when the animation ends.
     */
    private void reset() {
        circleBackground.setVisibility(View.GONE);
        heartImageView.setVisibility(View.GONE);
    }

    /**
     * With a player, volume is 0 when muted, customVolume when the volume setting is on, and 1.0
     * otherwise. If sound is wanted and the music stream is at 0, the stream is raised to half its
     * maximum: a max of 15 gives 7. The current player manager is tried first, then the raw
     * player. Without a player the call is queued for onPrepared.
     */
    private void setMute() {
        if (GSYVideoManager.instance().getPlayer() != null) {
            float volume = isMute ? 0f : controller.isVolume() ? customVolume : 1.0f;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0 && volume > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * 0.5f), 0);
            }
            try {
                GSYVideoManager.instance().getCurPlayerManager().setVolume(volume, volume);
            } catch (Exception e) {
                try {
                    GSYVideoManager.instance().getPlayer().setVolume(volume, volume);
                } catch (Throwable ignore) {}
            }
        } else {
            pendingMuteUpdate = true;
        }
    }

    /**
     * Exposes the player view, for example for starting and stopping playback from outside the
     * holder.
     */
    public SampleCoverVideo getPlayer() {
        return gsyVideoPlayer;
    }

    /**
     * Sets the icon and records the status for the current feed, so a later bind shows the same
     * icon without a query.
     */
    public void updateStatusIndicator(int resId) {
        setStatusIcon(resId);
        if (currentFeed != null) {
            statusCache.put(currentFeed.getId(), resId == R.drawable.ic_status_gray);
        }
    }

    /**
     * Implemented by the owner of the holders, which is told the adapter position whose video now
     * has a local file.
     */
    public interface CacheReadyListener {
        void onCacheReady(int adapterPosition);
    }
}
