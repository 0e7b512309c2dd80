/*
 * Shows a list of map-backed rows in a PopupWindow below an anchor view and reports picks through
 * the abstract onMenuClick. The constructor inflates the layout, wires a PopAdapter that reads
 * each row's label under textKey and highlights selectPosition, and makes a tap on lv_hide_views
 * close the menu. The PopupWindow is created lazily by showAsDropDown(View, boolean), so setWidth,
 * setHeight, dismiss and the x/y overload need that call first. A row tap, or click(position) from
 * code, updates the selection and calls onMenuClick.
 */
package com.renrinix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renrinix.R;
import com.renrinix.adapters.MapAdapter;
import com.renrinix.config.Config;
import com.renrinix.utils.DataConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pull-down menu using PopupWindow
 */
@SuppressLint("InflateParams")
public abstract class PopMenu {
	private PopupWindow popupWindow;
	private View mView;
	private ListView listView;
	private Context mContext;
	private LinearLayout lv_hide_views;
	private MapAdapter adapter;
	public PopMenu(Context context,int width,int height) {
		this.mView = LayoutInflater.from(context).inflate(R.layout.layout_pop_menu, null);
		lv_hide_views = (LinearLayout) mView.findViewById(R.id.lv_hide_views);
		lv_hide_views.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		mContext = context;
		listView = (ListView) mView.findViewById(R.id.menu_list);
		adapter = new PopAdapter(context, new ArrayList<Map<String, Object>>(), listView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The menu closes before the callback, and selectPosition changes only after it,
				// so onMenuClick still sees the previous selection here, unlike with click.
				dismiss();
				Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
				onMenuClick(position, DataConvert.toString(item.get(textKey)), item);
				selectPosition = position;
			}
		});
	}
	
	protected abstract void onMenuClick(int position, String text, Map<String, Object> item);
	
	public void click(int position){
		// Out-of-range positions are ignored; otherwise the selection is set before the callback,
		// the reverse of a tap.
		if(position >= 0 && position < adapter.getCount()){
			Map<String, Object> item = (Map<String, Object>) adapter.getItem(position);
			String text = DataConvert.toString(item.get(textKey));
			setSelectPosition(position);
			onMenuClick(position, text, item);
		}
	}
	
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int selectPosition = -1;
	private String idKey = "id";
	/**
	 * The key read from each row map for its label, in getView and in both click paths.
	 */
	private String textKey = "text";

	public void setWidth(int w) {
		popupWindow.setWidth(w);
	}

	public void setHeight(int h) {
		popupWindow.setHeight(h);
	}

	public void setBackground(int resid) {
		listView.setBackgroundResource(resid);
	}

	/**
	 * Replacing the listener drops the built-in one, so row taps no longer dismiss the menu, call
	 * onMenuClick or update the selection.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(List<Map<String, Object>> items) {
		adapter.addData(items);
	}
	
	public void addItems(String[] items) {
		for (String s : items) {
			Map<String, Object> obj = new HashMap<String, Object>();
			// Labels go under the literal key "text", which rows read only while textKey keeps its
			// default.
			obj.put("text", s);
			adapter.addItem(obj);
		}

	}

	public void addJSONArrayItems(JSONArray arr) {
		// Null or empty arrays are skipped.
		if (arr == null || arr.isEmpty())
			return;
		adapter.addJsonArray(arr);
	}

	public void addItem(Map<String, Object> item) {
		adapter.addItem(item);
	}
	
	public void addItem(String s) {
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("text", s);
		adapter.addItem(obj);
	}

	public void clearItem() {
		adapter.clear();
	}
	
	public List<Map<String, Object>> getData(){
		return adapter.getData();
	}

	public void showAsDropDown(View parent, boolean contentFixed) {
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// This is the space from the anchor's bottom edge to the screen bottom; for an anchor at y
		// 200 that is 100 tall on a 1920-pixel screen, 1920 - (200 + 100) = 1620.
		int height = Config.screenHeight-(location[1]+parent.getHeight());

		// The size and contentFixed take effect only on the first call; later calls reuse the same
		// window.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, contentFixed?ViewGroup.LayoutParams.WRAP_CONTENT:height);
			if(contentFixed){
				// With fixed content, the list's margins are cleared and the window wraps the list
				// instead of filling the space below.
				LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) listView.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
			}
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Places the window's top left corner at the anchor's bottom left corner, in screen
		// coordinates.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + parent.getHeight()); // 左下角顶点的位置
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);// 设置了外部点击响应。
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// update applies the focus and outside-touch flags that were set after showing.
		popupWindow.update();
	}

	public void showAsDropDown(View parent, int x, int y) {
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);// 设置了外部点击响应。
		popupWindow.update();
	}

	/**
	 * click and row taps read from the new adapter, while the selection highlight comes from
	 * PopAdapter's getView.
	 */
	public void setAdapter(MapAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	private final class PopAdapter extends MapAdapter {

		public PopAdapter(Context context, List<Map<String, Object>> data, ListView listView) {
			super(context, data, listView);
		}
	
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a holder is made once per inflated row and reused through the
			// tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_menu, null);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.tvMenuTitle = (TextView) convertView.findViewById(R.id.text);
				holder.item_iv_checked = (ImageView) convertView.findViewById(R.id.item_iv_checked);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> item = (Map<String, Object>) getItem(position);
			String text = DataConvert.toString(item.get(textKey));
			holder.tvMenuTitle.setText(text);
			// The selected row gets blue text and a visible check; other rows use INVISIBLE, so
			// the check keeps its space and labels stay aligned.
			if(selectPosition == position){
				holder.tvMenuTitle.setTextColor(0xff0099ff);
				holder.item_iv_checked.setVisibility(View.VISIBLE);
			}else{
				holder.tvMenuTitle.setTextColor(0xff222222);
				holder.item_iv_checked.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		private final class ViewHolder {

			TextView tvMenuTitle;
			ImageView item_iv_checked;
		}
	}

	public void dismiss(){
		popupWindow.dismiss();
	}
	
	public String getIdKey() {
		return idKey;
	}

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}

	public String getTextKey() {
		return textKey;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

}
