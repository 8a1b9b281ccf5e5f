/*
 * Holds typed view references for activity_main, built once per inflation. bind validates seven
 * child ids in order and throws, naming the first id that is absent. findChildViewById searches
 * only the root's descendants, so container is not looked up. It is taken from the root itself and
 * is therefore always the same object as getRoot(). The binding exposes views only and has no
 * behaviour, so any screen that inflates this layout can use it.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.calbero.videos.R;

/**
 * Binding for activity_main, shared by MainActivity and FavActivity. The root CoordinatorLayout
 * carries the id container and is exposed as that field too.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BannerAdView adContainerView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager2 viewpagerTabs;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerAdView adContainerView, @NonNull AppBarLayout appBarLayout,
      @NonNull CoordinatorLayout container, @NonNull FloatingActionButton fab,
      @NonNull FrameLayout fragment, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
      @NonNull ViewPager2 viewpagerTabs) {
    this.rootView = rootView;
    this.adContainerView = adContainerView;
    this.appBarLayout = appBarLayout;
    this.container = container;
    this.fab = fab;
    this.fragment = fragment;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewpagerTabs = viewpagerTabs;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, which suits passing getRoot() to setContentView afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false guarantees that root is the CoordinatorLayout from the
    // layout, which bind and the casts below rely on.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id tracks the most recent lookup, so the exception after the block reports exactly the view
    // that failed.
    int id;
    missingId: {
      id = R.id.ad_container_view;
      BannerAdView adContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adContainerView == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Nothing is looked up here, because a search that covers only descendants could not match
      // the root's own id. This step cannot fail and leaves id unchanged, so a later failure still
      // reports the correct id.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpagerTabs;
      ViewPager2 viewpagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerTabs == null) {
        break missingId;
      }

      // Both rootView and container receive the same CoordinatorLayout instance.
      return new ActivityMainBinding((CoordinatorLayout) rootView, adContainerView, appBarLayout,
          container, fab, fragment, tabLayout, toolbar, viewpagerTabs);
    }
    // For a missing fab, this produces the full name ru.calbero.videos:id/fab in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
