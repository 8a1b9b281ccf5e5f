/*
 * Fills in LikedFeedFragment for section 1, showing the liked pictures from the database in an
 * ImagesAdapter.
 */
package ru.calbero.videos.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.adapter.ImagesAdapter;
import ru.calbero.videos.model.Feed;

/**
 * Избранные картинки: лайкнутые строки раздела 1.
 */
public class ImagesFragmentFav extends LikedFeedFragment {

    @Override
    protected int section() {
        return 1;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager) {
        // Same adapter as the picture feed, but with type 0 and the shared storage-permission
        // callback.
        return new ImagesAdapter(list, context, 0, VideosFragmentFav.permissionCallback(this), viewPager);
    }
}
