/*
 * Connects ProblemDetail's annotated fields to the views in its layout, and clears them again.
 * bind looks up each of the eleven views by resource id, casts it to the field's type and assigns
 * it. For the back, close and cancel buttons it also attaches a click listener that forwards to
 * the activity's single onClick. unbind nulls the same eleven fields, so the activity stops
 * referring to its views.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class ProblemDetail$$ViewBinder<T extends ProblemDetail> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required. findRequiredView fails with the quoted field and method description
   * when the layout lacks that id, so renaming an id in the layout without changing this binder
   * breaks here at bind time instead of leaving a null field for later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    // DebouncingOnClickListener passes a click on to doClick while dropping rapid repeated taps.
    // All three listeners share target.onClick, which tells the buttons apart by comparing the
    // view with the fields assigned here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClick'");
    target.btnClose = finder.castView(view, R.id.btn_close, "field 'btnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.tv_reform, "field 'tvReform'");
    target.tvReform = finder.castView(view, R.id.tv_reform, "field 'tvReform'");
    view = finder.findRequiredView(source, R.id.tv_precaution, "field 'tvPrecaution'");
    target.tvPrecaution = finder.castView(view, R.id.tv_precaution, "field 'tvPrecaution'");
    view = finder.findRequiredView(source, R.id.tv_responsible, "field 'tvResponsible'");
    target.tvResponsible = finder.castView(view, R.id.tv_responsible, "field 'tvResponsible'");
    view = finder.findRequiredView(source, R.id.tv_limit_time, "field 'tvLimitTime'");
    target.tvLimitTime = finder.castView(view, R.id.tv_limit_time, "field 'tvLimitTime'");
    view = finder.findRequiredView(source, R.id.fl_photo_before, "field 'flPhotoBefore'");
    target.flPhotoBefore = finder.castView(view, R.id.fl_photo_before, "field 'flPhotoBefore'");
    view = finder.findRequiredView(source, R.id.fl_photo_after, "field 'flPhotoAfter'");
    target.flPhotoAfter = finder.castView(view, R.id.fl_photo_after, "field 'flPhotoAfter'");
  }

  /**
   * Clears exactly the fields bind assigned; the click listeners attached to the views are left in
   * place.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
    target.btnClose = null;
    target.btnCancel = null;
    target.tvDescription = null;
    target.tvReform = null;
    target.tvPrecaution = null;
    target.tvResponsible = null;
    target.tvLimitTime = null;
    target.flPhotoBefore = null;
    target.flPhotoAfter = null;
  }
}
