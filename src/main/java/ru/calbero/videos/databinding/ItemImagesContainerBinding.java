/*
 * Binds the views of the item_images_container layout to typed final fields, including a
 * PhotoView, a ProgressBar and the same action rows as the other item binding. The inflate
 * overloads create the layout and pass its root to bind, or a caller can pass an existing root to
 * bind itself. bind checks all 24 required children in a fixed order. It constructs the binding
 * only when each lookup returned a view, and otherwise throws, naming the first missing id. Each
 * field is assigned once in the private constructor, so an instance always refers to the views of
 * the one tree it was bound from.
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

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.card.MaterialCardView;

import ru.calbero.videos.R;

/**
 * Implements ViewBinding so that code written against that interface can reach the root through
 * getRoot() without knowing this class.
 */
public final class ItemImagesContainerBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is typed as ConstraintLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View circleBg;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView heart;

  @NonNull
  public final ImageView iconDownload;

  @NonNull
  public final ImageView iconForward;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final ImageView iconNews;

  @NonNull
  public final ImageView iconReport;

  @NonNull
  public final ImageView iconZoomIn;

  @NonNull
  public final ImageView iconZoomOut;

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
  public final LinearLayout layoutNews;

  @NonNull
  public final LinearLayout layoutReport;

  @NonNull
  public final LinearLayout layoutZoom;

  @NonNull
  public final LinearLayout layoutZoom2;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final ImageView status;

  /**
   * Held as a PhotoView, so the view with id thumbnail must be that class or a subclass; bind
   * casts the lookup result to it.
   */
  @NonNull
  public final PhotoView thumbnail;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind, and each argument has already been checked against
   * null there.
   */
  private ItemImagesContainerBinding(@NonNull ConstraintLayout rootView, @NonNull View circleBg,
      @NonNull TextView errorText, @NonNull ImageView heart, @NonNull ImageView iconDownload,
      @NonNull ImageView iconForward, @NonNull ImageView iconLike, @NonNull ImageView iconNews,
      @NonNull ImageView iconReport, @NonNull ImageView iconZoomIn, @NonNull ImageView iconZoomOut,
      @NonNull MaterialCardView layoutButts, @NonNull LinearLayout layoutDownload,
      @NonNull LinearLayout layoutForward, @NonNull MaterialCardView layoutInfo,
      @NonNull LinearLayout layoutLike, @NonNull LinearLayout layoutNews,
      @NonNull LinearLayout layoutReport, @NonNull LinearLayout layoutZoom,
      @NonNull LinearLayout layoutZoom2, @NonNull ProgressBar loadingProgress,
      @NonNull ImageView status, @NonNull PhotoView thumbnail, @NonNull TextView tvDate,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.circleBg = circleBg;
    this.errorText = errorText;
    this.heart = heart;
    this.iconDownload = iconDownload;
    this.iconForward = iconForward;
    this.iconLike = iconLike;
    this.iconNews = iconNews;
    this.iconReport = iconReport;
    this.iconZoomIn = iconZoomIn;
    this.iconZoomOut = iconZoomOut;
    this.layoutButts = layoutButts;
    this.layoutDownload = layoutDownload;
    this.layoutForward = layoutForward;
    this.layoutInfo = layoutInfo;
    this.layoutLike = layoutLike;
    this.layoutNews = layoutNews;
    this.layoutReport = layoutReport;
    this.layoutZoom = layoutZoom;
    this.layoutZoom2 = layoutZoom2;
    this.loadingProgress = loadingProgress;
    this.status = status;
    this.thumbnail = thumbnail;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, which is the freshly inflated view when one of the inflate
    // methods was used.
    return rootView;
  }

  @NonNull
  public static ItemImagesContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build layout params, so the root's layout_
    // attributes are not applied until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImagesContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with false lets the inflater create LayoutParams for the
    // parent's type while deferring attachment. addView then runs only when attachToParent is
    // true, and bind runs either way.
    View root = inflater.inflate(R.layout.item_images_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImagesContainerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The 24 lookups run in the order written. Example: with error_text and thumbnail both absent,
    // the break fires at error_text, so only error_text is named and the later lookups are never
    // made.
    missingId: {
      id = R.id.circleBg;
      View circleBg = ViewBindings.findChildViewById(rootView, id);
      if (circleBg == null) {
        break missingId;
      }

      id = R.id.error_text;
      // findChildViewById is generic, so the result is cast to TextView on assignment. A view of
      // another class under error_text throws ClassCastException, not the missing-view exception.
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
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

      id = R.id.icon_zoom_in;
      ImageView iconZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (iconZoomIn == null) {
        break missingId;
      }

      id = R.id.icon_zoom_out;
      ImageView iconZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (iconZoomOut == null) {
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

      id = R.id.layout_zoom;
      LinearLayout layoutZoom = ViewBindings.findChildViewById(rootView, id);
      if (layoutZoom == null) {
        break missingId;
      }

      id = R.id.layout_zoom2;
      LinearLayout layoutZoom2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutZoom2 == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      // Assigned as ProgressBar through the same generic cast, so the layout must declare a
      // ProgressBar or a subclass under loading_progress.
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      // The cast to PhotoView happens here. A plain ImageView under thumbnail would pass a null
      // check but fail this assignment with ClassCastException.
      PhotoView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Casting rootView requires the layout's top view to be a ConstraintLayout. A different root
      // throws ClassCastException here, after all 24 lookups have already passed.
      return new ItemImagesContainerBinding((ConstraintLayout) rootView, circleBg, errorText, heart,
          iconDownload, iconForward, iconLike, iconNews, iconReport, iconZoomIn, iconZoomOut,
          layoutButts, layoutDownload, layoutForward, layoutInfo, layoutLike, layoutNews,
          layoutReport, layoutZoom, layoutZoom2, loadingProgress, status, thumbnail, tvDate,
          tvTitle);
    }
    // This line is reached only through a break, with id holding the first missing view.
    // getResourceName converts that int into a readable package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException even though nothing was dereferenced,
    // so callers that want to handle it must catch that exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
