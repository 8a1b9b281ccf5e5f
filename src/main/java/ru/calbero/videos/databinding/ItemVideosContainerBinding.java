/*
 * Wraps the item_videos_container layout so callers reach each of its id-bearing child views
 * through a typed final field instead of repeated lookups. Either inflate overload builds the view
 * tree from the layout resource and hands its root to bind. bind finds every required child by id,
 * casts the root to ConstraintLayout and passes everything to the private constructor. bind can
 * also be called directly on a tree inflated elsewhere. The fields are set once in the constructor
 * and never change, so a binding stays tied to the one tree it was built from.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.calbero.videos.R;
import ru.calbero.videos.util.SampleCoverVideo;

/**
 * Instances exist only after bind has found every view, so all public fields are non-null for the
 * binding's whole lifetime.
 */
public final class ItemVideosContainerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so the layout may use any view class for circleBg without breaking the
   * binding.
   */
  @NonNull
  public final View circleBg;

  @NonNull
  public final ImageView heart;

  @NonNull
  public final ImageView iconDownload;

  @NonNull
  public final ImageView iconForward;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final ImageView iconMute;

  @NonNull
  public final ImageView iconNews;

  @NonNull
  public final ImageView iconReport;

  /**
   * layout_butts and layout_info must be MaterialCardView or a subclass in the layout, unlike the
   * LinearLayout rows such as layout_like; changing their tag without changing these field types
   * makes the assignment in bind fail with ClassCastException.
   */
  @NonNull
  public final MaterialCardView layoutButts;

  @NonNull
  public final LinearLayout layoutDownload;

  @NonNull
  public final LinearLayout layoutForward;

  @NonNull
  public final MaterialCardView layoutInfo;

  @NonNull
  public final LinearLayout layoutLike;

  @NonNull
  public final LinearLayout layoutMute;

  @NonNull
  public final LinearLayout layoutNews;

  @NonNull
  public final LinearLayout layoutReport;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView tvCacheBadge;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvLike;

  @NonNull
  public final TextView tvTitle;

  /**
   * The layout element with id video_item_player must be a SampleCoverVideo or a subclass, or the
   * typed assignment in bind throws.
   */
  @NonNull
  public final SampleCoverVideo videoItemPlayer;

  private ItemVideosContainerBinding(@NonNull ConstraintLayout rootView, @NonNull View circleBg,
      @NonNull ImageView heart, @NonNull ImageView iconDownload, @NonNull ImageView iconForward,
      @NonNull ImageView iconLike, @NonNull ImageView iconMute, @NonNull ImageView iconNews,
      @NonNull ImageView iconReport, @NonNull MaterialCardView layoutButts,
      @NonNull LinearLayout layoutDownload, @NonNull LinearLayout layoutForward,
      @NonNull MaterialCardView layoutInfo, @NonNull LinearLayout layoutLike,
      @NonNull LinearLayout layoutMute, @NonNull LinearLayout layoutNews,
      @NonNull LinearLayout layoutReport, @NonNull ProgressBar progressbar,
      @NonNull ImageView status, @NonNull TextView tvCacheBadge, @NonNull TextView tvDate,
      @NonNull TextView tvLike, @NonNull TextView tvTitle,
      @NonNull SampleCoverVideo videoItemPlayer) {
    this.rootView = rootView;
    this.circleBg = circleBg;
    this.heart = heart;
    this.iconDownload = iconDownload;
    this.iconForward = iconForward;
    this.iconLike = iconLike;
    this.iconMute = iconMute;
    this.iconNews = iconNews;
    this.iconReport = iconReport;
    this.layoutButts = layoutButts;
    this.layoutDownload = layoutDownload;
    this.layoutForward = layoutForward;
    this.layoutInfo = layoutInfo;
    this.layoutLike = layoutLike;
    this.layoutMute = layoutMute;
    this.layoutNews = layoutNews;
    this.layoutReport = layoutReport;
    this.progressbar = progressbar;
    this.status = status;
    this.tvCacheBadge = tvCacheBadge;
    this.tvDate = tvDate;
    this.tvLike = tvLike;
    this.tvTitle = tvTitle;
    this.videoItemPlayer = videoItemPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideosContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's
    // layout_width and layout_height are not applied until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideosContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here: with true, LayoutInflater would return the parent instead of the
    // inflated root, and bind needs the root itself. Passing parent still lets the inflater create
    // layout params that match it.
    View root = inflater.inflate(R.layout.item_videos_container, parent, false);
    // Attaching is done by hand afterwards, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideosContainerBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one leaves the block with its id.
    int id;
    // Leaving this labeled block by break skips the return, so reaching the code after it means a
    // lookup failed and id holds the failed one.
    missingId: {
      // Lookup order decides which id is reported when several are missing: with both heart and
      // tv_title absent, the message names heart only, because the block is left at the first
      // failure.
      id = R.id.circleBg;
      View circleBg = ViewBindings.findChildViewById(rootView, id);
      if (circleBg == null) {
        break missingId;
      }

      id = R.id.heart;
      ImageView heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
        break missingId;
      }

      id = R.id.icon_download;
      ImageView iconDownload = ViewBindings.findChildViewById(rootView, id);
      if (iconDownload == null) {
        break missingId;
      }

      id = R.id.icon_forward;
      ImageView iconForward = ViewBindings.findChildViewById(rootView, id);
      if (iconForward == null) {
        break missingId;
      }

      id = R.id.icon_like;
      ImageView iconLike = ViewBindings.findChildViewById(rootView, id);
      if (iconLike == null) {
        break missingId;
      }

      id = R.id.icon_mute;
      ImageView iconMute = ViewBindings.findChildViewById(rootView, id);
      if (iconMute == null) {
        break missingId;
      }

      id = R.id.icon_news;
      ImageView iconNews = ViewBindings.findChildViewById(rootView, id);
      if (iconNews == null) {
        break missingId;
      }

      id = R.id.icon_report;
      ImageView iconReport = ViewBindings.findChildViewById(rootView, id);
      if (iconReport == null) {
        break missingId;
      }

      id = R.id.layout_butts;
      MaterialCardView layoutButts = ViewBindings.findChildViewById(rootView, id);
      if (layoutButts == null) {
        break missingId;
      }

      id = R.id.layout_download;
      LinearLayout layoutDownload = ViewBindings.findChildViewById(rootView, id);
      if (layoutDownload == null) {
        break missingId;
      }

      id = R.id.layout_forward;
      LinearLayout layoutForward = ViewBindings.findChildViewById(rootView, id);
      if (layoutForward == null) {
        break missingId;
      }

      id = R.id.layout_info;
      MaterialCardView layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.layout_like;
      LinearLayout layoutLike = ViewBindings.findChildViewById(rootView, id);
      if (layoutLike == null) {
        break missingId;
      }

      id = R.id.layout_mute;
      LinearLayout layoutMute = ViewBindings.findChildViewById(rootView, id);
      if (layoutMute == null) {
        break missingId;
      }

      id = R.id.layout_news;
      LinearLayout layoutNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutNews == null) {
        break missingId;
      }

      id = R.id.layout_report;
      LinearLayout layoutReport = ViewBindings.findChildViewById(rootView, id);
      if (layoutReport == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tv_cache_badge;
      TextView tvCacheBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheBadge == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_like;
      TextView tvLike = ViewBindings.findChildViewById(rootView, id);
      if (tvLike == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_item_player;
      SampleCoverVideo videoItemPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoItemPlayer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root class throws
      // ClassCastException here even when every child was found.
      return new ItemVideosContainerBinding((ConstraintLayout) rootView, circleBg, heart,
          iconDownload, iconForward, iconLike, iconMute, iconNews, iconReport, layoutButts,
          layoutDownload, layoutForward, layoutInfo, layoutLike, layoutMute, layoutNews,
          layoutReport, progressbar, status, tvCacheBadge, tvDate, tvLike, tvTitle, videoItemPlayer);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, such as
    // ru.calbero.videos:id/heart, so the error names the view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the guarantee that no field of a returned binding
    // is null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
