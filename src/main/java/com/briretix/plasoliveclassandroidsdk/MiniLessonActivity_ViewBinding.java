/*
 * Assigns the activity's flPdfContainer and controlBar from its view tree, and sets them back to
 * null on unbind, which may be called only once.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briretix.plasoliveclassandroidsdk.view.v2.MiniLessonControlBar;

/**
 * Binds the activity's view fields by ID. Every view is required, so a missing ID fails at bind
 * time.
 */
public class MiniLessonActivity_ViewBinding implements Unbinder {
  private MiniLessonActivity target;

  @UiThread
  public MiniLessonActivity_ViewBinding(MiniLessonActivity target) {
    // With no source view, the window's decor view is searched, so the activity's content view
    // must be set before it is bound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MiniLessonActivity_ViewBinding(MiniLessonActivity target, View source) {
    this.target = target;

    target.flPdfContainer = Utils.findRequiredViewAsType(source, R.id.fl_pdf_container, "field 'flPdfContainer'", FrameLayout.class);
    target.controlBar = Utils.findRequiredViewAsType(source, R.id.control_bar, "field 'controlBar'", MiniLessonControlBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiniLessonActivity target = this.target;
    // A second unbind throws. Because target is cleared first, the fields are reset at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flPdfContainer = null;
    target.controlBar = null;
  }
}
