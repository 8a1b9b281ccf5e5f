/*
 * Wraps the activity_add view tree in typed, non-null references to its eight child views. inflate
 * builds the tree from the layout and passes it to bind, which looks up each id in turn. Lookups
 * search only below the root view. As soon as one id is absent, bind throws with that id's
 * resource name. The screen then reads the public fields instead of calling findViewById, and
 * getRoot supplies the view for setContentView.
 */
package ru.calbero.videos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.calbero.videos.R;

/**
 * Binding for activity_add, the image upload screen of AddActivity.
 */
public final class ActivityAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText desc;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final ImageButton imgBtn;

  @NonNull
  public final ImageButton imgDelete;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView screenText;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button view;

  private ActivityAddBinding(@NonNull LinearLayout rootView, @NonNull EditText desc,
      @NonNull Button dismiss, @NonNull ImageButton imgBtn, @NonNull ImageButton imgDelete,
      @NonNull Button save, @NonNull TextView screenText, @NonNull Toolbar toolbar,
      @NonNull Button view) {
    this.rootView = rootView;
    this.desc = desc;
    this.dismiss = dismiss;
    this.imgBtn = imgBtn;
    this.imgDelete = imgDelete;
    this.save = save;
    this.screenText = screenText;
    this.toolbar = toolbar;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, which suits setContentView because that call attaches the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the call returns the layout root
    // rather than parent. The parent still supplies layout params, and the addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.activity_add, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names exactly the view that was
    // missing.
    int id;
    // The labelled block sends every failed lookup to the error path below. The only normal way
    // out of the block is the return.
    missingId: {
      id = R.id.desc;
      EditText desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.imgBtn;
      ImageButton imgBtn = ViewBindings.findChildViewById(rootView, id);
      if (imgBtn == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      ImageButton imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.screenText;
      TextView screenText = ViewBindings.findChildViewById(rootView, id);
      if (screenText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view;
      Button view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast assumes the root of activity_add is a LinearLayout; any other root type throws a
      // ClassCastException.
      return new ActivityAddBinding((LinearLayout) rootView, desc, dismiss, imgBtn, imgDelete,
          save, screenText, toolbar, view);
    }
    // getResourceName returns the full package:type/entry form, so a missing save button reports
    // ru.calbero.videos:id/save.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
