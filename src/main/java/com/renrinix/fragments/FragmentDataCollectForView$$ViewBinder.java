/*
 * Connects a FragmentDataCollectForView instance to its inflated layout. bind looks up each view
 * by resource id and stores it in the matching package-visible field of the target. It also
 * attaches click handlers to the back button and the three filter buttons, and each of these
 * forwards to the target's single onClick. unbind clears the same fields, so bind must run before
 * anything reads them and they are null again afterwards.
 */
package com.renrinix.fragments;

import android.view.View;

import com.renrinix.R;

public class FragmentDataCollectForView$$ViewBinder<T extends com.renrinix.fragments.FragmentDataCollectForView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting this description when source has no view with
    // the id, so a layout missing any of these ids stops binding at that point; the string is used
    // only for that message.
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    // The debouncing wrapper filters rapid repeat taps, so a double tap reaches onClick once; the
    // tapped view itself is passed on, which lets onClick tell the four buttons apart by identity.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
    view = finder.findRequiredView(source, R.id.ib_common_scan_btn, "field 'ib_common_scan_btn'");
    target.ib_common_scan_btn = finder.castView(view, R.id.ib_common_scan_btn, "field 'ib_common_scan_btn'");
    view = finder.findRequiredView(source, R.id.ddl_hide_lv, "field 'ddl_hide_lv'");
    target.ddl_hide_lv = finder.castView(view, R.id.ddl_hide_lv, "field 'ddl_hide_lv'");
    view = finder.findRequiredView(source, R.id.fl_data_types, "field 'fl_data_types'");
    target.fl_data_types = finder.castView(view, R.id.fl_data_types, "field 'fl_data_types'");
    view = finder.findRequiredView(source, R.id.fl_hideView, "field 'fl_hideView'");
    target.fl_hideView = finder.castView(view, R.id.fl_hideView, "field 'fl_hideView'");
    view = finder.findRequiredView(source, R.id.v_pop_line, "field 'v_pop_line'");
    // v_pop_line is declared as a plain View, so it is stored without a cast.
    target.v_pop_line = view;
    // sort1, sort2 and sort3 are bound to the fields ddbWays, ddbDevices and ddbAreas, so the
    // field names and the ids differ.
    view = finder.findRequiredView(source, R.id.sort1, "field 'ddbWays' and method 'onClick'");
    target.ddbWays = finder.castView(view, R.id.sort1, "field 'ddbWays'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sort2, "field 'ddbDevices' and method 'onClick'");
    target.ddbDevices = finder.castView(view, R.id.sort2, "field 'ddbDevices'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.sort3, "field 'ddbAreas' and method 'onClick'");
    target.ddbAreas = finder.castView(view, R.id.sort3, "field 'ddbAreas'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_container, "field 'll_container'");
    target.ll_container = finder.castView(view, R.id.ll_container, "field 'll_container'");
    view = finder.findRequiredView(source, R.id.lv_scrollTo, "field 'lv_scrollTo'");
    target.lv_scrollTo = finder.castView(view, R.id.lv_scrollTo, "field 'lv_scrollTo'");
    view = finder.findRequiredView(source, R.id.lv_data_collects, "field 'lv_data_collects'");
    target.lv_data_collects = finder.castView(view, R.id.lv_data_collects, "field 'lv_data_collects'");
  }

  /**
   * Only the field references are cleared; the click listeners set in bind remain attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
    target.ib_common_scan_btn = null;
    target.ddl_hide_lv = null;
    target.fl_data_types = null;
    target.fl_hideView = null;
    target.v_pop_line = null;
    target.ddbWays = null;
    target.ddbDevices = null;
    target.ddbAreas = null;
    target.ll_container = null;
    target.lv_scrollTo = null;
    target.lv_data_collects = null;
  }
}
