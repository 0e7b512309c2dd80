/*
 * Binds FragmentIndexs' view fields to views found by id in the given source. For the four
 * clickable layouts it also installs a listener that forwards the click to the fragment's onClick.
 * Every lookup is required, and the description string passed with it names the field, plus the
 * method for the clickable ones, for ButterKnife's error message. unbind nulls each field that
 * bind set but leaves the click listeners installed on the views.
 */
package com.renrinix.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;

public class FragmentIndexs$$ViewBinder<T extends FragmentIndexs> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. For a clickable layout, its listener is attached
    // before the next lookup reassigns the local.
    View view;
    view = finder.findRequiredView(source, R.id.tv_customer_name, "field 'tvCustomerName'");
    target.tvCustomerName = finder.castView(view, R.id.tv_customer_name, "field 'tvCustomerName'");
    view = finder.findRequiredView(source, R.id.tv_connector, "field 'tv_connector'");
    target.tv_connector = finder.castView(view, R.id.tv_connector, "field 'tv_connector'");
    view = finder.findRequiredView(source, R.id.tv_connect_tel, "field 'tv_connect_tel'");
    target.tv_connect_tel = finder.castView(view, R.id.tv_connect_tel, "field 'tv_connect_tel'");
    view = finder.findRequiredView(source, R.id.tv_customer_number, "field 'tv_customer_number'");
    target.tv_customer_number = finder.castView(view, R.id.tv_customer_number, "field 'tv_customer_number'");
    view = finder.findRequiredView(source, R.id.tv_contract_number, "field 'tv_contract_number'");
    target.tv_contract_number = finder.castView(view, R.id.tv_contract_number, "field 'tv_contract_number'");
    view = finder.findRequiredView(source, R.id.tv_customer_address, "field 'tv_customer_address'");
    target.tv_customer_address = finder.castView(view, R.id.tv_customer_address, "field 'tv_customer_address'");
    view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tv_start_time'");
    target.tv_start_time = finder.castView(view, R.id.tv_start_time, "field 'tv_start_time'");
    view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tv_end_time'");
    target.tv_end_time = finder.castView(view, R.id.tv_end_time, "field 'tv_end_time'");
    view = finder.findRequiredView(source, R.id.tv_ilt_change_rate, "field 'tv_ilt_change_rate'");
    target.tv_ilt_change_rate = finder.castView(view, R.id.tv_ilt_change_rate, "field 'tv_ilt_change_rate'");
    view = finder.findRequiredView(source, R.id.tv_effect_review_rate, "field 'tv_effect_review_rate'");
    target.tv_effect_review_rate = finder.castView(view, R.id.tv_effect_review_rate, "field 'tv_effect_review_rate'");
    view = finder.findRequiredView(source, R.id.ll_customer_info, "field 'll_customer_info'");
    target.ll_customer_info = finder.castView(view, R.id.ll_customer_info, "field 'll_customer_info'");
    // This layout is both stored in a field and wired to onClick, so its description names both. A
    // missing id reports the field and the method together.
    view = finder.findRequiredView(source, R.id.ll_select_customer, "field 'llSelectCustomer' and method 'onClick'");
    target.llSelectCustomer = finder.castView(view, R.id.ll_select_customer, "field 'llSelectCustomer'");
    // DebouncingOnClickListener routes clicks through doClick and ignores a click that comes too
    // soon after a previous one.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // p0 is the clicked view. The fragment's onClick compares it with its own layout fields
          // to pick an action, so those fields have to be assigned before any click arrives.
          target.onClick(p0);
        }
      });
    // The protection-target layout is stored and forwarded to onClick in the same way as the
    // select-customer layout.
    view = finder.findRequiredView(source, R.id.ll_defence_target, "field 'll_defence_target' and method 'onClick'");
    target.ll_defence_target = finder.castView(view, R.id.ll_defence_target, "field 'll_defence_target'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The layout-image entry is stored and sends its clicks to the same onClick.
    view = finder.findRequiredView(source, R.id.ll_layout_image, "field 'll_layout_image' and method 'onClick'");
    target.ll_layout_image = finder.castView(view, R.id.ll_layout_image, "field 'll_layout_image'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The plan entry follows the same pattern and is the last clickable view bound here.
    view = finder.findRequiredView(source, R.id.ll_layout_cm_plan, "field 'll_layout_cm_plan' and method 'onClick'");
    target.ll_layout_cm_plan = finder.castView(view, R.id.ll_layout_cm_plan, "field 'll_layout_cm_plan'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The back button and title are bound without listeners. The fragment only hides the button
    // and sets the title text.
    view = finder.findRequiredView(source, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    target.ib_common_go_back_btn = finder.castView(view, R.id.ib_common_go_back_btn, "field 'ib_common_go_back_btn'");
    view = finder.findRequiredView(source, R.id.tv_common_title, "field 'tv_common_title'");
    target.tv_common_title = finder.castView(view, R.id.tv_common_title, "field 'tv_common_title'");
  }

  /**
   * Clears each field set in bind, in the same order. Listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.tvCustomerName = null;
    target.tv_connector = null;
    target.tv_connect_tel = null;
    target.tv_customer_number = null;
    target.tv_contract_number = null;
    target.tv_customer_address = null;
    target.tv_start_time = null;
    target.tv_end_time = null;
    target.tv_ilt_change_rate = null;
    target.tv_effect_review_rate = null;
    target.ll_customer_info = null;
    target.llSelectCustomer = null;
    target.ll_defence_target = null;
    target.ll_layout_image = null;
    target.ll_layout_cm_plan = null;
    target.ib_common_go_back_btn = null;
    target.tv_common_title = null;
  }
}
