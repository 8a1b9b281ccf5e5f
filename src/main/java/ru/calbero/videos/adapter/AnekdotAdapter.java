/*
 * Shows a list of Feed items as cards, each with the feed's link text, its id as the title and its
 * time, plus a status icon and optional action buttons. The constructor reads the feature flags
 * from AppController and the night-mode setting once, and every VideoViewHolder applies them to
 * visibility and colors when it is created. statusCache holds a status per feed id. Binding reads
 * it, falls back to a database lookup on the shared executor, and posts the icon back through
 * mainHandler. The like button writes to the database, marks the cache and plays the heart
 * animation, while updateStatusIndicatorDirectly sends a drawable id as a payload for a partial
 * rebind.
 */
package ru.calbero.videos.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import ru.calbero.videos.R;
import ru.calbero.videos.databinding.ItemAnekdotsContainerBinding;
import ru.calbero.videos.db.AppDatabase;
import ru.calbero.videos.db.ItemEntity;
import ru.calbero.videos.model.Feed;
import ru.calbero.videos.util.AppController;

public class AnekdotAdapter extends RecyclerView.Adapter<AnekdotAdapter.VideoViewHolder> {

    /**
     * Held as passed, not copied; positions and stable ids are read from it, so any change to it
     * needs the matching notify call.
     */
    private final List<Feed> feeds;
    /**
     * Passed to each holder, where type 0 tints the like icon, and passed as the second argument
     * of updateLike.
     */
    private final int type;
    private final boolean isLike;
    private final boolean isShare;
    private final boolean isComments;
    private final boolean isInfo;
    private final boolean isDarkTheme;
    private final boolean isReport;
    /**
     * True only when like, share, comments and report are all off. isInfo is not part of it, so
     * the info card can show while the button card is gone.
     */
    private final boolean allHidden;
    private final ExecutorService executorService;
    /**
     * Bound to the main looper so that results computed on executor threads touch views only on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null; the status lookup and the like click both check it and then do nothing.
     */
    private final AppDatabase db;
    // Filled by status lookups on executor threads and read while binding on the main thread.
    private final Map<Integer, Boolean> statusCache = Collections.synchronizedMap(new HashMap<>());

    public AnekdotAdapter(List<Feed> feeds, Context context, int type) {
        this.feeds = feeds;
        this.type = type;
        // Ids come from Feed.getId, so each id must be unique in the list for RecyclerView to
        // match items across updates.
        setHasStableIds(true);

        // Инициализация фич-флагов
        AppController aController = AppController.getInstance();
        isLike = aController.isLike();
        isShare = aController.isShare();
        isComments = aController.isComments();
        isInfo = aController.isInfo();
        isReport = aController.isReport();
        // Example: like, share and comments off with report on gives allHidden false, so the
        // button card stays visible.
        allHidden = !(isLike || isShare || isComments || isReport);

        executorService = aController.getExecutor();

        // Only UI_MODE_NIGHT_YES counts as dark, so an undefined night mode is treated as light;
        // the value is fixed for the life of this adapter.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
        db = aController.getDatabase();
    }

