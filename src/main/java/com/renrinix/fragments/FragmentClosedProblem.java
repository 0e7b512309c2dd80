/*
 * Shows a paged list of closed problems for the current customer in a pull-to-refresh list, where
 * each row opens a detail screen. onCreateView inflates and binds the layout, then
 * initViewsAndEvents builds the adapter, maps pull-down to a reset-and-reload and pull-up to the
 * next page, and starts an initial refresh. Both gestures go through
 * loadClosedProblemDataFromServer and share the page counter: a refresh resets it to 1 and empties
 * the adapter, and each successful response appends rows and advances it. The customer id is read
 * from Config's customer object on every request, so that object must already exist when a load
 * starts.
 */
package com.renrinix.fragments;

import android.content.Context;
import android.os.Bundle;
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

public class FragmentClosedProblem extends BaseFragment {
    private static final String TAG = "WH,FragmentClosedProblem";

    @Bind(R.id.ppr_closed_problem)
    PullToRefreshListView pullToRefreshListView;

    ClosedProblemListAdapter adapter;

    /**
     * 1-based number of the page the next request asks for. It is reset to 1 on refresh and
     * incremented only after a successful response.
     */
    private int page = 1;
    private final static int REFRESH = 0;
    private final static int LOAD = 1;
    /**
     * Page size sent to the server. A response shorter than this marks the end of the list.
     */
    private int rows = 10;// 设置每页10条记录

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_closed_problem, null);
        // Views are bound before initViewsAndEvents runs, because it dereferences
        // pullToRefreshListView straight away.
        ButterKnife.bind(this, mView);
        super.onCreateView(inflater, container, savedInstanceState);
        initViewsAndEvents();
        return mView;
    }

    void initViewsAndEvents () {

        // The adapter must exist before refreshClosedProblem is called below, since that method
        // does nothing while adapter is null.
        adapter = new ClosedProblemListAdapter(getActivity(), pullToRefreshListView.getRefreshableView());

        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_gray));

        // Lets reaching the bottom of the list trigger onPullUpToRefresh, which loads the next
        // page.
        pullToRefreshListView.setScrollLoadEnabled(true);// 支持加载更多
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadClosedProblemDataFromServer(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // page already points to the next page after a successful load
                loadClosedProblemDataFromServer(LOAD);
            }
        });
        // Starts the first load through the list's own refresh rather than by calling the loader
        // directly.
        refreshClosedProblem();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void init() {

    }

    /**
     * REFRESH resets page to 1 and clears the adapter before requesting. Any other value keeps the
     * current page, which already points one past the last page loaded. clearAsyncTask runs before
     * the new task is registered in mAsyncTasks.
     */
    public void loadClosedProblemDataFromServer(int whichOption) {
        if (whichOption == REFRESH) {
            page = 1;
            adapter.clear();
        }
        clearAsyncTask();
        new RequestResultTask(mAsyncTasks) {

            @Override
            public void onSuccess(Object data) {
                JSONObject object = (JSONObject) data;
                // This local rows shadows the page-size field, so the field is reached below
                // through FragmentClosedProblem.this.rows.
                JSONArray rows = object.getJSONArray("rows");
                adapter.addJsonArray(rows);
                // With a page size of 10, a response of 10 rows keeps loading enabled and 7 rows
                // turns it off. A last page of exactly 10 leaves it on until the following request
                // returns fewer.
                pullToRefreshListView.setHasMoreData(rows.size() >= FragmentClosedProblem.this.rows);
                // The page advances only here, so a failed request leaves page unchanged and the
                // next pull-up asks for the same page again.
                page++;
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                // Both indicators are reset, whichever gesture started the request.
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
            }


            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(R.string.title_tip_err);
            }
        }.setUrl("http://www.server.example/problem/getClosedProblemList.action")
                .addParams("customerId", Config.getCustomerObj().getString("id"))
                .addParams("page", page + "")
                .addParams("rows", rows + "")
                .start();
    }

    public void refreshClosedProblem() {
        // Calls made before initViewsAndEvents has created the adapter are ignored.
        if (adapter != null) {
            pullToRefreshListView.doPullRefreshing(true, 100);
        }
    }

    /**
     * Rows are JSON objects held by MapAdapter. Each row shows its description and, when tapped,
     * opens ProblemDetail with its id.
     */
    private class ClosedProblemListAdapter extends MapAdapter {

        public ClosedProblemListAdapter(Context context, AdapterView<ListAdapter> adapterView) {
            super(context, adapterView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_problem, null);
                viewHolder = new ViewHolder();
                viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final JSONObject item = (JSONObject) getItem(position);
            viewHolder.tvDescription.setText(item.getString("description"));
            // The listener is set on every bind, so a recycled row opens the problem for its
            // current item and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("problemId", item.getString("id"));
                    FragmentClosedProblem.this.startActivity(ProblemDetail.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvDescription;
        }
    }
}
