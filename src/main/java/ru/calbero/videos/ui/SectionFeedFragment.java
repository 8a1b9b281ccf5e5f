/*
 * Drives an endless vertical pager for one section. onViewCreated builds the adapter over a shared
 * list and calls loadFromDatabaseAndServer, which reads one starting row or the saved cursor on
 * the executor, shows it, then calls getFromServer. Each server page is filtered by lid, written
 * to the items table on the executor and appended on the main thread. onPageSelected asks for the
 * next page near the end and delays a status icon change.
 */
package ru.calbero.videos.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.calbero.videos.R;
import ru.calbero.videos.databinding.FragmentVideosBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;

/**
 * The picture and joke feeds, paged like VideosFragment: rows of the section from the database
 * first, then server pages by the after_id/after_date cursor. Each shown item is saved as watched,
 * and in memory mode its position goes to user_state.
 */
abstract class SectionFeedFragment extends Fragment {

    private static final String TAG = "SectionFeedFragment";
    protected final AppController controller = AppController.getInstance();
    private final ExecutorService executorService = controller.getExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A handler of its own, so clearing its pending status update does not also cancel the data
     * posts on mainHandler.
     */
    private final Handler statusHandler = new Handler(Looper.getMainLooper());
    /**
     * The lids already in feeds; a server item whose lid is here is dropped, so the stored row and
     * overlapping pages appear only once.
     */
    private final Set<Integer> feedIds = new HashSet<>();
    private final List<Feed> feeds = new ArrayList<>();
    private FragmentVideosBinding binding;
    private RecyclerView.Adapter<?> adapter;
    private AppDatabase db;
    private Context mContext;
    private String url;
    /**
     * hasMore goes false after a page with no new items and then stops all requests; isLoading
     * keeps a second request from starting while one is pending.
     */
    private boolean isMemory, hasMore = true, isLoading = false;
    /**
     * Paging cursor: the lid and date of the item the next page must follow; 0 and an empty date
     * are sent while no item is known.
     */
    private int afterId = 0;
    private String afterDate = null;

    /** 1 pictures, 3 jokes: the razdel of items and the sectionType of user_state. */
    protected abstract int section();

    protected abstract boolean isMemory();

    /** The feed URL, ending in "min=": newest first, or oldest first in memory mode. */
    protected abstract String feedUrl(boolean memory);

    protected abstract RecyclerView.Adapter<?> createAdapter(List<Feed> list, Context context, ViewPager2 viewPager);

