/*
 * Shows a list of collected items filtered by a target type and a chain of method, device type and
 * region. On creation the views are bound and a request fetches the customer's content tree, and
 * each top-level entry becomes a checkbox in a three-column flow grid. Checking one fills the
 * method menu, whose choice fills the device menu, whose choice fills the region menu, each step
 * writing its id into postParams. loadDataFromServer sends the accumulated postParams and refills
 * the list adapter, and pull-down refresh repeats it. The pop menus and the collapsible filter
 * strip's height are set up on the first layout that has options, and scrolling slides the strip
 * away and back.
 */
package com.renrinix.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.renrinix.base.BaseFragment;
import com.renrinix.config.Config;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.pulltorefresh.PullToRefreshBase;
import com.renrinix.pulltorefresh.PullToRefreshListView;
import com.renrinix.utils.CherryUtils;
import com.renrinix.views.PopMenu;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;
import java.util.Map;

public class FragmentDataCollectForView extends BaseFragment{
	
	private static final String TAG = "WH,FragmentDC";
	
	@Bind(R.id.ib_common_go_back_btn)
	ImageButton ib_common_go_back_btn;//返回
	@Bind(R.id.tv_common_title)
	TextView tv_common_title;//标题
	@Bind(R.id.ib_common_scan_btn)
	ImageButton ib_common_scan_btn;//扫描二维码
	
	@Bind(R.id.ddl_hide_lv)
	LinearLayout ddl_hide_lv;
	@Bind(R.id.fl_data_types)
	FlowLayout fl_data_types;
	
	/** 过滤弹出列表 */
	@Bind(R.id.fl_hideView)
	FrameLayout fl_hideView;
	/**
	 * The three menus stay null until the first layout pass that contains type options, and every
	 * method that fills or opens them relies on that having happened.
	 */
	private PopMenu pmSort1;
	private PopMenu pmSort2;
	private PopMenu pmSort3;
	@Bind(R.id.v_pop_line)
	View v_pop_line;
	@Bind(R.id.sort1)
	Button ddbWays;//防治方法.
	@Bind(R.id.sort2)
	Button ddbDevices;//防治设备
	@Bind(R.id.sort3)
	Button ddbAreas;//防治区域.
	/**
	 * Distance in pixels that hideScrollInfo shifts the container upward; filled from the measured
	 * height of lv_scrollTo.
	 */
	private int hideScrollHeight = 0;
	
	@Bind(R.id.ll_container)
	LinearLayout ll_container;//总的外层线性布局.
	@Bind(R.id.lv_scrollTo)
	LinearLayout lv_scrollTo;//过滤菜单，隐藏显示的视图
		
	@Bind(R.id.lv_data_collects)
	PullToRefreshListView lv_data_collects;
	
	private DataCollectListAdapter dcAdapter;
	/**
	 * Filter state shared by the whole fragment: customerId, targetId, methodId, deviceTypeId and
	 * regionId are put and removed here as choices change, and every list request sends the whole
	 * map.
	 */
	Map<String,String> postParams = new HashMap<String,String>();
	JSONArray jaOptions = new JSONArray();
	private int firstItemPosition = 0;
	
