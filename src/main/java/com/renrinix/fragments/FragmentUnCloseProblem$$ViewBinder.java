/*
 * Binds the unclosed-problems layout's pull-to-refresh list to the fragment's
 * pullToRefreshListView field, reporting that field name if the view is missing, and sets the
 * field to null on unbind.
 */
package com.renrinix.fragments;

import android.view.View;

import com.renrinix.R;

public class FragmentUnCloseProblem$$ViewBinder<T extends com.renrinix.fragments.FragmentUnCloseProblem> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ppr_unclose_problem, "field 'pullToRefreshListView'");
    target.pullToRefreshListView = finder.castView(view, R.id.ppr_unclose_problem, "field 'pullToRefreshListView'");
  }

  @Override public void unbind(T target) {
    target.pullToRefreshListView = null;
  }
}
