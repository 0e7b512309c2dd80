/*
 * Shows the current month's plan for the logged-in customer: one selectable option per target, and
 * under the selected one a row per method with each planned item's status and date. On creation it
 * fills in the title and month, then posts year, month and customer id to the server. The flat
 * array the server returns is grouped by adjustData into jMOptions. addOptions turns each target
 * into a checkbox, and checking one makes loadDataToViews rebuild the plan rows through
 * CmPlanListAdapter. childWidth is set in addOptions and read by the adapter, which only runs
 * after a checkbox exists.
 */
package com.renrinix.activitys;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.adapters.MapAdapter;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.config.Config;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.utils.UtilsDate;
import com.renrinix.views.swipeBackViews.SwipeBackActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CmPlanActivity extends SwipeBackActivity {

	@Bind(R.id.ib_common_go_back_btn)
	ImageButton ib_common_go_back_btn;

	@Bind(R.id.tv_common_title)
	TextView tv_common_title;

	@Bind(R.id.tv_y_m)
	TextView tv_y_m;
	
	@Bind(R.id.fl_data_types)
	FlowLayout fl_data_types;
	
	@Bind(R.id.ll_plans_view)
	LinearLayout ll_plans_view;
	
	@Bind(R.id.rl_month_views)
	RelativeLayout rl_month_views;
	
	/**
	 * Grouped server data: each entry holds targetId, targetName and a "methods" array, and each
	 * method holds methodId, methodName and the raw server rows in "data".
	 */
	JSONArray jMOptions=new JSONArray();
	
	CmPlanListAdapter cmPlanListAdapter;
	
	/**
	 * Request body sent to the server; year and month are filled in initViewsAndEvents, customerId
	 * in LoadDataFromDB.
	 */
	Map<String,String> postParams=new HashMap<>();
	
	/**
	 * Margin in density-independent units; addOptions multiplies it by Config.screenDensity to get
	 * pixels.
	 */
	private static final int MARGINDI=10;
	int childWidth=0;
	/**
	 * Keeps the month area hidden until the user checks an option for the first time.
	 */
	boolean isFirstShow=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife.bind, and bind must run before
		// initViewsAndEvents, which writes to the bound text views.
		setContentView(R.layout.activity_cm_plan);
		ButterKnife.bind(this);
		initViewsAndEvents();
	}

	void initViewsAndEvents() {
		tv_common_title.setText(getResources().getText(R.string.layout_cm_plan));
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so it indexes mMonths directly but gets +1 for the
		// request: in March it is 2, giving mMonths[2] and month "3".
		tv_y_m.setText(UtilsDate.mMonths[c.get(Calendar.MONTH)]+"   "+c.get(Calendar.YEAR));
		postParams.put("year", c.get(Calendar.YEAR)+"");
		postParams.put("month", (c.get(Calendar.MONTH)+1)+"");
		
		// The adapter is given no AdapterView; its rows are added to ll_plans_view by hand in
		// loadDataToViews.
		cmPlanListAdapter=new CmPlanListAdapter(this, null);
		
		LoadDataFromDB();
	}
	
	private void addOptions() {
		int margin=(int) (MARGINDI*Config.screenDensity);
		// Each row holds three boxes with 6 margins of horizontal space between them. With density
		// 2 and width 1080: margin is 20, tempWidth is (1080-120)/3 = 320 and childWidth is 216.
		// The row margins are then 40+0, 20+0 and 20+40, which adds up to 120.
		int tempWidth=(Config.screenWidth-margin*6)/3;
		childWidth=Config.screenWidth/5;
		for (int i = 0; i < jMOptions.size(); i++) {
			CheckBox cb = (CheckBox) View.inflate(this, R.layout.view_option_item, null);
			// The whole target object rides on the tag so the listener can hand it to
			// loadDataToViews.
			cb.setTag(jMOptions.getJSONObject(i));
			String text = jMOptions.getJSONObject(i).getString("targetName");
			cb.setText(text);
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(tempWidth, FlowLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			int l = margin, t=margin, r=margin, b=margin;
			/*
			 * 每行三个选项：首列左边距加倍，末列右边距加倍，其余右边距为0
			 */
			if ((i + 1) % 3 != 0) {
				if (i % 3 == 0) {
					l = margin * 2;
				}
				r = 0;
			} else {
				r = margin * 2;
			}
			/*
			 * 第一行以后的选项上边距为0
			 */
			if (i> 2) {
				t = 0;
			}
			lp.setMargins(l, t, r, b);
			cb.setLayoutParams(lp);
			cb.setOnCheckedChangeListener(checkedChangeListener);
			fl_data_types.addView(cb);
		}
	}
	
	/**
	 * Makes the checkboxes act as one single choice: checking one restyles all of them as
	 * unselected, then styles the one that was checked as selected.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (fl_data_types != null) {
					for (int i = 0; i < fl_data_types.getChildCount(); i++) {
						CheckBox cb = (CheckBox) fl_data_types.getChildAt(i);
						// Unchecking calls this listener again with isChecked false, which the
						// outer if ignores, so it does not loop.
						cb.setChecked(false);
						cb.setTextColor(Color.BLACK);
		                cb.setBackgroundResource(R.drawable.data_collect_types_unselected);
					}
				}else{
					Log.e(TAG,"fl_data_types is null.....");
				}
				buttonView.setTextColor(Color.WHITE);
				buttonView.setBackgroundResource(R.drawable.data_collect_types_selected);
				if(isFirstShow){
					Log.e(TAG,"rl_month_views isFirstShow....");
					rl_month_views.setVisibility(View.VISIBLE);
					isFirstShow=false;
				}
				loadDataToViews(buttonView.getTag());
			}
		}
	};
	
	
	@OnClick({R.id.ib_common_go_back_btn})
	public void onClick(View v){
		// Only the back button is wired to this method, and it closes the activity.
		if(v==ib_common_go_back_btn){
			defaultFinish();
		}
	}
	
	/**
	 * Rebuilds the plan rows for one target object taken from a checkbox tag. It empties both the
	 * container and the adapter, loads the target's "methods", and inflates each row with a null
	 * convertView so every row gets a fresh view.
	 */
	void loadDataToViews(Object o){
		ll_plans_view.removeAllViews();
		cmPlanListAdapter.clear();
		JSONObject item = (JSONObject) o;
		Log.e(TAG,"绑定数据为："+item.toJSONString());
		cmPlanListAdapter.addJsonArray(item.getJSONArray("methods"));
		for (int i = 0; i < cmPlanListAdapter.getCount(); i++) {
			View v=cmPlanListAdapter.getView(i, null, null);
			ll_plans_view.addView(v);
		}
	}
	
	void LoadDataFromDB(){
		RequestResultTask task=new RequestResultTask() {
			
			@Override
			public void onReturn(HttpAsyncTask.HttpResult httpResult) {
				// Hides the loading dialog shown before the request.
				hideLoadingDialog();
			}
			
			@Override
			public void onSuccess(Object data) {
				if(data!=null){
					// The response is parsed as a JSON array of flat plan rows. An empty array
					// builds no options.
					JSONArray ja = JSON.parseArray(data.toString());
					Log.e(TAG, "服务器请求数据为："+ja.toJSONString());
					adjustData(ja);
					if(!jMOptions.isEmpty()){
						addOptions();
					}
				}else{
					showShortToast("暂无任何数据...");
				}
			}
			
			@Override
			public void onBusinessError(int errorCode, String errorMsg, Object data) {
				showShortToast(errorMsg);
			}
			
			@Override
			public void onError(int statusCode, String data) {
				showShortToast(data);
			}
		};
		showLoadingDialog("");
		// Without a customer object no request is sent, and the dialog is hidden at once.
		if (Config.getCustomerObj() != null) {
			postParams.put("customerId", Config.getCustomerObj().get("id") + "");
			Log.e("请求参数：" + TAG, postParams.toString());
			task.setUrl("http://plans.example/task/getCustomerTaskListByYearAndMonth.action").setParams(postParams).start();
		} else {
			Log.e(TAG,"客户ID为空...");
			hideLoadingDialog();
		}
	}
	
	/**
	 * Groups flat rows first by targetId and then by methodId, keeping first-seen order. For
	 * example, the rows (t1,m1), (t1,m2) and (t1,m1) give one target t1 whose m1 holds two rows
	 * and whose m2 holds one. Since jMOptions is only added to, the grouping builds on whatever it
	 * already holds.
	 */
	void adjustData(JSONArray ja){
		for (int i = 0; i < ja.size(); i++) {
			JSONObject item = ja.getJSONObject(i);
			String targetId = item.getString("targetId");
			String methodId = item.getString("methodId");
			JSONObject jsonObject = getArrBooleanFromArr(jMOptions, targetId, "targetId");
			if(jsonObject==null){
				jsonObject = new JSONObject();
				jsonObject.put("targetId", targetId);
				jsonObject.put("targetName", item.getString("targetName"));
				jsonObject.put("methods", new JSONArray());
				jMOptions.add(jsonObject);
			}
			JSONArray jaMethods=jsonObject.getJSONArray("methods");
			JSONObject methodObj = getArrBooleanFromArr(jaMethods, methodId, "methodId");
			if(methodObj==null){
				methodObj=new JSONObject();
				methodObj.put("methodId", methodId);
				methodObj.put("methodName", item.getString("methodName"));
				methodObj.put("data", new JSONArray());
				jaMethods.add(methodObj);
			}
			JSONArray jaDatas=methodObj.getJSONArray("data");
			jaDatas.add(item);
		}
		Log.e(TAG,"jMOptions="+jMOptions.toJSONString());
	}
	
	/**
	 * Linear search that returns the first object whose keyn field equals the given id, or null
	 * when there is none; the empty check just returns early.
	 */
	JSONObject getArrBooleanFromArr(JSONArray ja,String targetId,String keyn){
		if(ja.isEmpty())return null;
		for (int t = 0; t < ja.size(); t++) {
			JSONObject jsonObject = ja.getJSONObject(t);
			if(jsonObject.getString(keyn).equals(targetId)){
				return jsonObject;
			}
		}
		return null;
	}
	
	/**
	 * Row adapter for a target's methods. Each row shows the method name plus a flow of that
	 * method's data items.
	 */
	private class CmPlanListAdapter extends MapAdapter {
	
		public CmPlanListAdapter(Context context, AdapterView<ListAdapter> adapterView) {
			super(context, adapterView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_plan_new_item, null);
				vh = new ViewHolder();
				vh.tv_dc_name=(TextView) convertView.findViewById(R.id.tv_optionname);
				vh.fl_plans=(FlowLayout) convertView.findViewById(R.id.fl_plans);
				convertView.setTag(vh);
			}else{
				vh= (ViewHolder) convertView.getTag();
			}
			JSONObject item = (JSONObject) getItem(position);
			vh.tv_dc_name.setText(item.getString("methodName"));
			/*
			 * 加载子集内容
			 */
			JSONArray mOptionsChild = item.getJSONArray("data");
			// This one LayoutParams object is shared by every child in the row, and its width
			// comes from the childWidth that addOptions computed.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			for (int zz = 0; zz < mOptionsChild.size(); zz++) {
				JSONObject childItem = mOptionsChild.getJSONObject(zz);
				View lln = inflater.inflate(R.layout.item_plan_new_child_item, null);
				/*
				 * 按状态绑定子节点数据
				 */
				vh.iv_plan_child_item=(ImageView) lln.findViewById(R.id.iv_plan_child_item);
				vh.tv_plan_child_date=(TextView) lln.findViewById(R.id.tv_plan_child_date);
				vh.tv_plan_child_status=(TextView) lln.findViewById(R.id.tv_plan_child_status);
				// Status "0", "1" and "2" show planTime with their own icon and label. Status "3"
				// shows finishTime in black, and any other value keeps the inflated defaults.
				if("0".equals(childItem.getString("status"))){
					vh.iv_plan_child_item.setImageResource(R.drawable.icon_unstart);
					vh.tv_plan_child_status.setText(R.string.title_unstart);
					vh.tv_plan_child_date.setText(UtilsDate.getString(childItem.getDate("planTime"), "MM-dd"));
				}
				else if("1".equals(childItem.getString("status"))){
					vh.iv_plan_child_item.setImageResource(R.drawable.icon_oning);
					vh.tv_plan_child_status.setText(R.string.title_starting);
					vh.tv_plan_child_date.setText(UtilsDate.getString(childItem.getDate("planTime"), "MM-dd"));
				}
				else if("2".equals(childItem.getString("status"))){
					vh.iv_plan_child_item.setImageResource(R.drawable.icon_unconfirm);
					vh.tv_plan_child_status.setText(R.string.title_unconfirm);
					vh.tv_plan_child_date.setText(UtilsDate.getString(childItem.getDate("planTime"), "MM-dd"));
				}
				else if("3".equals(childItem.getString("status"))){
					vh.iv_plan_child_item.setImageResource(R.drawable.icon_finshed);
					vh.tv_plan_child_status.setText(R.string.title_finished);
					vh.tv_plan_child_status.setTextColor(Color.BLACK);
					vh.tv_plan_child_date.setText(UtilsDate.getString(childItem.getDate("finishTime"), "MM-dd"));
					vh.tv_plan_child_date.setTextColor(Color.BLACK);
				}
				lln.setLayoutParams(lp);
				vh.fl_plans.addView(lln);
			}
			return convertView;
		}
	
		 /**
		  * Holds the row's views. The three child-item fields are overwritten for each child as it
		  * is bound.
		  */
		 class ViewHolder {
			TextView tv_dc_name,tv_plan_child_status,tv_plan_child_date;
			ImageView iv_plan_child_item;
			FlowLayout fl_plans;
		}
	}
	
}
