/*
 * Binds a list of Feed items to zoomable image pages in a RecyclerView, each with a title, date,
 * status icon and a row of optional action buttons. A bind loads the image through AppController,
 * then sets the status icon from an in-memory cache or, on a miss, queries the database on the
 * shared executor and posts the result back to the main thread. statusCache and pendingRequests
 * are shared between those background lookups, the like handler and partial rebinds started by
 * updateStatusIndicatorDirectly. Click handlers are rebuilt on every bind; the like handler writes
 * to the database and plays a heart animation whose end resets the holder's overlay and zoom.
 */
package ru.calbero.videos.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.card.MaterialCardView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import ru.calbero.videos.MainActivity;
import ru.calbero.videos.R;
import ru.calbero.videos.databinding.ItemImagesContainerBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemDao;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;
import ru.calbero.videos.util.Download;
import ru.calbero.videos.util.IPermissionCallback;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.VideoViewHolder> {

    /**
     * Held by reference, as passed in; positions given to notifyItemChanged and used in binds
     * index straight into this list.
     */
    private final List<Feed> feeds;
    private final Context context;
    /**
     * Passed to updateLike with every like, and when it is 0 the like icon also gets a tint after
     * a tap.
     */
    private final int type;
    private final IPermissionCallback callback;
    /**
     * Both come from the AppController singleton; db may be null, so every use checks it first.
     */
    private final ExecutorService executorService;
    private final AppDatabase db;

    // Both are written by status lookups on executor threads and read while binding on the main
    // thread.
    private final Map<Integer, Boolean> statusCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Ids whose status lookup is queued but not finished; keeps repeated binds of the same item,
     * such as while scrolling back and forth, from queuing a second database query.
     */
    private final Set<Integer> pendingRequests = Collections.synchronizedSet(new HashSet<>());
    /**
     * Results computed on executor threads are posted through this so that views are only touched
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImagesAdapter(List<Feed> feeds, Context context, int type, IPermissionCallback callback, ViewPager2 viewPager) {
        this.feeds = feeds;
        this.context = context;
        this.type = type;
        this.callback = callback;

        // Stable ids come from getItemId, so each Feed id must be unique in the list for
        // RecyclerView to match holders to items.
        setHasStableIds(true);

        AppController app = AppController.getInstance();
        this.executorService = app.getExecutor();
        this.db = app.getDatabase();
    }

    @Override
    public long getItemId(int position) {
        return feeds.get(position).getId();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Используем ViewBinding для надутия layout
        ItemImagesContainerBinding binding = ItemImagesContainerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new VideoViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        final Feed feed = feeds.get(position);
        String time = feed.getTime();
        String imageUrl = feed.getImageUrl();

        // Используем AppController.displayImage для загрузки
        if (!imageUrl.equals(holder.currentImageUrl)) {
            AppController.getInstance().displayImage(context, imageUrl,
                    holder.imageView, holder.progressBar, holder.errorText);
            holder.currentImageUrl = imageUrl;
        }

        holder.tvTitle.setText(String.valueOf(feed.getId()));
        holder.tvDate.setText(time);

        // Установка статуса из кэша
        Boolean cachedStatus = statusCache.get(feed.getId());
        // A cached true (watched) shows the gray icon and false shows green; the background result
        // below uses the same mapping.
        if (cachedStatus != null) {
            holder.status_logo.setImageResource(
                    cachedStatus ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
        } else if (!pendingRequests.contains(feed.getId())) {
            // Загрузка статуса в фоновом потоке
            pendingRequests.add(feed.getId());
            executorService.execute(() -> {
                Log.d("ImagesAdapter", "Checking status for id=" + feed.getId());
                if (db != null) {
                    ItemDao itemDao = db.itemDao();
                    ItemEntity foundItem = itemDao.getOneData(feed.getId(), 1);
                    // A missing row counts as not watched, which shows the green icon.
                    boolean isWatched = foundItem != null && foundItem.status == 1;

                    // Сохраняем в кэш
                    statusCache.put(feed.getId(), isWatched);
                    pendingRequests.remove(feed.getId());

                    // Обновляем UI только если ViewHolder всё ещё привязан к этой позиции
                    mainHandler.post(() -> {
                        // position is the value captured at bind time; if the holder has since
                        // been rebound to another item, its adapter position differs and the icon
                        // is left alone, while the result still stays in statusCache for the next
                        // bind.
                        if (holder.getBindingAdapterPosition() == position) {
                            holder.status_logo.setImageResource(
                                    isWatched ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
                        }
                    });
                } else {
                    Log.e("ImagesAdapter", "Database is null when checking status for id=" + feed.getId());
                }
            });
        }

        // Listeners are replaced on every bind so their lambdas capture this item's Feed and not
        // the one the holder showed before.
        holder.bindListeners(feed, this);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is examined, and an Integer there is the drawable id sent by
        // updateStatusIndicatorDirectly; an empty list or any other payload falls through to a
        // full bind.
        if (!payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            // Обновление только индикатора статуса
            int resourceId = (int) payloads.get(0);
            holder.status_logo.setImageResource(resourceId);
            // The cache stores watched as "resource is ic_status_gray", so later full binds show the
            // same icon as this partial update.
            statusCache.put(feeds.get(position).getId(), resourceId == R.drawable.ic_status_gray);
        } else {
            // Полное обновление
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    // Метод для обновления только индикатора статуса
    public void updateStatusIndicatorDirectly(int position, int newResourceId) {
        // Passing the resource id as the payload routes the change to the partial bind, which
        // swaps only the status icon and leaves the image alone; positions outside the list are
        // ignored.
        if (position >= 0 && position < feeds.size()) {
            notifyItemChanged(position, newResourceId);
        }
    }

    /**
     * Holds one page's views plus its last loaded image URL and its button zoom level; the overlay
     * and zoom are restored by reset when a heart animation ends or the holder is recycled.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        final PhotoView imageView;
        final ImageView status_logo, icon_like, icon_forward, icon_news, icon_download,
                        icon_zoom_in, icon_zoom_out, icon_report;
        LinearLayout layout_like, layout_forward, layout_news, layout_download,
                    layout_zoom, layout_zoom2, layout_report;
        MaterialCardView layout_info, layout_butts;
        final ImageView heartImageView;
        final View circleBackground;
        // Индикатор загрузки и текст ошибки
        final ProgressBar progressBar;
        final TextView errorText;
        final TextView tvTitle, tvDate; // TextView для заголовка и даты

        String currentImageUrl;

        /**
         * scale tracks only zoom applied through the zoom buttons, moving in steps of 0.2 between
         * these two limits.
         */
        private static final float minScale = 1.0F;
        private static final float maxScale = 2.6F;
        private float scale = minScale;

        public VideoViewHolder(@NonNull ItemImagesContainerBinding itemBinding) {
            super(itemBinding.getRoot());

            // Инициализация всех View через ViewBinding
            imageView = itemBinding.thumbnail;
            status_logo = itemBinding.status;
            tvTitle = itemBinding.tvTitle;
            tvDate = itemBinding.tvDate;
            icon_like = itemBinding.iconLike;
            icon_forward = itemBinding.iconForward;
            icon_news = itemBinding.iconNews;
            icon_download = itemBinding.iconDownload;
            icon_zoom_in = itemBinding.iconZoomIn;
            icon_zoom_out = itemBinding.iconZoomOut;
            icon_report = itemBinding.iconReport;
            layout_like = itemBinding.layoutLike;
            layout_forward = itemBinding.layoutForward;
            layout_news = itemBinding.layoutNews;
            layout_download = itemBinding.layoutDownload;
            layout_zoom = itemBinding.layoutZoom;
            layout_zoom2 = itemBinding.layoutZoom2;
            layout_report = itemBinding.layoutReport;
            layout_info = itemBinding.layoutInfo;
            layout_butts = itemBinding.layoutButts;
            heartImageView = itemBinding.heart;
            circleBackground = itemBinding.circleBg;
            // Инициализируем индикатор загрузки и ошибки
            progressBar = itemBinding.loadingProgress;
            errorText = itemBinding.errorText;

            // Цвета
            heartImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorError));

            // Hides the heart overlay and sets zoom to 1.0 before the holder is first bound.
            reset();

            AppController app = AppController.getInstance();
            // Управление видимостью кнопок
            layout_like.setVisibility(app.isLike() ? View.VISIBLE : View.GONE);
            layout_forward.setVisibility(app.isShare() ? View.VISIBLE : View.GONE);
            layout_news.setVisibility(app.isComments() ? View.VISIBLE : View.GONE);
            layout_download.setVisibility(app.isDownload() ? View.VISIBLE : View.GONE);
            // Info uses INVISIBLE rather than GONE when off, so it still takes up its space in the
            // layout.
            layout_info.setVisibility(app.isInfo() ? View.VISIBLE : View.INVISIBLE);
            layout_zoom.setVisibility(app.isZoom() ? View.VISIBLE : View.GONE);
            layout_zoom2.setVisibility(app.isZoom() ? View.VISIBLE : View.GONE);
            layout_report.setVisibility(app.isReport() ? View.VISIBLE : View.GONE);
            // The button bar is hidden only when all six action flags are off; the info flag plays
            // no part in this check.
            layout_butts.setVisibility((app.isLike() || app.isShare() || app.isComments() || app.isDownload() || app.isZoom() || app.isReport()) ? View.VISIBLE : View.GONE);

            errorText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurface));
            tvTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurface));
            tvDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurfaceVariant));
        }

        void bindListeners(final Feed feed, final ImagesAdapter adapter) {
            // Share
            icon_forward.setOnClickListener(v -> {
                // Builds a shareable Uri from what the PhotoView currently shows; when that gives
                // null, the tap does nothing.
                Uri bmpUri = MainActivity.getLocalBitmapUri(imageView, adapter.context);
                if (bmpUri != null) {
                    final Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    share.setType("image/*");
                    adapter.context.startActivity(share);
                }
            });

            // Download
            icon_download.setOnClickListener(view -> {
                // With permission granted the file downloads at once; otherwise only the
                // permission request is made, and the user has to tap again after granting it.
                if (adapter.callback.checkSelfStoragePermission()) {
                    Download.downloadFiles(adapter.context, feed.getImageUrl(), feed.getId(), 1);
                } else {
                    adapter.callback.askForStoragePermission();
                }
            });

            // Like (с кэшированием статуса)
            icon_like.setOnClickListener(v -> {
                if (adapter.db != null) {
                    // The database write and cache update run on the executor while the heart
                    // animation and tint start at once on the main thread, without waiting for the
                    // write. The status icon is not changed here; the cached true shows as gray on
                    // the item's next full bind.
                    adapter.executorService.execute(() -> {
                        // Обновляем статус лайка
                        adapter.db.itemDao().updateLike(feed.getId(), adapter.type, 1);

                        // Обновляем кэш
                        adapter.statusCache.put(feed.getId(), true);
                    });
                    adapter.heart(this);
                    // Only in type 0 does the like icon get the primary color tint.
                    if (adapter.type == 0) {
                        icon_like.setColorFilter(ContextCompat.getColor(adapter.context, R.color.colorPrimary));
                    }
                } else {
                    Log.e("ImagesAdapter", "Database is null when trying to update like for id=" + feed.getId());
                }
            });

            // News
            icon_news.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getPageUrl()));
                // Any exception from startActivity, such as when no app can open the page URL, is
                // swallowed, so the tap then does nothing.
                try {
                    adapter.context.startActivity(browserIntent);
                } catch (Throwable ignored) {}
            });

            // Report
            icon_report.setOnClickListener(view -> {
                final String pageLink = feed.getPageUrl();
                // Device details go at the end of the report body, after the page link and the
                // abuse text, giving the API level and the hardware names.
                final String deviceInfo = "\n\n"
                        + "API: " + Build.VERSION.SDK_INT + "\n"
                        + "Device: " + Build.DEVICE + "\n"
                        + "Model: " + Build.MODEL + " (" + Build.PRODUCT + ")";

                // ACTION_SENDTO with a bare mailto: Uri limits the choice to email apps; the
                // subject holds the app name and the item id, so id 42 gives a subject ending in "
                // #42".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, adapter.context.getString(R.string.app_name)
                        + " #" + feed.getId());
                emailIntent.putExtra(Intent.EXTRA_TEXT, pageLink + "\n\n"
                        + adapter.context.getString(R.string.is_info_abuse) + deviceInfo);
                try {
                    adapter.context.startActivity(emailIntent);
                } catch (Throwable t) { // Обработка ошибки, если нет приложения для почты
                }
             });
             // Zoom In
            icon_zoom_in.setOnClickListener(v -> {
                // The limit is checked before each 0.2 step, so from 1.0 the scale goes 1.2, 1.4
                // and on, and the last step may land on or slightly past 2.6 through float
                // rounding; setScale animates to the new value.
                if (scale < maxScale) {
                    scale += 0.2f;
                    imageView.setScale(scale, true);
                }
            });

            // Zoom Out
            icon_zoom_out.setOnClickListener(v -> {
                // Mirrors zoom in, stepping down by 0.2 toward 1.0 with the same check-before-step
                // rule.
                if (scale > minScale) {
                    scale -= 0.2f;
                    imageView.setScale(scale, true);
                }
            });
        }

        /**
         * Called from the constructor, at the end of each heart animation and on recycling;
         * because it also sets zoom back to 1.0, a like ends any button zoom on that page.
         */
        void reset() {
            circleBackground.setVisibility(View.GONE);
            heartImageView.setVisibility(View.GONE);
            scale = minScale;
            imageView.setScale(minScale, false);
        }
    }

    // Анимация "сердечка"
    private void heart(final VideoViewHolder holder) {
        // Both overlays start at 10% size and the circle at full opacity, so every run begins from
        // the same state even if an earlier one was cut short.
        holder.circleBackground.setVisibility(View.VISIBLE);
        holder.heartImageView.setVisibility(View.VISIBLE);

        holder.circleBackground.setScaleY(0.1f);
        holder.circleBackground.setScaleX(0.1f);
        holder.circleBackground.setAlpha(1f);
        holder.heartImageView.setScaleY(0.1f);
        holder.heartImageView.setScaleX(0.1f);

        // Timing: the circle grows from 0.1 to 1.5 in 300 ms and fades from 200 ms to 500 ms,
        // while the heart grows from 0.1 to 1.2 in 400 ms and then shrinks to 0, so the whole set
        // lasts 800 ms.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.circleBackground, "scaleY", 0.1f, 1.5f);
        bgScaleYAnim.setDuration(300);
        bgScaleYAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.circleBackground, "scaleX", 0.1f, 1.5f);
        bgScaleXAnim.setDuration(300);
        bgScaleXAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.circleBackground, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(300);
        bgAlphaAnim.setStartDelay(200);
        bgAlphaAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator heartScaleYAnimUp = ObjectAnimator.ofFloat(holder.heartImageView, "scaleY", 0.1f, 1.2f);
        heartScaleYAnimUp.setDuration(400);
        heartScaleYAnimUp.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator heartScaleXAnimUp = ObjectAnimator.ofFloat(holder.heartImageView, "scaleX", 0.1f, 1.2f);
        heartScaleXAnimUp.setDuration(400);
        heartScaleXAnimUp.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator heartScaleYAnimDown = ObjectAnimator.ofFloat(holder.heartImageView, "scaleY", 1.2f, 0.0f);
        heartScaleYAnimDown.setDuration(400);
        heartScaleYAnimDown.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator heartScaleXAnimDown = ObjectAnimator.ofFloat(holder.heartImageView, "scaleX", 1.2f, 0.0f);
        heartScaleXAnimDown.setDuration(400);
        heartScaleXAnimDown.setInterpolator(new AccelerateInterpolator());

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, heartScaleYAnimUp, heartScaleXAnimUp);
        // The shrink pair is chained after the heart's upward Y animation, which ends at 400 ms,
        // so the heart shrinks from 400 ms to 800 ms.
        animatorSet.play(heartScaleYAnimDown).with(heartScaleXAnimDown).after(heartScaleYAnimUp);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides both overlays once the 800 ms set finishes, and also brings zoom back to
                // 1.0.
                holder.reset();
            }
        });

        animatorSet.start();
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any visible heart overlay and zoom so a reused holder starts at scale 1.0 for its
        // new item; currentImageUrl is kept, so a rebind to the same URL skips the reload.
        holder.reset();
    }
}
