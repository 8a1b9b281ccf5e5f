/*
 * Binds Feed items to full-page holders inside a ViewPager2 and controls their playback. Full
 * binds call onBind(position, feed). Partial rebinds carry an Integer payload: either a status
 * drawable id from updateStatusIndicatorDirectly, or the holder's cache marker when it reports a
 * local file. startVideoAtPosition and stopVideoAtPosition find the live holder through the
 * pager's inner RecyclerView. The feeds list is held by reference, so whoever changes it must
 * notify this adapter.
 */
package ru.calbero.videos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ru.calbero.videos.databinding.ItemVideosContainerBinding;
import ru.calbero.videos.holder.RecyclerItemNormalHolder;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.IPermissionCallback;

/**
 * Video pages of a ViewPager2. Type 1 is the feed, type 0 the favourites (a like there un-likes).
 */
public class VideosAdapter extends RecyclerView.Adapter<RecyclerItemNormalHolder> {

    private final List<Feed> feeds;
    private final Context context;
    private final int type;
    private final ViewPager2 viewPager;

    public VideosAdapter(List<Feed> feeds, Context context, int type, IPermissionCallback callback, ViewPager2 viewPager) {
        this.feeds = feeds;
        this.context = context;
        this.type = type;
        this.viewPager = viewPager;
    }

    @NonNull
    @Override
    public RecyclerItemNormalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemVideosContainerBinding binding = ItemVideosContainerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        // A found local file rebinds only that page, with the cache payload.
        return new RecyclerItemNormalHolder(context, binding, type, AppController.getInstance().getExecutor(),
                position -> notifyItemChanged(position, RecyclerItemNormalHolder.PAYLOAD_CACHE));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerItemNormalHolder holder, int position) {
        holder.onBind(position, feeds.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerItemNormalHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read, and only when it is an Integer. An empty list or any
        // other payload type falls back to a full bind. If RecyclerView merged several payloads
        // for one page, only the first of them takes effect.
        if (!payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            holder.onBind(position, feeds.get(position), (Integer) payloads.get(0));
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    // The drawable id travels as the payload, so only the status icon changes.
    public void updateStatusIndicatorDirectly(int position, int drawableId) {
        // Positions outside the current list, for example an index kept from before the list
        // shrank, are dropped instead of notifying an item that does not exist.
        if (position >= 0 && position < feeds.size()) {
            notifyItemChanged(position, drawableId);
        }
    }

    public void startVideoAtPosition(int position) {
        withHolder(position, RecyclerItemNormalHolder::startVideo);
    }

    public void stopVideoAtPosition(int position) {
        withHolder(position, RecyclerItemNormalHolder::stopVideo);
    }

    /**
     * Runs the action on the holder bound at the position. A page that is not laid out yet, as right
     * after an insert, is tried once more after the next layout pass.
     */
    private void withHolder(int position, java.util.function.Consumer<RecyclerItemNormalHolder> action) {
        RecyclerItemNormalHolder holder = findHolder(position);
        if (holder != null) {
            action.accept(holder);
        } else {
            // post runs after the current message, which lets a pending layout finish first. If
            // the holder is still missing then, the action is dropped without further retries.
            viewPager.post(() -> {
                RecyclerItemNormalHolder later = findHolder(position);
                if (later != null) action.accept(later);
            });
        }
    }

    private RecyclerItemNormalHolder findHolder(int position) {
        // The first child of a ViewPager2 is its internal RecyclerView, and the cast depends on
        // that. findViewHolderForAdapterPosition returns null for pages that are not currently
        // laid out.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        return (RecyclerItemNormalHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }
}
