/*
 * Fills in SectionFeedFragment for section 1: chooses the gallery URL by memory mode and shows the
 * pictures in an ImagesAdapter that can ask for storage permission.
 */
package ru.calbero.videos.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.Config;
import ru.calbero.videos.adapter.ImagesAdapter;
import ru.calbero.videos.model.Feed;

/**
 * The picture feed (section 1).
 */
public class ImagesFragment extends SectionFeedFragment {

    /**
     * Assigned by createAdapter before the pager gets pages, so the status update has an adapter
     * to reach.
     */
    private ImagesAdapter adapter;

    @Override
    protected int section() {
        return 1;
    }

    @Override
    protected boolean isMemory() {
        return controller.isMemoryImages();
    }

    @Override
    protected String feedUrl(boolean memory) {
        return memory ? Config.GALLERY_URL_ASC : Config.GALLERY_URL;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager) {
        // The permission callback comes from VideosFragmentFav, so both screens ask the same way;
        // type 1 marks the feed mode.
        adapter = new ImagesAdapter(list, context, 1, VideosFragmentFav.permissionCallback(this), viewPager);
        return adapter;
    }

    @Override
    protected void updateStatusIndicator(int position, int drawableId) {
        adapter.updateStatusIndicatorDirectly(position, drawableId);
    }
}
