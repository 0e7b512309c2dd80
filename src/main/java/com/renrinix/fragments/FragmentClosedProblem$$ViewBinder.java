/*
 * Looks up the pull-to-refresh list by its layout id inside the given source and stores it in the
 * fragment's field, and unbind sets that field back to null. The description string names the
 * field for ButterKnife's error when the id is missing.
 */
package com.renrinix.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinix.R;
import com.renrinix.pulltorefresh.PullToRefreshListView;

public class FragmentClosedProblem$$ViewBinder<T extends FragmentClosedProblem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ppr_closed_problem, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.ppr_closed_problem, "field 'pullToRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.pullToRefreshListView = null;
  }
}