    protected abstract void updateStatusIndicator(int position, int drawableId);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = controller.getDatabase();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVideosBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mContext = view.getContext();
        isMemory = isMemory();
        url = feedUrl(isMemory);
        binding.progressbar.setVisibility(View.VISIBLE);
        binding.ProgressBarBottom.setVisibility(View.GONE);
        ViewPager2 viewPager = binding.viewPager2;
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = createAdapter(feeds, mContext, viewPager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (!isAdded() || position >= feeds.size()) return;
                final int itemCount = feeds.size();
                // Prefetch when the selection is within the last three items: with 20 items,
                // selecting position 17 takes the cursor from item 19 and requests the next page.
                if (position >= itemCount - 3 && hasMore && !isLoading) {
                    afterId = feeds.get(itemCount - 1).getId();
                    afterDate = feeds.get(itemCount - 1).getTime();
                    getFromServer();
                }
                final Feed feed = feeds.get(position);
                // Position 0 never moves the saved cursor, so only opening the feed does not
                // overwrite it.
                if (isMemory && position > 0) {
                    controller.updateCursor(section(), feed.getId(), feed.getTime());
                }
                saveAsWatched(feed);
                // Cancels the previous pending update: after quick swipes over three pages, only
                // the last one turns gray, 500 ms after it was selected.
                statusHandler.removeCallbacksAndMessages(null);
                statusHandler.postDelayed(() -> updateStatusIndicator(position, R.drawable.ic_status_gray), 500);
            }
        });
        loadFromDatabaseAndServer();
    }

    private void loadFromDatabaseAndServer() {
        executorService.execute(() -> {
            // Both queries return at most one row: the highest id of the section in memory mode,
            // the lowest otherwise.
            List<ItemEntity> entities = isMemory ? db.itemDao().getLastRow(section()) : db.itemDao().getLastRowAsc(section());
            // In memory mode the saved cursor wins: the feed resumes at the saved item.
            Integer lastId = isMemory ? db.userStateDao().getLastIdSync(section()) : null;
            String lastDate = isMemory ? db.userStateDao().getLastDateSync(section()) : null;
            // Only a complete saved cursor replaces that row; if the saved lid is no longer
            // stored, nothing from the database is shown, but the cursor still applies.
            if (lastId != null && lastDate != null) {
                ItemEntity saved = db.itemDao().getOneData(lastId, section());
                entities = saved == null ? new ArrayList<>() : Collections.singletonList(saved);
                afterId = lastId;
                afterDate = lastDate;
            }
            final List<Feed> stored = new ArrayList<>();
            for (ItemEntity e : entities) {
                // toFeed copies both fields, and the paging sends the time as after_date.
                if (e.url != null && e.time != null) stored.add(toFeed(e));
            }
            // Oldest first goes on after the stored item; newest first always asks from the top.
            if (isMemory && !stored.isEmpty()) {
                afterId = stored.get(stored.size() - 1).getId();
                afterDate = stored.get(stored.size() - 1).getTime();
            }
            mainHandler.post(() -> {
                if (binding == null) return;
                if (!stored.isEmpty()) {
                    // Marking the stored lids lets getFromServer drop them when the first page
                    // overlaps.
                    for (Feed f : stored) feedIds.add(f.getId());
                    feeds.addAll(stored);
                    adapter.notifyItemRangeInserted(0, stored.size());
                    binding.progressbar.setVisibility(View.GONE);
                }
                // Called even when nothing was stored; then the main spinner stays until the
                // server answers.
                getFromServer();
            });
        });
    }

    private static Feed toFeed(ItemEntity e) {
        Feed feed = new Feed();
        feed.setId(e.lid);
        feed.setLink(e.url);
        feed.setImageUrl(e.logo != null ? e.logo : "");
        feed.setTime(e.time);
        feed.setPageUrl(e.pageUrl);
        return feed;
    }

    private void getFromServer() {
        if (!hasMore || isLoading) return;
        isLoading = true;
        // Callers run on the main thread while the view exists; binding is not null-checked here.
        binding.ProgressBarBottom.setVisibility(View.VISIBLE);
        // Example: with a url ending in min=, afterId 42 and no date, the request ends in
        // min=&after_id=42&after_date=.
        String formattedUrl = url + "&after_id=" + afterId + "&after_date=" + (afterDate == null ? "" : afterDate);
        JsonArrayRequest request = new JsonArrayRequest(formattedUrl, response -> {
            List<Feed> page = new ArrayList<>();
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject object = response.getJSONObject(i);
                    int lid = object.getInt("lid");
                    // add returns false for a lid already present, which skips duplicates inside a
                    // page and across pages.
                    if (feedIds.add(lid)) {
                        Feed feed = new Feed();
                        feed.setId(lid);
                        feed.setImageUrl(object.optString("image", ""));
                        feed.setTime(object.optString("date", ""));
                        feed.setLink(object.optString("file_link", ""));
                        feed.setViews(object.optInt("views", 0));
                        feed.setPageUrl(object.optString("page", ""));
                        feed.setTotalCount(object.optInt("total_count", 0));
                        feed.setHasMore(object.optBoolean("has_more", true));
                        page.add(feed);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing JSON: " + e.getMessage());
                }
            }
            // A page with no new items ends the paging.
            hasMore = !page.isEmpty();
            // The page is written before it is shown, and on the executor, so the database work
            // stays off the main thread.
            executorService.execute(() -> {
                saveFeedsToDatabase(page);
                mainHandler.post(() -> {
                    // Loading ends once the page is in the list, so a swipe meanwhile cannot ask for it again.
                    isLoading = false;
                    if (binding == null) return;
                    binding.progressbar.setVisibility(View.GONE);
                    binding.ProgressBarBottom.setVisibility(View.GONE);
                    binding.noInternet.setVisibility(View.GONE);
                    int oldSize = feeds.size();
                    feeds.addAll(page);
                    adapter.notifyItemRangeInserted(oldSize, page.size());
                });
            });
        }, error -> {
            // Reset before the binding check so a later swipe can retry; hasMore keeps its value.
            isLoading = false;
            if (binding == null) return;
            binding.progressbar.setVisibility(View.GONE);
            binding.ProgressBarBottom.setVisibility(View.GONE);
            binding.noInternet.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, getString(R.string.no_inet), Toast.LENGTH_SHORT).show();
        });
        controller.addToRequestQueue(request);
    }

    // New server items are stored unwatched, so likes and favourites find them by lid and razdel.
    private void saveFeedsToDatabase(List<Feed> page) {
        for (Feed f : page) {
            // Checking first keeps insertItem, which aborts on conflict, from throwing for a lid
            // already stored, such as one saved as watched.
            if (db.itemDao().getOneData(f.getId(), section()) == null) {
                db.itemDao().insertItem(toEntity(f, 0));
            }
        }
    }

    private void saveAsWatched(Feed feed) {
        executorService.execute(() -> {
            // Seeing an item that saveFeedsToDatabase has not saved yet still leaves a watched
            // row.
            if (db.itemDao().getOneData(feed.getId(), section()) == null) {
                db.itemDao().insertItem(toEntity(feed, 1));
            } else {
                db.itemDao().markItemAsWatched(feed.getId(), section());
            }
        });
    }

    /**
     * Builds the row that both save methods insert, with razdel from section() and the status
     * chosen by the caller: 0 when fetched, 1 when watched.
     */
    private ItemEntity toEntity(Feed f, int status) {
        ItemEntity item = new ItemEntity();
        item.lid = f.getId();
        item.url = f.getLink();
        item.logo = f.getImageUrl();
        item.time = f.getTime();
        item.pageUrl = f.getPageUrl();
        item.razdel = section();
        item.status = status;
        return item;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending status updates and result posts are dropped; network responses can still arrive
        // later, which is why the callbacks check binding.
        statusHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        binding = null;
    }
}
