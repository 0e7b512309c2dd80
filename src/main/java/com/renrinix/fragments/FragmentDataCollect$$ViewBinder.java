/*
 * Connects each view in the inflated fragment layout to the matching field of a
 * FragmentDataCollect target, and sends clicks on eight of those views to the target's single
 * onClick method. bind looks up every view by resource id through the ButterKnife finder and casts
 * it to the field's declared type. For the clickable views it also installs a debouncing listener.
 * unbind then nulls all fifteen fields, so the target keeps no view references once its view is
 * torn down.
 */
package com.renrinix.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class FragmentDataCollect$$ViewBinder<T extends FragmentDataCollect> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view given to ButterKnife.bind. findRequiredView fails instead of returning
   * null when an id is missing from the layout, and the quoted description only labels that
   * failure. The local view is reused for each lookup, so every listener has to be attached before
   * the next assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    view = finder.findRequiredView(source, R.id.ib_common_scan_btn, "field 'ib_common_scan_btn' and method 'onClick'");
    target.ib_common_scan_btn = finder.castView(view, R.id.ib_common_scan_btn, "field 'ib_common_scan_btn'");
    // A debouncing listener ignores a click that follows another too closely, so a quick double
    // tap reaches onClick once. p0 is the tapped view, which onClick identifies by comparing
    // references against the bound fields.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ib_common_reload_btn, "field 'ib_common_reload_btn' and method 'onClick'");
    target.ib_common_reload_btn = finder.castView(view, R.id.ib_common_reload_btn, "field 'ib_common_reload_btn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_common_btn_submit, "field 'tv_common_btn_submit' and method 'onClick'");
    target.tv_common_btn_submit = finder.castView(view, R.id.tv_common_btn_submit, "field 'tv_common_btn_submit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ddl_hide_lv, "field 'ddl_hide_lv'");
    target.ddl_hide_lv = finder.castView(view, R.id.ddl_hide_lv, "field 'ddl_hide_lv'");
    view = finder.findRequiredView(source, R.id.fl_data_types, "field 'fl_data_types'");
    target.fl_data_types = finder.castView(view, R.id.fl_data_types, "field 'fl_data_types'");
    // The layout id rl_pco_remark fills the field ll_pco_remark; castView converts to the field's
    // declared type, whatever the id is called.
    view = finder.findRequiredView(source, R.id.rl_pco_remark, "field 'll_pco_remark'");
    target.ll_pco_remark = finder.castView(view, R.id.rl_pco_remark, "field 'll_pco_remark'");
    view = finder.findRequiredView(source, R.id.v_pop_line, "field 'v_pop_line'");
    // The field is typed as plain View, so it is assigned without a cast.
    target.v_pop_line = view;
    view = finder.findRequiredView(source, R.id.sort1, "field 'ddbWays' and method 'onClick'");
    target.ddbWays = finder.castView(view, R.id.sort1, "field 'ddbWays'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sort2, "field 'ddbDevices' and method 'onClick'");
    target.ddbDevices = finder.castView(view, R.id.sort2, "field 'ddbDevices'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sort3, "field 'ddbAreas' and method 'onClick'");
    target.ddbAreas = finder.castView(view, R.id.sort3, "field 'ddbAreas'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnpocremark, "field 'btnpocremark' and method 'onClick'");
    target.btnpocremark = finder.castView(view, R.id.btnpocremark, "field 'btnpocremark'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btndruguse, "field 'btndruguse' and method 'onClick'");
    target.btndruguse = finder.castView(view, R.id.btndruguse, "field 'btndruguse'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.lv_data_collects, "field 'lv_data_collects'");
    target.lv_data_collects = finder.castView(view, R.id.lv_data_collects, "field 'lv_data_collects'");
  }

  /**
   * Nulls exactly the fields that bind assigned. The click listeners stay on the views themselves
   * and are released along with them.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
    target.ib_common_scan_btn = null;
    target.ib_common_reload_btn = null;
    target.tv_common_btn_submit = null;
    target.ddl_hide_lv = null;
    target.fl_data_types = null;
    target.ll_pco_remark = null;
    target.v_pop_line = null;
    target.ddbWays = null;
    target.ddbDevices = null;
    target.ddbAreas = null;
    target.btnpocremark = null;
    target.btndruguse = null;
    target.lv_data_collects = null;
  }
}
