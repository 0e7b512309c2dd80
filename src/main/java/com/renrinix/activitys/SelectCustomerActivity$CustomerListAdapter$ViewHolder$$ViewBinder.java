/*
 * Fills the name, number and date text fields of a customer row holder from the row view passed as
 * source. The lookup uses findRequiredView, so a row layout lacking any of these ids fails here
 * rather than later. unbind nulls the same fields again.
 */
package com.renrinix.activitys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrinix.R;

public class SelectCustomerActivity$CustomerListAdapter$ViewHolder$$ViewBinder<T extends SelectCustomerActivity.CustomerListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted description is used only to name the field when the id can't be found.
        view = finder.findRequiredView(source, R.id.tv_customer_name, "field 'tvCustomerName'");
        target.tvCustomerName = finder.castView(view, R.id.tv_customer_name, "field 'tvCustomerName'");
        view = finder.findRequiredView(source, R.id.tv_customer_number, "field 'tvCustomerNumber'");
        target.tvCustomerNumber = finder.castView(view, R.id.tv_customer_number, "field 'tvCustomerNumber'");
        view = finder.findRequiredView(source, R.id.tv_exec_date, "field 'tvExecDate'");
        target.tvExecDate = finder.castView(view, R.id.tv_exec_date, "field 'tvExecDate'");
    }

    @Override
    public void unbind(T target) {
        target.tvCustomerName = null;
        target.tvCustomerNumber = null;
        target.tvExecDate = null;
    }
}
