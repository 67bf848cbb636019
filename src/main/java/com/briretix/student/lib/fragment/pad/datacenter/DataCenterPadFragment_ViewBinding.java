/*
 * Wires the fragment's views and click handlers by id. The constructor looks up each required
 * view, stores it in the fragment's fields and attaches debounced listeners to the back arrow, the
 * close text and the list toggle. unbind clears the fields again. The three clickable views are
 * kept here so unbind can remove their listeners.
 */
package com.briretix.student.lib.fragment.pad.datacenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.state.StateLayout;

public class DataCenterPadFragment_ViewBinding implements Unbinder {
  private DataCenterPadFragment target;

  private View finishImgView;
  private View finishTextView;
  private View hideListView;

  /**
   * Each lookup fails at once, with a message naming the field and method, if the layout lacks the
   * id or the view has another type.
   */
  @UiThread
  public DataCenterPadFragment_ViewBinding(final DataCenterPadFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.finish_iv, "field 'ivFinish' and method 'onFinishImgClick'");
    target.ivFinish = Utils.castView(view, R.id.finish_iv, "field 'ivFinish'", ImageView.class);
    finishImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishImgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.finish_tv, "field 'tvFinish' and method 'onFinishTextClick'");
    target.tvFinish = Utils.castView(view, R.id.finish_tv, "field 'tvFinish'", TextView.class);
    finishTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishTextClick();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'tvTitle'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_file, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.iv_hide, "field 'iv_hide' and method 'showHideList'");
    target.iv_hide = Utils.castView(view, R.id.iv_hide, "field 'iv_hide'", ImageView.class);
    hideListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHideList(p0);
      }
    });
    target.mSlLayout = Utils.findRequiredViewAsType(source, R.id.sl_error, "field 'mSlLayout'", StateLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataCenterPadFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFinish = null;
    target.tvFinish = null;
    target.tvTitle = null;
    target.listView = null;
    target.iv_hide = null;
    target.mSlLayout = null;

    // Removing the listeners stops the views from calling back into the fragment after unbinding.
    finishImgView.setOnClickListener(null);
    finishImgView = null;
    finishTextView.setOnClickListener(null);
    finishTextView = null;
    hideListView.setOnClickListener(null);
    hideListView = null;
  }
}
