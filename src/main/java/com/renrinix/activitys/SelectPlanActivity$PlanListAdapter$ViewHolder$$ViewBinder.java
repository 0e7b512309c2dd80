/*
 * Looks up the plan name and execution date text views inside one list row and stores them on that
 * row's holder; unbind nulls both.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinix.R;

public class SelectPlanActivity$PlanListAdapter$ViewHolder$$ViewBinder<T extends com.renrinix.activitys.SelectPlanActivity.PlanListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Here source is the inflated row view that the holder's constructor passes in, so lookups are
   * confined to that row.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_plan_name, "field 'tvPlanName'");
    target.tvPlanName = finder.castView(view, R.id.tv_plan_name, "field 'tvPlanName'");
    view = finder.findRequiredView(source, R.id.tv_exec_date, "field 'tvExecDate'");
    target.tvExecDate = finder.castView(view, R.id.tv_exec_date, "field 'tvExecDate'");
  }

  @Override public void unbind(T target) {
    target.tvPlanName = null;
    target.tvExecDate = null;
  }
}
