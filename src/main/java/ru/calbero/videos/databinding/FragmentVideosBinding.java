/*
 * Gives the video fragments typed access to the four views of fragment_videos: two progress bars,
 * the no-internet image and the pager. inflate turns the layout into a view tree and bind checks
 * each required child id below the root. The first missing id aborts binding with an exception
 * naming it. Field names follow the layout ids exactly, including the capitalised
 * ProgressBarBottom.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import ru.calbero.videos.R;

/**
 * Binding for fragment_videos, the pager layout shared by the feed and favourites fragments.
 */
public final class FragmentVideosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar ProgressBarBottom;

  @NonNull
  public final ImageView noInternet;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final ViewPager2 viewPager2;

  private FragmentVideosBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar ProgressBarBottom, @NonNull ImageView noInternet,
      @NonNull ProgressBar progressbar, @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.ProgressBarBottom = ProgressBarBottom;
    this.noInternet = noInternet;
    this.progressbar = progressbar;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout's root params stay unresolved until a container adds the
    // view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated FrameLayout itself is returned and parent only
    // provides layout params.
    View root = inflater.inflate(R.layout.fragment_videos, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideosBinding bind(@NonNull View rootView) {
    // The last id attempted stays in id, so it can be reported after a break.
    int id;
    missingId: {
      id = R.id.ProgressBarBottom;
      ProgressBar ProgressBarBottom = ViewBindings.findChildViewById(rootView, id);
      if (ProgressBarBottom == null) {
        break missingId;
      }

      id = R.id.noInternet;
      ImageView noInternet = ViewBindings.findChildViewById(rootView, id);
      if (noInternet == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.viewPager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // The cast requires the root of fragment_videos to be a FrameLayout; the child lookups do
      // not check it.
      return new FragmentVideosBinding((FrameLayout) rootView, ProgressBarBottom, noInternet,
          progressbar, viewPager2);
    }
    // Turns the id into its package:type/entry name so the missing view can be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
