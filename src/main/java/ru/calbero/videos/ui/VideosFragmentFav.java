/*
 * Shows the liked videos of section 2 in a vertical pager and plays one at a time. onViewCreated
 * builds the adapter, loads rows on the executor through loadLiked and starts the first video.
 * onPageSelected stops the previous position and starts the new one, and lastPlayedPosition
 * records which one plays, so visibility changes and onStart can stop or resume it. The
 * GSYVideoManager calls tie playback to the lifecycle. loadLiked and permissionCallback are static
 * so the picture and joke screens reuse them.
 */
package ru.calbero.videos.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.List;

import ru.calbero.videos.R;
import ru.calbero.videos.adapter.VideosAdapter;
import ru.calbero.videos.databinding.FragmentVideosBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.IPermissionCallback;
import ru.calbero.videos.util.RequestPermissionHandler;

/**
 * Избранные видео: лайкнутые строки раздела 2 из БД, без запросов к серверу. Adapter type 0 makes
 * a like tap there an un-like.
 */
public class VideosFragmentFav extends Fragment {

    private final AppController controller = AppController.getInstance();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Feed> listFeedVideos = new ArrayList<>();
    private FragmentVideosBinding binding;
    private VideosAdapter adapter;
    /**
     * -1 means nothing has played since the view was made; other values are adapter positions.
     */
    private int lastPlayedPosition = -1;
    /**
     * Starts true and is changed only by onVisibilityChanged; while it is false, no video is
     * started.
     */
    private boolean isFragmentVisible = true;

    /**
     * Reads the liked rows of one section and maps them to feeds. Must run off the main thread.
     */
    static List<Feed> loadLiked(int razdel) {
        List<Feed> feeds = new ArrayList<>();
        AppDatabase db = AppController.getInstance().getDatabase();
        // With no database there is nothing to read, and the caller gets an empty list rather than
        // null.
        if (db == null) return feeds;
        // The query caps the result at 500 rows, in no stated order.
        for (ItemEntity item : db.itemDao().getAllLikedRows(razdel)) {
            // Rows with no url are skipped; a null logo or time becomes an empty string, so those
            // Feed fields are never null.
            if (item.url == null) continue;
            Feed feed = new Feed();
            feed.setId(item.lid);
            feed.setLink(item.url);
            feed.setImageUrl(item.logo != null ? item.logo : "");
            feed.setTime(item.time != null ? item.time : "");
            feed.setPageUrl(item.pageUrl);
            feeds.add(feed);
        }
        return feeds;
    }

    /**
     * The same storage-permission callback VideosFragment gives its adapter.
     */
    static IPermissionCallback permissionCallback(Fragment fragment) {
        return new IPermissionCallback() {
            @Override
            public void askForStoragePermission() {
                // requireActivity throws if the fragment is not attached, so this must run while
                // it is.
                new RequestPermissionHandler().requestPermission(fragment.requireActivity(), VideosFragment.permissions(), 123,
                        new RequestPermissionHandler.RequestPermissionListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(fragment.requireActivity(), R.string.perm_invalid, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

            @Override
            public Boolean checkSelfStoragePermission() {
                // Returns true as soon as one listed permission is granted: with two permissions,
                // denied then granted, the result is true; none granted, or an empty list, gives
                // false.
                for (String perm : VideosFragment.permissions()) {
                    if (fragment.requireActivity().checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentVideosBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.progressbar.setVisibility(View.VISIBLE);
        binding.ProgressBarBottom.setVisibility(View.GONE);
        binding.noInternet.setVisibility(View.GONE);
        // A recreated view reloads the list from the database.
        listFeedVideos.clear();
        // The old adapter's positions mean nothing for the new list.
        lastPlayedPosition = -1;
        ViewPager2 viewPager = binding.viewPager2;
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new VideosAdapter(listFeedVideos, view.getContext(), 0, permissionCallback(this), viewPager);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Ignores a page event for a detached fragment or a position the adapter does not
                // hold.
                if (!isAdded() || position >= adapter.getItemCount()) return;
                // Only one video plays: the previous position is stopped before the new one may
                // start.
                if (lastPlayedPosition != -1 && lastPlayedPosition != position) {
                    adapter.stopVideoAtPosition(lastPlayedPosition);
                }
                // If autoplay does not apply, lastPlayedPosition keeps the old value, which was
                // just stopped.
                if (isFragmentVisible && controller.isAs()) {
                    adapter.startVideoAtPosition(position);
                    lastPlayedPosition = position;
                }
            }
        });

        controller.getExecutor().execute(() -> {
            List<Feed> feeds = loadLiked(2);
            mainHandler.post(() -> {
                if (binding == null) return;
                binding.progressbar.setVisibility(View.GONE);
                listFeedVideos.addAll(feeds);
                adapter.notifyItemRangeInserted(0, feeds.size());
                // Autoplays the first liked video once the list is filled, under the same
                // conditions as a page change.
                if (!feeds.isEmpty() && isFragmentVisible && controller.isAs()) {
                    adapter.startVideoAtPosition(0);
                    lastPlayedPosition = 0;
                }
            });
        });
    }

    public void onVisibilityChanged(boolean isVisible) {
        isFragmentVisible = isVisible;
        // Without an adapter or a played position there is nothing to stop or resume; the flag is
        // still saved for later selections.
        if (adapter == null || lastPlayedPosition == -1) return;
        if (!isVisible) {
            adapter.stopVideoAtPosition(lastPlayedPosition);
        } else if (controller.isAs()) {
            adapter.startVideoAtPosition(lastPlayedPosition);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the video that was playing when the fragment stopped, if it may still autoplay.
        if (isFragmentVisible && controller.isAs() && lastPlayedPosition != -1) {
            adapter.startVideoAtPosition(lastPlayedPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onStop pause playback through GSYVideoManager.
        GSYVideoManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GSYVideoManager.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainHandler.removeCallbacksAndMessages(null);
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All players are released only when the fragment itself is destroyed, not when only its
        // view goes.
        GSYVideoManager.releaseAllVideos();
    }
}
