/*
 * Wires the plan detail screen's ten text fields and two buttons to their layout views by id, and
 * routes both buttons' clicks to the activity's single onClick handler. Each lookup fails at once
 * if the layout lacks the id, naming the field in its description. unbind clears every field so
 * the activity no longer references the views.
 */
package com.renrinix.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class PlanDetailActivity$$ViewBinder<T extends com.renrinix.activitys.PlanDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each text field follows the same find-then-cast pair, where castView casts the found view to
    // the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_customer_name, "field 'tvCustomerName'");
    target.tvCustomerName = finder.castView(view, R.id.tv_customer_name, "field 'tvCustomerName'");
    view = finder.findRequiredView(source, R.id.tv_customer_number, "field 'tvCustomerNumber'");
    target.tvCustomerNumber = finder.castView(view, R.id.tv_customer_number, "field 'tvCustomerNumber'");
    view = finder.findRequiredView(source, R.id.tv_contract_number, "field 'tvContractNumber'");
    target.tvContractNumber = finder.castView(view, R.id.tv_contract_number, "field 'tvContractNumber'");
    view = finder.findRequiredView(source, R.id.tv_contact, "field 'tvContact'");
    target.tvContact = finder.castView(view, R.id.tv_contact, "field 'tvContact'");
    view = finder.findRequiredView(source, R.id.tv_contact_phone, "field 'tvContactPhone'");
    target.tvContactPhone = finder.castView(view, R.id.tv_contact_phone, "field 'tvContactPhone'");
    view = finder.findRequiredView(source, R.id.tv_customer_address, "field 'tvCustomerAddress'");
    target.tvCustomerAddress = finder.castView(view, R.id.tv_customer_address, "field 'tvCustomerAddress'");
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tv_start_time, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tv_end_time, "field 'tvEndTime'");
    view = finder.findRequiredView(source, R.id.tv_ilt_change_rate, "field 'tvIltChangeRate'");
    target.tvIltChangeRate = finder.castView(view, R.id.tv_ilt_change_rate, "field 'tvIltChangeRate'");
    view = finder.findRequiredView(source, R.id.tv_effect_review_rate, "field 'tvEffectReviewRate'");
    target.tvEffectReviewRate = finder.castView(view, R.id.tv_effect_review_rate, "field 'tvEffectReviewRate'");
    // The buttons are kept as plain Views, so no cast is needed; the description names both the
    // field and the method because each one needs the view.
    view = finder.findRequiredView(source, R.id.btn_defence_target, "field 'btnDefenceTarget' and method 'onClick'");
    target.btnDefenceTarget = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables on a later
    // main-thread post, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same binding as above; both listeners pass the tapped view so onClick can tell the buttons
    // apart by identity.
    view = finder.findRequiredView(source, R.id.btn_layout_image, "field 'btnLayoutImage' and method 'onClick'");
    target.btnLayoutImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The listeners stay attached to the views; only the activity's field references are cleared.
   */
  @Override public void unbind(T target) {
    target.tvCustomerName = null;
    target.tvCustomerNumber = null;
    target.tvContractNumber = null;
    target.tvContact = null;
    target.tvContactPhone = null;
    target.tvCustomerAddress = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvIltChangeRate = null;
    target.tvEffectReviewRate = null;
    target.btnDefenceTarget = null;
    target.btnLayoutImage = null;
  }
}