    @Override
    public long getItemId(int position) {
        return feeds.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to the parent here because RecyclerView attaches the item view itself.
        ItemAnekdotsContainerBinding binding = ItemAnekdotsContainerBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new VideoViewHolder(binding, type, isLike, isShare, isComments, isInfo, isReport, allHidden, isDarkTheme);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        Feed feed = feeds.get(position);

        holder.textView.setText(feed.getLink());
        holder.tvTitle.setText(String.valueOf(feed.getId()));
        holder.tvDate.setText(feed.getTime());

        // Иконка статуса из кеша, иначе статус читается из базы в фоне
        Boolean cachedStatus = statusCache.get(feed.getId());
        if (cachedStatus != null) {
            holder.status_logo.setImageResource(cachedStatus ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
        } else {
            executorService.execute(() -> {
                if (db != null) {
                    // A missing row counts as not watched; only status 1 counts as watched.
                    ItemEntity itemData = db.itemDao().getOneData(feed.getId(), 3);
                    final boolean isWatched = itemData != null && itemData.status == 1;
                    // Cached before posting, so later binds of the same id skip the database even
                    // if this holder has moved on.
                    statusCache.put(feed.getId(), isWatched);
                    mainHandler.post(() -> {
                        // The holder may be rebound while the lookup runs. Example: bound at
                        // position 5, then scrolled and rebound to 12; the current position is 12,
                        // not the captured 5, so the icon is not applied.
                        if (holder.getAbsoluteAdapterPosition() == position) {
                            holder.status_logo.setImageResource(isWatched ? R.drawable.ic_status_gray : R.drawable.ic_status_green);
                        }
                    });
                }
            });
        }
        // Listeners are set again on every full bind because their lambdas capture this feed.
        holder.bindListeners(feed, this);
        logOpenFileDescriptors();
    }

    // Реализация частичного обновления через payloads
    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is checked and it must be an Integer drawable id, as sent by
        // updateStatusIndicatorDirectly; any other payload list, including an empty one, falls
        // back to a full bind.
        if (!payloads.isEmpty() && payloads.get(0) instanceof Integer) {
            int newResId = (Integer) payloads.get(0);
            holder.status_logo.setImageResource(newResId);

            // Обновляем статус в кеше в зависимости от цвета иконки
            Feed feed = feeds.get(position);
            // The cache is derived from the drawable: the gray icon stores true (watched), any
            // other id stores false.
            statusCache.put(feed.getId(), newResId == R.drawable.ic_status_gray);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VideoViewHolder holder) {
        super.onViewRecycled(holder);
        // Hides the heart overlay so a recycled holder does not show it for its next item.
        holder.reset();
    }

    // Прямое управление иконкой статуса
    public void updateStatusIndicatorDirectly(int position, int newResId) {
        // Out-of-range positions are ignored; the int is boxed to an Integer payload, which the
        // partial bind recognises.
        if (position >= 0 && position < feeds.size()) {
            notifyItemChanged(position, newResId);
        }
    }

    /**
     * Starts the circle and heart from scale 0.1 and the circle from full opacity, so each run
     * begins the same even after an earlier run.
     */
    void heart(AnekdotAdapter.VideoViewHolder holder) {
        holder.circleBackground.setVisibility(View.VISIBLE);
        holder.heartImageView.setVisibility(View.VISIBLE);

        holder.circleBackground.setScaleY(0.1f);
        holder.circleBackground.setScaleX(0.1f);
        holder.circleBackground.setAlpha(1f);

        holder.heartImageView.setScaleY(0.1f);
        holder.heartImageView.setScaleX(0.1f);

        // Timing: the circle grows to 1.5 over 300 ms while its alpha fades from 200 ms to 500 ms.
        // The heart grows to 1.2 over 400 ms, then shrinks to 0 over the next 400 ms, so the set
        // ends at about 800 ms.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.circleBackground, "scaleY", 0.1f, 1.5f);
        bgScaleYAnim.setDuration(300);
        bgScaleYAnim.setInterpolator(holder.decelerateInterpolator);

        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.circleBackground, "scaleX", 0.1f, 1.5f);
        bgScaleXAnim.setDuration(300);
        bgScaleXAnim.setInterpolator(holder.decelerateInterpolator);

        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.circleBackground, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(300);
        bgAlphaAnim.setStartDelay(200);
        bgAlphaAnim.setInterpolator(holder.decelerateInterpolator);

        ObjectAnimator heartScaleYAnim = ObjectAnimator.ofFloat(holder.heartImageView, "scaleY", 0.1f, 1.2f);
        heartScaleYAnim.setDuration(400);
        heartScaleYAnim.setInterpolator(holder.decelerateInterpolator);

        ObjectAnimator heartScaleXAnim = ObjectAnimator.ofFloat(holder.heartImageView, "scaleX", 0.1f, 1.2f);
        heartScaleXAnim.setDuration(400);
        heartScaleXAnim.setInterpolator(holder.decelerateInterpolator);

        ObjectAnimator heartExitYAnim = ObjectAnimator.ofFloat(holder.heartImageView, "scaleY", 1.2f, 0f);
        heartExitYAnim.setDuration(400);
        heartExitYAnim.setInterpolator(holder.accelerateInterpolator);

        ObjectAnimator heartExitXAnim = ObjectAnimator.ofFloat(holder.heartImageView, "scaleX", 1.2f, 0f);
        heartExitXAnim.setDuration(400);
        heartExitXAnim.setInterpolator(holder.accelerateInterpolator);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, heartScaleYAnim, heartScaleXAnim);
        // The exit pair is chained after the heart's grow animation, so the shrink starts only
        // when it reaches 1.2.
        animatorSet.play(heartExitYAnim).with(heartExitXAnim).after(heartScaleYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides both views at the end; their scale is left at the final values and set
                // again at the next start.
                holder.reset();
            }
        });
        animatorSet.start();
    }

    /**
     * Caches the view references and two interpolators once per holder; the flags given to the
     * constructor are applied only here, never again on bind.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView textView, tvTitle, tvDate;
        final ImageView status_logo, icon_like, icon_forward, icon_news, icon_report, heartImageView;
        final MaterialCardView layout_info, layout_butts;
        final View circleBackground;
        final LinearLayout layout_like, layout_forward, layout_news, layout_report;
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

        public VideoViewHolder(@NonNull ItemAnekdotsContainerBinding itemBinding, int type, boolean isLike, boolean isShare, boolean isComments, boolean isInfo, boolean isReport, boolean allHidden, boolean isDarkTheme) {
            super(itemBinding.getRoot());
            textView = itemBinding.textA;
            tvTitle = itemBinding.tvTitle;
            tvDate = itemBinding.tvDate;
            status_logo = itemBinding.status;
            icon_like = itemBinding.iconLike;
            icon_forward = itemBinding.iconForward;
            icon_news = itemBinding.iconNews;
            icon_report = itemBinding.iconReport;
            heartImageView = itemBinding.heart;
            circleBackground = itemBinding.circleBg;
            layout_like = itemBinding.layoutLike;
            layout_forward = itemBinding.layoutForward;
            layout_news = itemBinding.layoutNews;
            layout_report = itemBinding.layoutReport;
            layout_info = itemBinding.layoutInfo;
            layout_butts = itemBinding.layoutButts;

            heartImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorError));

            // Starts with the heart overlay hidden until a like plays the animation.
            reset();

            layout_like.setVisibility(isLike ? View.VISIBLE : View.GONE);
            layout_forward.setVisibility(isShare ? View.VISIBLE : View.GONE);
            layout_news.setVisibility(isComments ? View.VISIBLE : View.GONE);
            // Info uses INVISIBLE rather than GONE, so it keeps its space in the layout when
            // hidden.
            layout_info.setVisibility(isInfo ? View.VISIBLE : View.INVISIBLE);
            layout_report.setVisibility(isReport ? View.VISIBLE : View.GONE);
            layout_butts.setVisibility(!allHidden ? View.VISIBLE : View.GONE);
            layout_butts.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), isDarkTheme ? R.color.colorSurfaceVariant : R.color.colorSurface));
            layout_butts.setAlpha(isDarkTheme ? 0.8f : 1.0f);

            // Only type 0 tints the like icon; other types keep the icon's own color.
            if (type == 0) icon_like.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurfaceVariant));

            textView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurface));
            tvTitle.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurface));
            tvDate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOnSurfaceVariant));
        }

        void bindListeners(Feed feed, AnekdotAdapter adapter) {
            // Shares the link as plain text with the id as subject through a chooser; any failure
            // to start it is ignored.
            icon_forward.setOnClickListener(v -> {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, feed.getLink());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(feed.getId()));
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share...");
                    itemView.getContext().startActivity(shareIntent);
                } catch (Throwable ignored) {
                }
            });

            // The database write and the cache update run on the executor, while the heart
            // animation starts at once on the main thread without waiting. The status icon is not
            // changed here; it follows the cache on the next full bind.
            icon_like.setOnClickListener(v -> {
                if (adapter.db != null) {
                    adapter.executorService.execute(() -> {
                        adapter.db.itemDao().updateLike(feed.getId(), adapter.type, 3);
                        adapter.statusCache.put(feed.getId(), true);
                    });
                    adapter.heart(this);
                }
            });

            icon_news.setOnClickListener(v -> {
                // Opens the feed's page URL in any app that handles ACTION_VIEW; if none can, the
                // exception is ignored.
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getPageUrl()));
                try {
                    itemView.getContext().startActivity(urlIntent);
                } catch (Throwable ignored) {
                }
            });

            icon_report.setOnClickListener(v -> {
                String link = feed.getPageUrl();
                String body = itemView.getContext().getString(R.string.is_info_abuse);
                try {
                    // Device details are appended inside the try, so if one step fails the body
                    // keeps whatever was added before it.
                    body += "\n\n API: " + Build.VERSION.SDK_INT;
                    body += "\n Device: " + Build.DEVICE;
                    body += "\n Model: " + Build.MODEL + " (" + Build.PRODUCT + ")";
                } catch (Throwable ignored) {
                }
                Intent emIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps; subject is the
                // app name plus the feed id, and the body is the page URL followed by the abuse
                // text.
                emIntent.setData(Uri.parse("mailto:"));
                emIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                emIntent.putExtra(Intent.EXTRA_SUBJECT, itemView.getContext().getString(R.string.app_name) + " #" + feed.getId());
                emIntent.putExtra(Intent.EXTRA_TEXT, link + "\n\n" + body);
                try {
                    itemView.getContext().startActivity(emIntent);
                } catch (Throwable ignored) {
                }
            });
        }

        void reset() {
            circleBackground.setVisibility(View.GONE);
            heartImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts the entries of /proc/self/fd and logs the count; called at the end of every full
     * bind. listFiles is read twice, and a null result gives a count of 0.
     */
    private void logOpenFileDescriptors() {
        try {
            File fdDir = new File("/proc/self/fd");
            int fdCount = fdDir.listFiles() != null ? Objects.requireNonNull(fdDir.listFiles()).length : 0;
            Log.d("---", "Open file descriptors count: " + fdCount);
        } catch (Exception e) {
            Log.w("---", "Failed to count open file descriptors: " + e.getMessage());
        }
    }
}
