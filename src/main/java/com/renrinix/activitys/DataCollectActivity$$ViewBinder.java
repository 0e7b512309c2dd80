/*
 * Binds the views of DataCollectActivity for ButterKnife. bind looks up each required view by id,
 * casts it and stores it in the matching field of the target, in layout order. The back button,
 * submit, find-problem and cancel-collect views also get a click listener that forwards to
 * target.onClick, so one handler there serves all four. unbind clears the same eleven fields so
 * the activity no longer holds its views after teardown.
 */
package com.renrinix.activitys;

import android.view.View;

import com.renrinix.R;

public class DataCollectActivity$$ViewBinder<T extends com.renrinix.activitys.DataCollectActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the inflated layout, and the quoted
    // description names the field and method in that error, so a layout missing any of these ids
    // fails at bind time rather than later with a null field.
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a double
    // tap reaches onClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    view = finder.findRequiredView(source, R.id.ll_dynamic_container, "field 'll_dynamic_container'");
    target.ll_dynamic_container = finder.castView(view, R.id.ll_dynamic_container, "field 'll_dynamic_container'");
    view = finder.findRequiredView(source, R.id.ll_info_container, "field 'll_info_container'");
    target.ll_info_container = finder.castView(view, R.id.ll_info_container, "field 'll_info_container'");
    view = finder.findRequiredView(source, R.id.tv_device_number, "field 'tv_device_number'");
    target.tv_device_number = finder.castView(view, R.id.tv_device_number, "field 'tv_device_number'");
    view = finder.findRequiredView(source, R.id.tv_device_defence, "field 'tv_device_defence'");
    target.tv_device_defence = finder.castView(view, R.id.tv_device_defence, "field 'tv_device_defence'");
    view = finder.findRequiredView(source, R.id.tv_defence_areas, "field 'tv_defence_areas'");
    target.tv_defence_areas = finder.castView(view, R.id.tv_defence_areas, "field 'tv_defence_areas'");
    view = finder.findRequiredView(source, R.id.tv_title_desc, "field 'tv_title_desc'");
    target.tv_title_desc = finder.castView(view, R.id.tv_title_desc, "field 'tv_title_desc'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'onClick'");
    target.btn_submit = finder.castView(view, R.id.btn_submit, "field 'btn_submit'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_findProblem, "field 'btn_findProblem' and method 'onClick'");
    target.btn_findProblem = finder.castView(view, R.id.btn_findProblem, "field 'btn_findProblem'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onClick(view);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_cancel_collect, "field 'btn_cancel_collect' and method 'onClick'");
    target.btn_cancel_collect = finder.castView(view, R.id.btn_cancel_collect, "field 'btn_cancel_collect'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View view
        ) {
          target.onClick(view);
        }
      });
  }

  /**
   * Nulls every field that bind assigned; listeners set on the views are not removed here.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
  	target.tv_common_title = null;
  	target.ll_dynamic_container = null;
  	target.ll_info_container = null;
  	target.tv_device_number = null;
  	target.tv_device_defence = null;
  	target.tv_defence_areas = null;
  	target.tv_title_desc = null;
  	target.btn_submit = null;
  	target.btn_findProblem = null;
  	target.btn_cancel_collect = null;
  }
}