	private int lastFirstVisibleItem = 0;
	/**
	 * Pixel top of the first visible row at the last scroll event; it is compared with the next
	 * reading while the first visible index stays the same.
	 */
	private int lastFirstVisibleItemTop = -100;
	/**
	 * Guards both animations so each one starts once per direction change rather than on every
	 * scroll callback.
	 */
	private boolean isHide = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView must be inflated and bound before initViewsAndEvents, which reads the bound fields
		// and registers on mView's tree observer.
		mView = View.inflate(getActivity(), R.layout.fragment_data_collect_for_view_layout, null);
		ButterKnife.bind(FragmentDataCollectForView.this, mView);
		initViewsAndEvents();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		
	}
	@Override
	protected void initEvents() {
		
	}
	
	void initViewsAndEvents() {
		tv_common_title.setText(getResources().getText(R.string.defence_target));
		ddl_hide_lv.setVisibility(View.INVISIBLE);
		// The adapter is attached to the inner ListView of the pull-to-refresh wrapper, not to the
		// wrapper.
		dcAdapter = new DataCollectListAdapter(getActivity(), lv_data_collects.getRefreshableView());
		// Measured heights are zero until the type options are laid out, so the sizing waits for
		// the first layout that has them. The listener then removes itself, so the pop menus are
		// created and the heights captured only once.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {

			        @Override
			        public void onGlobalLayout() {
			        	if (fl_data_types.getChildCount() == 0) {
			        		return;
			        	}
			            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            
			            // These layout params are changed below so that the container's height
			            // includes the strip it will slide away.
			            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_container.getLayoutParams();
			            
			            /** 生成防治泊泡 */
			    		createSortPopMenu1();
			    		createSortPopMenu2();
			    		createSortPopMenu3();
			            
			            // Adding the strip height means the container is taller by exactly the
			            // distance hideScrollInfo later moves it up.
			            lp.height = ll_container.getMeasuredHeight()+lv_scrollTo.getMeasuredHeight();
			            // This stays 0 until the options are laid out, so hiding before then moves
			            // the container by 0 px.
			            hideScrollHeight = lv_scrollTo.getMeasuredHeight();
			            Log.e(TAG,"lv_scrollTo.getMeasuredHeight()="+hideScrollHeight+",ll_container.getMeasuredHeight()="+ll_container.getMeasuredHeight());
			        }
			    });
		
		lv_data_collects.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_gray));//设置分割线
		lv_data_collects.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,//当前第一个可见的Item
					int visibleItemCount,//当前界面上可见的Item总数
					int totalItemCount) {//总Item条数
				// With no rows on screen there is no first child to measure, so nothing is
				// compared.
				if (lv_data_collects.getRefreshableView().getChildCount() == 0) {
					//证明不需要显示
				} else {
					
					// Direction comes from the first visible index when it changes, and from the
					// first row's pixel offset otherwise; for example, staying on item 4 while its
					// top goes from -20 to -35 reads as scrolling down and hides the strip.
					if(firstVisibleItem!=lastFirstVisibleItem){
						if(firstVisibleItem>lastFirstVisibleItem){
							//向下滑
							hideScrollInfo();
						}else if (firstVisibleItem<lastFirstVisibleItem) {
							//向上滑
							showScrollInfo();
						}
						lastFirstVisibleItem = firstVisibleItem;
						// The new first row's top is saved so the next same-index event compares
						// against this row rather than the previous one.
						lastFirstVisibleItemTop = lv_data_collects.getRefreshableView().getChildAt(0).getTop();
					}else{
						int p = lv_data_collects.getRefreshableView().getChildAt(0).getTop();
						if (p>lastFirstVisibleItemTop) {
							//向上滑
							showScrollInfo();
						}else if(p<lastFirstVisibleItemTop){
							//向下滑
							hideScrollInfo();
						}
						lastFirstVisibleItemTop = p;
					}
				}
			}
		});
		lv_data_collects.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG,"onPullDownToRefresh.....");
				// Pull-down reuses the same request as a filter change, so it reloads with
				// whatever filters postParams currently holds.
				loadDataFromServer();
			}
		});
		// The type options come from this separate request; the list itself is only requested once
		// a filter choice or a refresh triggers it.
		LoadCommonDataFromServer();
	}

	public boolean isHide() {
		return isHide;
	}

	/**
	 * 显示
	 */
	public  void showScrollInfo() {
		if (isHide) {
			// Translation back to 0 restores the container's laid-out position over 500 ms.
			ViewPropertyAnimator.animate(ll_container).translationY(0).setDuration(500).start();
			isHide = false;
		}
	}

	/**
	 * 隐藏
	 */
	public  void hideScrollInfo() {
		if (!isHide) {
			//获取控件高度
			Log.e(TAG,"条件栏高度="+hideScrollHeight);
			// Moving up by the strip height pushes the filter strip off the top, while the extra
			// height added at layout keeps the list filling the space.
			ViewPropertyAnimator.animate(ll_container).translationY(-hideScrollHeight).setDuration(500).start();
			isHide = true;
		}
	}
	

	@Override
	protected void init() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	void loadDataFromServer() {
		// The list is emptied before the request starts, so it stays empty if the request fails or
		// no customer is set.
		dcAdapter.clear();
		RequestResultTask task = new RequestResultTask() {
			@Override
			public void onSuccess(Object data) {
				if(data != null){
					// The response is turned into text and parsed again as a JSON array before
					// being appended to the adapter.
					JSONArray ja = JSON.parseArray(data.toString());
					Log.e(TAG,"服务器请求数据为："+ja.toJSONString());
					dcAdapter.addJsonArray(ja);
				} else {
					showShortToast("暂无任何数据...");
				}
			}
			@Override
			public void onBusinessError(int errorCode, String errorMsg, Object data) {
				showShortToast(errorMsg);
			}
			
			@Override
			public void onError(int statusCode, String data) {
				showShortToast(R.string.title_tip_err);
			}
			@Override
			public void onReturn(HttpAsyncTask.HttpResult httpResult) {
				// The loading dialog and the pull-down indicator are closed here for a request
				// that has started; the no-customer branch below closes them itself because no
				// request starts.
				hideLoadingDialog();
				lv_data_collects.onPullDownRefreshComplete();
			}
		};
		showLoadingDialog("");
		if (Config.getCustomerObj() != null) {
			// customerId is refreshed on every call, so the latest customer object is used even
			// though the rest of the map persists.
			postParams.put("customerId", "" + Config.getCustomerObj().get("id"));
			Log.e("请求参数："+TAG,postParams.toString());
			task.setUrl("https://www.pestcontrol.example/content/getContentItemList.action")
			.setParams(postParams)
			.start();
		} else {
			Log.e(TAG,"客户ID为空...");
			hideLoadingDialog();
			lv_data_collects.onPullDownRefreshComplete();
		}
	}
	
	private void createSortPopMenu1() {
		pmSort1 = new PopMenu(getActivity(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
			@Override
			protected void onMenuClick(int position, String text,
					Map<String, Object> item) {//点击item,刷新一下
				// Picking a method labels the button with it and then rebuilds the device menu
				// from that method's nested deviceTypes.
				ddbWays.setText(text);
				//获取电子设备类型
				bindDataToPop1((JSONObject) item);
			}
		};
	}
	
	JSONArray jaOptionsSecond = null;
	
	/**
	 * Writes the chosen method id, disables and relabels the device and region buttons, then
	 * either fills the device menu from deviceTypes and picks an entry, or, when there are none,
	 * drops the lower ids and reloads the list directly.
	 */
	void bindDataToPop1(JSONObject itemMethod) {
		postParams.put("methodId", "" + itemMethod.get("id"));
		//获取当前点击后对应的设备类型数据集合
		JSONArray jaDevicesTypes = itemMethod.getJSONArray("deviceTypes");
		ddbDevices.setText(R.string.defence_devices);
		ddbDevices.setEnabled(false);
		ddbDevices.setTextColor(Color.GRAY);
		ddbAreas.setText(R.string.defence_areas);
		ddbAreas.setEnabled(false);
		ddbAreas.setTextColor(Color.GRAY);
		//判断有没有集合
		int mIsIndex = 0;
		Boolean mIsBoolean = false;
		// Any entry that has an mIsBoolean key, whatever its value, marks a preselection, and its
		// mIsIndex becomes the entry clicked; if several carry it, the last one wins, e.g. entries
		// with mIsIndex 1 and then 2 give click(2).
		if (jaDevicesTypes != null && !jaDevicesTypes.isEmpty()) {
			jaOptionsSecond = new JSONArray();
			for (int iii = 0; iii < jaDevicesTypes.size(); iii++) {
				JSONObject itemDeviceType = jaDevicesTypes.getJSONObject(iii);
				//判定mIsBoolean属性值
				if(itemDeviceType.getBoolean("mIsBoolean") != null){
					mIsBoolean = true;
					mIsIndex = itemDeviceType.getInteger("mIsIndex");
				}
				jaOptionsSecond.add(itemDeviceType);
			}
			// Old device entries are removed before the new array is added, so the menu never
			// mixes entries from two methods.
			pmSort2.clearItem();
			ddbDevices.setEnabled(true);
			ddbDevices.setTextColor(Color.BLACK);
			pmSort2.setTextKey("name");
			pmSort2.addJSONArrayItems(jaOptionsSecond);
			if(mIsBoolean){
				Log.e(TAG,"选中了第"+mIsIndex+"个,防治设备");
				pmSort2.click(mIsIndex);
			} else {
				pmSort2.click(0);
			}
		} else {
			Log.e(TAG,"没有任何数据，禁用防治设备按钮");
			// Without device types the previous device and region ids would still be sent, so both
			// are removed before reloading.
			postParams.remove("deviceTypeId");
			postParams.remove("regionId");
			loadDataFromServer();
		}
	}
	
	JSONArray jaOptionsThird = null;
	
	private void createSortPopMenu2() {
		pmSort2 = new PopMenu(getActivity(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
			@Override
			protected void onMenuClick(int position, String text,
					Map<String, Object> item) {//点击item,刷新一下
				ddbDevices.setText(text);
				//获取防治区域
				bindDataToPop2((JSONObject) item);
			}
		};
	}

	/**
	 * Same pattern one level down: stores deviceTypeId, resets the region button, then fills the
	 * region menu from regions and picks an entry, or removes regionId and reloads when there are
	 * no regions.
	 */
	void bindDataToPop2(JSONObject itemDeviceType) {
		postParams.put("deviceTypeId", "" + itemDeviceType.get("id"));
		//获取当前点击后对应的区域数据集合
		JSONArray jaRegions = itemDeviceType.getJSONArray("regions");
		ddbAreas.setText(R.string.defence_areas);
		ddbAreas.setEnabled(false);
		ddbAreas.setTextColor(Color.GRAY);
		//判断有没有集合
		int mIsIndex = 0;
		Boolean mIsBoolean = false;
		if (jaRegions != null && !jaRegions.isEmpty()) {
			jaOptionsThird = new JSONArray();
			for (int iii = 0; iii < jaRegions.size(); iii++) {
				JSONObject itemRegion = jaRegions.getJSONObject(iii);
				//判定mIsBoolean属性值
				if(itemRegion.getBoolean("mIsBoolean") != null){
					mIsBoolean = true;
					mIsIndex = itemRegion.getInteger("mIsIndex");
				}
				jaOptionsThird.add(itemRegion);
			}
			pmSort3.clearItem();
			ddbAreas.setEnabled(true);
			ddbAreas.setTextColor(Color.BLACK);
			pmSort3.setTextKey("name");
			pmSort3.addJSONArrayItems(jaOptionsThird);
			if(mIsBoolean){
				Log.e(TAG,"选中了第"+mIsIndex+"个,防治区域");
				pmSort3.click(mIsIndex);
			} else {
				pmSort3.click(0);
			}
		} else {
			// With no regions for this device type, the list is requested with the method and
			// device filters only.
			postParams.remove("regionId");
			loadDataFromServer();
			Log.e(TAG,"没有任何数据，禁用治区域按钮");
		}
	}

	private void createSortPopMenu3() {
		pmSort3 = new PopMenu(getActivity(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
			@Override
			protected void onMenuClick(int position, String text,
					Map<String, Object> item) {//这里是防治区域
				ddbAreas.setText(text);
				//调用网络执行结果
				postParams.put("regionId", "" + item.get("id"));
				loadDataFromServer();
			}
		};
	}

	/**
	 * Called when a type checkbox is checked, with that checkbox's tag, which addOptions set to
	 * the option's JSON object.
	 */
	void addDatasToPopMenu(Object o) {
		Log.e(TAG,"给popMenu加载数据...");
		JSONObject item = (JSONObject) o;
		Log.e(TAG,"绑定数据为："+item.toJSONString());
		JSONArray jaOptionsFirst = null;
		//初始化数据集合
		dcAdapter.clear();
		//初始化参数。
		postParams.put("targetId", "" + item.get("id"));
		//分别把三个网络对应的泡泡重置
		ddbWays.setText(R.string.defence_ways);
		ddbWays.setEnabled(false);
		ddbWays.setTextColor(Color.GRAY);
		ddbDevices.setText(R.string.defence_devices);
		ddbDevices.setEnabled(false);
		ddbDevices.setTextColor(Color.GRAY);
		ddbAreas.setText(R.string.defence_areas);
		ddbAreas.setEnabled(false);
		ddbAreas.setTextColor(Color.GRAY);
		//获取当前对应数据类型对应的集合。
		JSONArray jaMethods = item.getJSONArray("methods");
		//判断有没有集合
		int mIsIndex = 0;
		Boolean mIsBoolean = false;
		if (jaMethods != null
				&& !jaMethods.isEmpty()) {
			jaOptionsFirst = new JSONArray();
			for (int ii = 0; ii < jaMethods.size(); ii++) {
				JSONObject itemMethod = jaMethods.getJSONObject(ii);
				//判定mIsBoolean属性值
				if(itemMethod.getBoolean("mIsBoolean") != null){
					mIsBoolean = true;
					mIsIndex = itemMethod.getInteger("mIsIndex");
				}
				jaOptionsFirst.add(itemMethod);
			}
		}
		// The method menu is emptied whether or not new methods exist, so a target without methods
		// leaves no stale choices.
		pmSort1.clearItem();
		if (jaOptionsFirst == null
				|| jaOptionsFirst.isEmpty()) {
			Log.e(TAG,"没有任何数据，禁用防治方法按钮");
			// Removing all three lower ids makes later requests filter by targetId alone.
			postParams.remove("methodId");
			postParams.remove("deviceTypeId");
			postParams.remove("regionId");
		} else {
			ddbWays.setEnabled(true);
			ddbWays.setTextColor(Color.BLACK);
			pmSort1.setTextKey("name");
			pmSort1.addJSONArrayItems(jaOptionsFirst);
			if(mIsBoolean){
				Log.e(TAG,"选中了第"+mIsIndex+"个,防治方法");
				pmSort1.click(mIsIndex);
			} else {
				pmSort1.click(0);
			}
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the checked transition acts; the setChecked(false) calls in the loop below fire
			// this listener again with isChecked false, which falls through without work.
			if (isChecked) {
				if(fl_data_types != null){
					for (int i = 0; i < fl_data_types.getChildCount(); i++) {
						// Every child of fl_data_types is a CheckBox added by addOptions, which
						// the cast depends on.
						CheckBox cb = (CheckBox) fl_data_types.getChildAt(i);
						cb.setChecked(false);
						cb.setTextColor(Color.BLACK);
						cb.setBackgroundResource(R.drawable.data_collect_types_unselected);
					}
				}else{
					Log.e(TAG,"fl_data_types is null.....");
				}
				buttonView.setTextColor(Color.WHITE);
				buttonView.setBackgroundResource(R.drawable.data_collect_types_selected);
				//展开隐藏的内容.
				fl_hideView.setVisibility(View.VISIBLE);
				ddl_hide_lv.setVisibility(View.VISIBLE);
				v_pop_line.setVisibility(View.VISIBLE);
				addDatasToPopMenu(buttonView.getTag());
			}
		}
	};
	
	void LoadCommonDataFromServer() {
		RequestResultTask task = new RequestResultTask() {
			@Override
			public void onSuccess(Object data) {
				// Here the data is cast straight to a JSONArray, unlike loadDataFromServer, which
				// parses its text.
				JSONArray arr = (JSONArray) data;
				bandDataToView(arr);
			}
			@Override
			public void onBusinessError(int errorCode, String errorMsg, Object data) {
				
			}

			@Override
			public void onError(int statusCode, String data) {
				
			}

			@Override
			public void onReturn(HttpAsyncTask.HttpResult httpResult) {
				
			}
		};
		if (Config.getCustomerObj() != null) {
			task.setUrl("https://www.pestcontrol.example/content/getCustomerContentTree.action")
			.addParams("customerId", Config.getCustomerObj().getString("id"))
			.start();
		} else {
			Log.e(TAG, "客户ID为空...");
		}
	}
	
	void bandDataToView(JSONArray arr) {
		// On an empty result the grid is cleared and jaOptions keeps its previous array.
		if (arr == null || arr.isEmpty()) {
			fl_data_types.removeAllViews();
			Log.e(TAG, "返回数据为空....");
			return;
		}
		Log.e(TAG, arr.toJSONString());
		jaOptions = arr;
		addOptions();
	}
	
	/**
	 * Rebuilds the grid of type checkboxes from jaOptions, three per row, with widths and margins
	 * chosen so each row spans the screen width.
	 */
	private void addOptions() {
		//先清除所有数据
		fl_data_types.removeAllViews();
		Log.e(TAG, "先清除所有数据，再重新加载类型数据");
		//初始化参数
		final int MARGINDI = 10;
		// margin is 10 dp in pixels and tempWidth splits what remains after six margins across
		// three cells; for width 1080 px at density 2, margin is 20 and tempWidth is (1080 - 120)
		// / 3 = 320.
		int margin = (int) (MARGINDI*Config.screenDensity);
		int tempWidth = (Config.screenWidth-margin*6)/3;
    	Log.e(TAG, "tempWidth="+tempWidth+",Config.screenDensity="+Config.screenDensity);
		for (int i = 0; i < jaOptions.size(); i++) {
			CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.view_option_item, null);
			JSONObject item = jaOptions.getJSONObject(i);
			// The option's JSON object travels as the tag so the checked listener can pass it to
			// addDatasToPopMenu.
			cb.setTag(item);
			String text = item.getString("name");
			cb.setText(text);
			//设置布局属性.
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(tempWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			int l = margin;
			int t = margin;
			int r = margin;
			int b = margin;
			// Column 0 gets left 2m and right 0, column 1 left m and right 0, column 2 left m and
			// right 2m, so a row's margins sum to the 6m subtracted above.
			if((i+1)%3 != 0){
				if(i%3==0){
					l=l*2;
				}
				r=0;
			}else{
				r = r*2;
			}
			// Only the first row gets a top margin; later rows rely on the bottom margin of the
			// row above, leaving one margin between rows.
			if(i>2){
				t=0;
			}
			lp.setMargins(l, t, r, b);
			cb.setLayoutParams(lp);
			cb.setOnCheckedChangeListener(checkedChangeListener);
			fl_data_types.addView(cb);
		}
	}
	
	/**
	 * Butterknife提供OnClick注解方式，这避免了手动使用findViewById()和setOnClickListener()方法给多个view设置listener，使用方法简单明了，
	 * 如需为一个view添加一个OnClick事件,如下:
	 */
	@OnClick({ R.id.sort1,R.id.sort2,R.id.sort3,R.id.ib_common_go_back_btn })
	public void onClick(View v) {
		// Buttons are told apart by identity, and each menu opens as a drop-down anchored to the
		// v_pop_line divider.
		if (v == ddbWays) {
			//防治方法
			pmSort1.showAsDropDown(v_pop_line, false);
		} else if (v == ddbDevices) {
			//防治设备
			pmSort2.showAsDropDown(v_pop_line, false);
		} else if (v == ddbAreas) {
			//防治区域
			pmSort3.showAsDropDown(v_pop_line, false);
		//点击返回
		}else if(v == ib_common_go_back_btn){
			// The back button closes the whole hosting activity, not only this fragment.
			getActivity().finish();
		} else {
			//不需要响应的事件
		}
	}
	
	private class DataCollectListAdapter extends MapAdapter {
		public DataCollectListAdapter(Context context,
				AdapterView<ListAdapter> adapterView) {
			super(context, adapterView);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// only when no old row is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_data_collect_lv, null);
				vh = new ViewHolder();
				vh.tv_dc_name = (TextView) convertView.findViewById(R.id.tv_dc_name);
				vh.btn_collect = (Button) convertView.findViewById(R.id.btn_collect);
				vh.btn_collected = (Button) convertView.findViewById(R.id.btn_collected);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			JSONObject item = (JSONObject) getItem(position);
			String tempName = item.getString("deviceNumber");
			// deviceNumber is shown after CherryUtils.subStringDeviceNumber when present; an empty
			// or missing value falls back to methodName.
			if (!TextUtils.isEmpty(tempName)) {
				//如果deviceNumber不为空，就截取
				tempName = CherryUtils.subStringDeviceNumber(tempName);
				vh.tv_dc_name.setText(tempName);
			} else {
				//如果deviceNumber为空，就用名称
				vh.tv_dc_name.setText(item.getString("methodName"));
			}
			return convertView;
		}
		class ViewHolder {
			TextView tv_dc_name;
			Button btn_collect;
			Button btn_collected;
		}
	}
}
