/*
 * Gives the License screen typed handles to the seven views of activity_license, including the
 * banner ad view. inflate is layout inflation followed by bind. bind checks the ids in a fixed
 * order, searching only the root's descendants. The first absent id stops construction with an
 * exception that names it. All fields are final, so a binding never changes which views it points
 * to.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.yandex.mobile.ads.banner.BannerAdView;

import ru.calbero.videos.R;

/**
 * Binding for activity_license, the donate and activation screen of License.
 */
public final class ActivityLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BannerAdView adContainerView;

  @NonNull
  public final MaterialButton button2;

  @NonNull
  public final MaterialButton button3;

  @NonNull
  public final TextView info;

  @NonNull
  public final TextView result;

  @NonNull
  public final TextView step3;

  @NonNull
  public final Toolbar toolbar;

  private ActivityLicenseBinding(@NonNull LinearLayout rootView,
      @NonNull BannerAdView adContainerView, @NonNull MaterialButton button2,
      @NonNull MaterialButton button3, @NonNull TextView info, @NonNull TextView result,
      @NonNull TextView step3, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adContainerView = adContainerView;
    this.button2 = button2;
    this.button3 = button3;
    this.info = info;
    this.result = result;
    this.step3 = step3;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root's layout params are left for the eventual container, such as
    // setContentView, to apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that root is the layout's own root view. Attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.activity_license, parent, false);
    if (attachToParent) {
      // Calling this with attachToParent true and a null parent fails with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseBinding bind(@NonNull View rootView) {
    // Records each id before its lookup, so the error message below can report which view was
    // absent.
    int id;
    missingId: {
      id = R.id.ad_container_view;
      BannerAdView adContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adContainerView == null) {
        break missingId;
      }

      id = R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      MaterialButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.result;
      TextView result = ViewBindings.findChildViewById(rootView, id);
      if (result == null) {
        break missingId;
      }

      id = R.id.step3;
      TextView step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; only the child views were
      // checked above.
      return new ActivityLicenseBinding((LinearLayout) rootView, adContainerView, button2, button3,
          info, result, step3, toolbar);
    }
    // Converts the numeric id into its package:type/entry name for a readable failure message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
