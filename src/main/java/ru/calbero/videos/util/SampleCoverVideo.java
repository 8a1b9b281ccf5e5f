/*
 * Video player subclass that inflates its own cover layout and loads a cover picture with Glide
 * into the layout's thumbImage view, with clearCover cancelling or releasing that load for reuse.
 */
package ru.calbero.videos.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import ru.calbero.videos.R;

/**
 * List player on the video_layout_cover layout, showing the video's cover image in thumbImage.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must contain a view with the id thumbImage, because both cover methods look it
     * up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

    /**
     * The res drawable stands in while loading and when the load fails, e.g. for an empty url.
     */
    public void loadCoverImage(String url, int res) {
        // Looked up on every call, so it works whatever the player has done to its views
        // meanwhile.
        ImageView coverImage = findViewById(R.id.thumbImage);
        Glide.with(getContext())
                .load(url)
                .placeholder(res)
                .error(res)
                .into(coverImage);
    }

    public void clearCover() {
        ImageView coverImage = findViewById(R.id.thumbImage);
        // Clearing through Glide cancels a load still in flight, so a recycled player does not
        // show an older cover.
        Glide.with(getContext()).clear(coverImage);
    }
}
