/*
 * Finds the search box, search button and pull-to-refresh list in the given source by resource id,
 * casts each one and stores it in the matching field of the activity. It also routes the button's
 * clicks to the activity's onClick through a debouncing listener. unbind clears the same three
 * fields, leaving the activity with no view references until bind runs again.
 */
package com.renrinix.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinix.R;
import com.renrinix.pulltorefresh.PullToRefreshListView;

public class SelectCustomerActivity$$ViewBinder<T extends SelectCustomerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_query_str, "field 'etQueryStr'");
        target.etQueryStr = finder.castView(view, R.id.et_query_str, "field 'etQueryStr'");
        view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
        target.btnSearch = finder.castView(view, R.id.btn_search, "field 'btnSearch'");
        // The listener is set on the button view found just above, so the View handed to onClick
        // is the same object stored in btnSearch, which is what the activity's identity check
        // relies on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.pullToRefreshListView1, "field 'pullToRefreshListView'");
        target.pullToRefreshListView = finder.castView(view, R.id.pullToRefreshListView1, "field 'pullToRefreshListView'");
    }

    @Override
    public void unbind(T target) {
        target.etQueryStr = null;
        target.btnSearch = null;
        target.pullToRefreshListView = null;
    }
}
