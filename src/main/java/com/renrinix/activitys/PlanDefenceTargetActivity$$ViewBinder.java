/*
 * Binds the target screen's two layout views to its fields by resource id, failing at bind time if
 * either id is absent, and clears them again on unbind.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinix.R;

public class PlanDefenceTargetActivity$$ViewBinder<T extends com.renrinix.activitys.PlanDefenceTargetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_target_container, "field 'flTargetContainer'");
    target.flTargetContainer = finder.castView(view, R.id.fl_target_container, "field 'flTargetContainer'");
    view = finder.findRequiredView(source, R.id.ll_method_container, "field 'llMethodContainer'");
    target.llMethodContainer = finder.castView(view, R.id.ll_method_container, "field 'llMethodContainer'");
  }

  /**
   * Nulling both fields drops the activity's hold on the views.
   */
  @Override public void unbind(T target) {
    target.flTargetContainer = null;
    target.llMethodContainer = null;
  }
}
