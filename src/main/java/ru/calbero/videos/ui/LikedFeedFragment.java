/*
 * Shows one section's liked rows in a vertical ViewPager2. onViewCreated builds the adapter over
 * an empty list, loads the rows on the shared executor and appends them on the main thread.
 * Subclasses only pick the section and build the adapter. The list object stays the same for the
 * fragment's life, so the adapter always sees its current contents.
 */
package ru.calbero.videos.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import ru.calbero.videos.databinding.FragmentVideosBinding;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;

/**
 * Избранное раздела: лайкнутые строки из БД, без запросов к серверу, в адаптере ленты с type 0
 * (лайк там снимает лайк).
 */
abstract class LikedFeedFragment extends Fragment {

    private final AppController controller = AppController.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Feed> likedFeeds = new ArrayList<>();
    private FragmentVideosBinding binding;
    private RecyclerView.Adapter<?> adapter;

    /** 1 pictures, 3 jokes: the razdel of the liked rows. */
    protected abstract int section();

    protected abstract RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVideosBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The spinner stays until the database read returns, even when there are no liked rows.
        binding.progressbar.setVisibility(View.VISIBLE);
        binding.ProgressBarBottom.setVisibility(View.GONE);
        binding.noInternet.setVisibility(View.GONE);
        // A recreated view reloads the list from the database.
        likedFeeds.clear();
        ViewPager2 viewPager = binding.viewPager2;
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = createAdapter(likedFeeds, view.getContext(), viewPager);
        // Keeps three pages on each side of the current one created ahead of time.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        controller.getExecutor().execute(() -> {
            List<Feed> feeds = VideosFragmentFav.loadLiked(section());
            mainHandler.post(() -> {
                // The view may be gone by the time the read finishes; a null binding means the
                // result is dropped.
                if (binding == null) return;
                binding.progressbar.setVisibility(View.GONE);
                likedFeeds.addAll(feeds);
                // The list was cleared before the read, so the new rows fill it from index 0.
                adapter.notifyItemRangeInserted(0, feeds.size());
            });
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a queued result post so it cannot run after the binding is cleared.
        mainHandler.removeCallbacksAndMessages(null);
        binding = null;
    }
}
