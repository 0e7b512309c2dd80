/*
 * Shows the customer's unclosed problems in a pull-to-refresh list that is loaded from the server
 * one page at a time. Pulling down calls loadUnCloseProblemDataFromServer in REFRESH mode, which
 * resets page to 1 and empties the adapter. Pulling up loads the next page, and each successful
 * response appends its rows and advances page. Each row shows a description and a status label,
 * and tapping it opens ProblemDetail for a result. An OK result removes that problem from this
 * list and refreshes the closed-problems fragment found under the "close" tag.
 */
package com.renrinix.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.activitys.ProblemDetail;
import com.renrinix.adapters.MapAdapter;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseFragment;
import com.renrinix.config.Config;
import com.renrinix.pulltorefresh.PullToRefreshBase;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.DataConvert;

import java.util.Map;

public class FragmentUnCloseProblem extends BaseFragment {

    /**
     * Load modes passed to the loader; only REFRESH resets paging and clears the rows.
     */
    private static final int REFRESH = 0;
    private static final int LOAD = 1;

    /**
     * Request code for the detail screen; onActivityResult matches on it.
     */
    private static final int RC_DETAIL_PROBLEM = 1;
    private static final String TAG = "WH,FragmentUnCloseProblem";

    @Bind(R.id.ppr_unclose_problem)
    PullToRefreshListView pullToRefreshListView;

    UnCloseProblemListAdapter adapter;

    /**
     * page is the next page to request, starting at 1; rows is both the requested page size and
     * the threshold used to decide whether more pages exist.
     */
    private int page = 1;
    private int rows = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = View.inflate(getActivity(), R.layout.fragment_unclose_problem, null);

        ButterKnife.bind(this, mView);

        // The base onCreateView runs after binding; its return value is not used, and mView is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        initViewsAndEvents();

        return mView;
    }

    void initViewsAndEvents() {
        // The adapter must exist before the call to refreshUnCloseProblem at the end, because that
        // method does nothing while the adapter is null.
        adapter = new UnCloseProblemListAdapter(getActivity(), pullToRefreshListView.getRefreshableView());

        //设置item之间的分割线
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_gray));

        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadUnCloseProblemDataFromServer(REFRESH);

            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadUnCloseProblemDataFromServer(LOAD);
            }
        });

        // Requests the initial load now that the adapter and refresh listener are in place.
        refreshUnCloseProblem();
    }



    @Override
    protected void init() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    // 加载未关闭投诉
    public void loadUnCloseProblemDataFromServer(int mode) {

        // Example: after two pages have loaded, page is 3; a pull-down sets it back to 1 and
        // clears the rows, so the response replaces the list instead of being appended to it.
        if (mode == REFRESH) {
            page = 1;
            adapter.clear();
        }

        clearAsyncTask();
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {

                JSONObject _data = (JSONObject) data;
                JSONArray arr = _data.getJSONArray("rows");

                // With rows at 10, a reply of 10 items leaves more data enabled, while a reply of
                // 7 marks the end. page advances only on success, so a failed load asks for the
                // same page again.
                adapter.addJsonArray(arr);
                pullToRefreshListView.setHasMoreData(arr.size() >= rows);
                page++;
            }

            @Override
            public void onBusinessError(int statusCode, String errorData, Object businessData) {
                showShortToast(errorData);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(R.string.title_tip_err);
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                // Ends both the pull-down and pull-up indicators, because either gesture may have
                // started this request.
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
            }

        }.setUrl("http://www.problemtrack.example/problem/getUnclosedProblemList.action")
                .addParams("customerId", Config.getCustomerObj().getString("id"))
                .addParams("page", "" + page)
                .addParams("rows", "" + rows).start();
    }

    // 设置刷新数据
    public void refreshUnCloseProblem() {

        // Does nothing until initViewsAndEvents has created the adapter, so the parent can call it
        // before this fragment's view exists.
        if (adapter != null) {
            pullToRefreshListView.doPullRefreshing(true, 100);
        }
    }

    /**
     * List adapter over the loaded JSON rows; each row uses the item_problem layout.
     */
    private class UnCloseProblemListAdapter extends MapAdapter {

        public UnCloseProblemListAdapter(Context context, AdapterView<ListAdapter> adapterView) {
            super(context, adapterView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;
            // Row views are recycled: a new view gets a ViewHolder stored as its tag, and a
            // recycled view reuses that holder, so each view is searched by id only once.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_problem, null);

                vh = new ViewHolder();
                vh.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                vh.tv_item_status = (TextView) convertView.findViewById(R.id.tv_item_status);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // item is final so the click listener can capture this row's id; the listener is
            // replaced on every bind, so a recycled view opens the correct problem.
            final JSONObject item = (JSONObject) getItem(position);
            vh.tvDescription.setText(item.getString("description"));

            //item的点击监听事件
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle b = new Bundle();
                    b.putString("problemId", item.getString("id"));

                    startActivityForResult(ProblemDetail.class, RC_DETAIL_PROBLEM, b);
                }
            });

            String tStatus = item.getString("status");


            // Status "1" shows the changed label in the dark main color and "0" shows the
            // ready-to-change label in orange. Any other or missing status hides the label, which
            // also clears a label left on a recycled view.
            if (tStatus != null && tStatus.equals("1")) {
                vh.tv_item_status.setVisibility(View.VISIBLE);
                vh.tv_item_status.setTextColor(getResources().getColor(R.color.main_color_dark));
                vh.tv_item_status.setText(getResources().getString(R.string.title_changed));
            } else if (tStatus != null && tStatus.equals("0")) {
                vh.tv_item_status.setVisibility(View.VISIBLE);
                vh.tv_item_status.setTextColor(getResources().getColor(R.color.orange));
                vh.tv_item_status.setText(getResources().getString(R.string.title_readyChange));
            } else {
                vh.tv_item_status.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvDescription;
            TextView tv_item_status;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_DETAIL_PROBLEM:

                    // The detail screen returns the id of the problem it handled, and
                    // DataConvert.toLong converts it so the row can be looked up in the adapter.
                    String problemId = data.getStringExtra("problemId");

                    Map<String, Object> item = adapter.getItemById(DataConvert.toLong(problemId));
                    // Removes the row locally instead of reloading, so the pages already loaded
                    // stay in place; if no row matches, nothing is removed.
                    if (item != null) {adapter.removeItem(item);}

                    // The closed list is the sibling child added under "close" by the parent
                    // fragment; it is refreshed only if it has been created.
                    Fragment fragment = getFragmentManager().findFragmentByTag("close");

                    if (fragment != null) { ((FragmentClosedProblem) fragment).refreshClosedProblem(); }

                    break;
            }
        }
    }
}
