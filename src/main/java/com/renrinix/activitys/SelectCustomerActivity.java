/*
 * Lets the user search customers page by page and pick one to return to the calling screen.
 * onCreate binds the views, attaches the pull listeners, then builds the adapter and loads page
 * one. Search clicks and pull-down reload from page one, and pull-up asks for the next page. Each
 * request sends the page, the page size and the current search text, then appends the returned
 * rows to the adapter and ends both pull indicators. Tapping a row puts its JSON into the result
 * and closes the screen.
 */
package com.renrinix.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.adapters.MapAdapter;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.pulltorefresh.PullToRefreshBase;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.UtilsDate;

public class SelectCustomerActivity extends BaseActivity {
	@Bind(R.id.et_query_str)
	EditText etQueryStr;
	@Bind(R.id.btn_search)
	Button btnSearch;
	@Bind(R.id.pullToRefreshListView1)
	PullToRefreshListView pullToRefreshListView;

	private CustomerListAdapter adapter;
	/**
	 * page is the 1-based page last requested, and rows is both the page size sent to the server
	 * and the count that signals more data.
	 */
	private int page = 1;
	private int rows = 10;
	private static final int REFRESH = 1;
	private static final int LOAD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_customer);
		ButterKnife.bind(this);
		initViews();
		initEvents();
		// init runs after ButterKnife.bind because it uses pullToRefreshListView, and it creates
		// the adapter that loadCustomerList clears and fills.
		init();
	}

	private void init() {
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		adapter = new CustomerListAdapter(this, pullToRefreshListView.getRefreshableView());
		loadCustomerList(REFRESH);
	}

	private void loadCustomerList(int mode) {
		// Refresh resets to page 1 and empties the adapter before the request is sent. Load moves
		// page forward first, so after the first load the request asks for page 2.
		if (mode == REFRESH) {
			page = 1;
			adapter.clear();
		} else {
			page++;
		}
		RequestResultTask task = new RequestResultTask() {
			@Override
			public void onReturn(HttpAsyncTask.HttpResult httpResult) {
				// Ends both pull indicators, whichever gesture started the request.
				hideLoadingDialog();
				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}

			@Override
			public void onSuccess(Object data) {
				JSONObject jo = (JSONObject) data;
				JSONArray arr = jo.getJSONArray("rows");
				adapter.addJsonArray(arr);
				// A full page suggests more rows remain. For example, 7 rows returned is under 10,
				// so scroll loading stops.
				pullToRefreshListView.setHasMoreData(arr.size() >= rows);
			}

			@Override
			public void onBusinessError(int errorCode, String errorMsg,
					Object errorData) {
				// A failed load asks for the same page again next time.
				if (mode == LOAD) {
					page--;
				}
				showShortToast(errorMsg);
			}

			@Override
			public void onError(int statusCode, String error) {
				// Only load mode rolls back. A failed refresh keeps page at 1 and leaves the
				// adapter empty.
				if (mode == LOAD) {
					page--;
				}
				showShortToast(R.string.title_tip_err);
			}
		};
		showLoadingDialog("");
		// queryStr is read when the request starts, so a pull-up uses the text in the box now,
		// even if it changed after the last search.
		task.setUrl("http://www.app-server.example/customer/getCustomerList.action")
				.addParams("page", page + "")
				.addParams("rows", rows + "")
				.addParams("queryStr", etQueryStr.getText().toString())
				.start();
	}

	public class CustomerListAdapter extends MapAdapter {
		public class ViewHolder {
			@Bind(R.id.tv_customer_name)
			TextView tvCustomerName;
			@Bind(R.id.tv_customer_number)
			TextView tvCustomerNumber;
			@Bind(R.id.tv_exec_date)
			TextView tvExecDate;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}

		public CustomerListAdapter(Context context, AdapterView<ListAdapter> av) {
			super(context, av);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The holder is kept as the tag, so recycled rows skip the view lookup and reuse
				// the bound fields.
				convertView = inflater.inflate(R.layout.item_customer_list, null);
				ViewHolder vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			final JSONObject item = (JSONObject) getItem(position);
			vh.tvCustomerName.setText(item.getString("name"));
			vh.tvCustomerNumber.setText(item.getString("number"));
			vh.tvExecDate.setText(UtilsDate.getDateStr(item
					.getDate("execDate")));
			// The listener is replaced on every call, so a recycled row returns the customer it
			// now shows, not the one it first displayed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The caller gets the whole row as a JSON string under the extra "customer",
					// with RESULT_OK.
					intent.putExtra("customer", item.toJSONString());
					setResult(RESULT_OK, intent);
					defaultFinish();
				}
			});
			return convertView;
		}
	}

	@OnClick({ R.id.btn_search })
	public void onClick(View v) {
		if (v == btnSearch) {
			loadCustomerList(REFRESH);
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadCustomerList(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadCustomerList(LOAD);
					}
				});
	}
}
