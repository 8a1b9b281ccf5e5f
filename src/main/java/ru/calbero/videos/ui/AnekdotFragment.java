/*
 * Fills in SectionFeedFragment for section 3: picks the ascending or the normal joke URL by memory
 * mode and shows the items in an AnekdotAdapter.
 */
package ru.calbero.videos.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.Config;
import ru.calbero.videos.adapter.AnekdotAdapter;
import ru.calbero.videos.model.Feed;

/**
 * The joke feed (section 3); the server sends a joke's text as its file_link.
 */
public class AnekdotFragment extends SectionFeedFragment {

    /**
     * Set in createAdapter, which onViewCreated calls before any page is selected, so
     * updateStatusIndicator has an adapter to reach.
     */
    private AnekdotAdapter adapter;

    @Override
    protected int section() {
        return 3;
    }

    @Override
    protected boolean isMemory() {
        return controller.isMemoryAnekdots();
    }

    @Override
    protected String feedUrl(boolean memory) {
        return memory ? Config.ANEKDOTS_URL_ASC : Config.ANEKDOTS_URL;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager) {
        // Type 1 is the feed mode, unlike the favourites screen, which passes 0.
        adapter = new AnekdotAdapter(list, context, 1);
        return adapter;
    }

    @Override
    protected void updateStatusIndicator(int position, int drawableId) {
        adapter.updateStatusIndicatorDirectly(position, drawableId);
    }
}
