/*
 * Binds the search field, search button and pull-to-refresh list from the plan-selection layout
 * onto the activity's fields, and routes button taps to the activity's onClick; unbind clears the
 * same three fields.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class SelectPlanActivity$$ViewBinder<T extends com.renrinix.activitys.SelectPlanActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.et_query_str, "field 'etQueryStr'");
    target.etQueryStr = finder.castView(view, R.id.et_query_str, "field 'etQueryStr'");
    view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = finder.castView(view, R.id.btn_search, "field 'btnSearch'");
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // starts one search.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pullToRefreshListView1, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.pullToRefreshListView1, "field 'pullToRefreshListView'");
  }

  /**
   * Nulling the references lets the views be released once the activity is done with them.
   */
  @Override public void unbind(T target) {
    target.etQueryStr = null;
    target.btnSearch = null;
    target.pullToRefreshListView = null;
  }
}
