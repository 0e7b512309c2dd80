/*
 * Binds CmPlanActivity's annotated view fields to the views found by id in its layout, and clears
 * them again on unbind. bind looks up each required view, casts it to the field's type and stores
 * it on the target. It also routes back-button clicks to the activity's onClick through a
 * debouncing listener. unbind nulls the same six fields so the activity stops holding those views.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class CmPlanActivity$$ViewBinder<T extends CmPlanActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn' and method 'onClick'");
		target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
		// Wrapping the listener in DebouncingOnClickListener lets a rapid second tap be dropped
		// before it reaches target.onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
		target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
		view = finder.findRequiredView(source, R.id.tv_y_m, "field 'tv_y_m'");
		target.tv_y_m = finder.castView(view, R.id.tv_y_m, "field 'tv_y_m'");
		view = finder.findRequiredView(source, R.id.fl_data_types, "field 'fl_data_types'");
		target.fl_data_types = finder.castView(view, R.id.fl_data_types, "field 'fl_data_types'");
		view = finder.findRequiredView(source, R.id.ll_plans_view, "field 'll_plans_view'");
		target.ll_plans_view = finder.castView(view, R.id.ll_plans_view, "field 'll_plans_view'");
		view = finder.findRequiredView(source, R.id.rl_month_views, "field 'rl_month_views'");
		target.rl_month_views = finder.castView(view, R.id.rl_month_views, "field 'rl_month_views'");
	}

	/**
	 * Clears every field that bind set, in the same order, so none of them keeps pointing at a
	 * view after unbinding.
	 */
	@Override public void unbind(T target) {
		target.ib_common_go_back_btn = null;
		target.tv_common_title = null;
		target.tv_y_m = null;
		target.fl_data_types = null;
		target.ll_plans_view = null;
		target.rl_month_views = null;
	}
}
