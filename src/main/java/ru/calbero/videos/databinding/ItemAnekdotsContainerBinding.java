/*
 * Binds the views of the item_anekdots_container layout to typed final fields so callers can reach
 * them without repeated lookups. Either inflate overload creates the layout and hands its root to
 * bind. Callers that already hold a root can call bind directly. bind looks up all 16 required
 * children and builds an instance only when every one is found; otherwise it throws and names the
 * first missing id. The fields are set once in the private constructor, so each instance stays
 * tied to the one view tree it was bound from.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.calbero.videos.R;

/**
 * Implements ViewBinding so that code written against that interface can call getRoot() without
 * knowing this layout's concrete type.
 */
public final class ItemAnekdotsContainerBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is typed as ConstraintLayout because bind casts the root to
   * that class before constructing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View circleBg;

  @NonNull
  public final ImageView heart;

  @NonNull
  public final ImageView iconForward;

  @NonNull
  public final ImageView iconLike;

  @NonNull
  public final ImageView iconNews;

  @NonNull
  public final ImageView iconReport;

  @NonNull
  public final MaterialCardView layoutButts;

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
  public final ImageView status;

  @NonNull
  public final TextView textA;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which passes a view here only after its lookup
   * returned non-null.
   */
  private ItemAnekdotsContainerBinding(@NonNull ConstraintLayout rootView, @NonNull View circleBg,
      @NonNull ImageView heart, @NonNull ImageView iconForward, @NonNull ImageView iconLike,
      @NonNull ImageView iconNews, @NonNull ImageView iconReport,
      @NonNull MaterialCardView layoutButts, @NonNull LinearLayout layoutForward,
      @NonNull MaterialCardView layoutInfo, @NonNull LinearLayout layoutLike,
      @NonNull LinearLayout layoutNews, @NonNull LinearLayout layoutReport, @NonNull ImageView status,
      @NonNull TextView textA, @NonNull TextView tvDate, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.circleBg = circleBg;
    this.heart = heart;
    this.iconForward = iconForward;
    this.iconLike = iconLike;
    this.iconNews = iconNews;
    this.iconReport = iconReport;
    this.layoutButts = layoutButts;
    this.layoutForward = layoutForward;
    this.layoutInfo = layoutInfo;
    this.layoutLike = layoutLike;
    this.layoutNews = layoutNews;
    this.layoutReport = layoutReport;
    this.status = status;
    this.textA = textA;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind, which is the freshly inflated root when
    // inflate was used.
    return rootView;
  }

  @NonNull
  public static ItemAnekdotsContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no container to build layout params for, so the
    // root's layout_ attributes are not applied until the view is added to some parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnekdotsContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams for the parent's type while
    // leaving attachment to the next step. The root joins the parent only when attachToParent is
    // true, and bind runs in both cases.
    View root = inflater.inflate(R.layout.item_anekdots_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnekdotsContainerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if tv_date and tv_title are both absent, id still holds R.id.tv_date when the first
    // break fires, so the message names tv_date only.
    missingId: {
      id = R.id.circleBg;
      View circleBg = ViewBindings.findChildViewById(rootView, id);
      if (circleBg == null) {
        break missingId;
      }

      id = R.id.heart;
      // findChildViewById is generic, so its result is cast to ImageView here. A view of another
      // class under this id throws ClassCastException instead of the missing-view exception below.
      ImageView heart = ViewBindings.findChildViewById(rootView, id);
      if (heart == null) {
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

      id = R.id.layout_butts;
      MaterialCardView layoutButts = ViewBindings.findChildViewById(rootView, id);
      if (layoutButts == null) {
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

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.textA;
      TextView textA = ViewBindings.findChildViewById(rootView, id);
      if (textA == null) {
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

      // The cast requires the layout's root to be a ConstraintLayout. Binding any other root
      // throws ClassCastException here, even after all 16 lookups succeed.
      return new ItemAnekdotsContainerBinding((ConstraintLayout) rootView, circleBg, heart,
          iconForward, iconLike, iconNews, iconReport, layoutButts, layoutForward, layoutInfo,
          layoutLike, layoutNews, layoutReport, status, textA, tvDate, tvTitle);
    }
    // This line is reached only through a break. getResourceName turns the int id into a readable
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
