/*
 * Shows a searchable, paged list of plans fetched from a plan service for the current customer,
 * and hands the tapped plan back to the caller as JSON. onCreate binds views, registers the pull
 * listeners, then loads the first page. The search button and pull-down reload from scratch, while
 * pull-up appends the next page. The page counter is shared state that changes only when a request
 * succeeds, and a row tap sets the result and closes the screen.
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
import com.renrinix.config.Config;
import com.renrinix.pulltorefresh.PullToRefreshBase;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.UtilsDate;

public class SelectPlanActivity extends BaseActivity {
	@Bind(R.id.et_query_str)
	EditText etQueryStr;
	@Bind(R.id.btn_search)
	Button btnSearch;
	@Bind(R.id.pullToRefreshListView1)
	PullToRefreshListView pullToRefreshListView;

	/**
	 * Created in init, after the views are bound, because it wraps the pull-to-refresh list's
	 * inner list view.
	 */
	private PlanListAdapter adapter;

	/**
	 * Modes for loadPlanList: REFRESH replaces the list, LOAD appends to it.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD = 2;
	/**
	 * Next page to request: refresh sends 0 and sets this to 1, the next load sends 1 and moves it
	 * to 2, and so on; a failed load leaves it unchanged, so the same page is asked for again.
	 */
	private int page = 0;
	/**
	 * Page size sent to the server and also the threshold for deciding whether more data exists.
	 */
	private int rows = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_plan);
		ButterKnife.bind(this);

		initViews();
		initEvents();
		init();
	}

	private void init() {
		// Lets the list start a pull-up load when scrolled to its end, not only on an explicit
		// pull.
		pullToRefreshListView.setScrollLoadEnabled(true);
		pullToRefreshListView.getRefreshableView().setDivider(null);

		adapter = new PlanListAdapter(this,
				pullToRefreshListView.getRefreshableView());

		loadPlanList(REFRESH);
	}

	/**
	 * mode is REFRESH or LOAD; the list is only changed inside onSuccess, so an error keeps the
	 * rows already shown.
	 */
	private void loadPlanList(final int mode) {
		RequestResultTask task = new RequestResultTask() {

			@Override
			public void onSuccess(Object object) {
				JSONObject json = (JSONObject) object;
				JSONArray jsonArray = json.getJSONArray("rows");

				// Clearing before adding makes a refresh or new search replace the old rows
				// instead of duplicating them.
				if (mode == REFRESH) {
					page = 1;
					adapter.clear();
				} else {
					page++;
				}
				// With rows at 10, a reply of 7 rows turns off further pull-up loading, while
				// exactly 10 leaves it on.
				adapter.addJsonArray(jsonArray);

				// A short page means the server has nothing more to return
				pullToRefreshListView
						.setHasMoreData(jsonArray.size() >= rows);
			}

			// Both pull indicators are ended because either gesture, or neither, may have started
			// this request.
			@Override
			public void onReturn(HttpAsyncTask.HttpResult result) {
				hideLoadingDialog();

				pullToRefreshListView.onPullUpRefreshComplete();
				pullToRefreshListView.onPullDownRefreshComplete();
			}

			// Server-reported errors show the server's message; transport errors below show a
			// generic tip string.
			@Override
			public void onBusinessError(int errorCode, String errorMsg,
					Object object) {
				showShortToast(errorMsg);
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				showShortToast(R.string.title_tip_err);
			}
		};
		showLoadingDialog("");
		// The query text is read at send time, so pulls also filter by whatever is in the search
		// box, and refresh always sends page 0 regardless of the counter.
		task
				.setUrl("http://www.plan-service.example/plan/getPlanList.action")
				.addParams("page", "" + (mode == REFRESH ? 0 : page)).addParams("rows", "" + rows)
				.addParams("queryStr", etQueryStr.getText().toString())
				.addParams("customerId", Config.getCustomerObj().getString("id")).start();
	}

	@OnClick({ R.id.btn_search })
	public void onClick(View view) {
		// Only the search button is registered for this handler, so the check just guards against
		// other callers.
		if (view == btnSearch) {
			loadPlanList(REFRESH);
		}
	}

	/**
	 * Items are JSONObjects supplied through addJsonArray; each row shows a plan's name and
	 * formatted execution date.
	 */
	public class PlanListAdapter extends MapAdapter {

		public PlanListAdapter(Context context, AdapterView<ListAdapter> listView) {
			super(context, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets a holder stored in its tag; recycled rows reuse the holder already
			// there.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plan_list, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Declared final so the click listener below captures the plan for this exact
			// position.
			final JSONObject item = (JSONObject) getItem(position);

			holder.tvPlanName.setText(item.getString("name"));
			// execDate is read as a date and then formatted for display.
			holder.tvExecDate.setText(UtilsDate.getDateStr(item
					.getDate("execDate")));

			// The listener is set on every bind so a recycled row always returns its current plan,
			// not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// The plan goes back as a JSON string under "plan", and the result is set
					// before finishing so the caller receives it.
					intent.putExtra("plan", item.toJSONString());
					setResult(RESULT_OK, intent);
					defaultFinish();
				}
			});

			return convertView;
		}

		public class ViewHolder {
			@Bind(R.id.tv_plan_name)
			TextView tvPlanName;
			@Bind(R.id.tv_exec_date)
			TextView tvExecDate;

			public ViewHolder(View view) {
				ButterKnife.bind(this, view);
			}
		}
	}

	@Override
	protected void initViews() {
	}

	/**
	 * Pull-down reloads from page 0; pull-up requests the next page and appends it.
	 */
	@Override
	protected void initEvents() {
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadPlanList(REFRESH);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadPlanList(LOAD);
					}
				});
	}
}
