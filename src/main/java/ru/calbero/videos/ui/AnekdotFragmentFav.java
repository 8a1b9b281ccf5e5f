/*
 * Fills in LikedFeedFragment for section 3, showing the liked joke rows in an AnekdotAdapter.
 */
package ru.calbero.videos.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.adapter.AnekdotAdapter;
import ru.calbero.videos.model.Feed;

/**
 * Избранные анекдоты: лайкнутые строки раздела 3.
 */
public class AnekdotFragmentFav extends LikedFeedFragment {

    @Override
    protected int section() {
        return 3;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager) {
        // A new adapter for each view, over the list LikedFeedFragment clears and refills.
        return new AnekdotAdapter(list, context, 0);
    }
}
