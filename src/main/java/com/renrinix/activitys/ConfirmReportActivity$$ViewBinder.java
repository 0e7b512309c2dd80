/*
 * Wires the activity's views for Butter Knife: bind looks up the two required views in the source,
 * casts them into the target's fields and routes taps on the confirm button to the target's
 * onClick, while unbind clears both fields.
 */
package com.renrinix.activitys;

import android.view.View;

import com.renrinix.R;

public class ConfirmReportActivity$$ViewBinder<T extends com.renrinix.activitys.ConfirmReportActivity> implements butterknife.ButterKnife.ViewBinder<T> { public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_dynamic_container, "field 'll_dynamic_container'");
    target.ll_dynamic_container = finder.castView(view, R.id.ll_dynamic_container, "field 'll_dynamic_container'");
    view = finder.findRequiredView(source, R.id.btnok, "field 'btnok' and method 'onClick'");
    target.btnok = finder.castView(view, R.id.btnok, "field 'btnok'");
    // Butter Knife's debouncing listener ignores rapid repeat taps before forwarding one to
    // onClick.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  public void unbind(T target) {
    target.ll_dynamic_container = null;
    target.btnok = null;
  } }
