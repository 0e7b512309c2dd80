/*
 * Binds the remark screen's four views to the activity's fields by resource id, casting each to
 * its field type. The save and add-photo buttons are also wired to the activity's onClick through
 * debouncing click listeners. unbind clears the same four fields.
 */
package com.renrinix.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;
import com.renrinix.flowlayout.FlowLayout;

public class PcoRemarkActivity$$ViewBinder<T extends PcoRemarkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_container, "field 'llContainer'");
    target.llContainer = (LinearLayout) finder.castView(view, R.id.ll_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
    // The debouncing listener drops repeated taps that arrive close together, so a quick double
    // tap runs onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fl_photo_container, "field 'flPhotoContainer'");
    target.flPhotoContainer = (FlowLayout) finder.castView(view, R.id.fl_photo_container, "field 'flPhotoContainer'");
    view = finder.findRequiredView(source, R.id.btn_add_photo, "field 'btnAddPhoto' and method 'onClick'");
    // No cast is needed because the field is declared as a plain View.
    target.btnAddPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields that bind set, so the activity holds no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.btnSave = null;
    target.flPhotoContainer = null;
    target.btnAddPhoto = null;
  }
}
