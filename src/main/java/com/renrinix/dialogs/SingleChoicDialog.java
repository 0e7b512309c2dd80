/*
 * Builds and shows a standard single-choice AlertDialog straight from its constructor; the class
 * is a helper and not a Dialog itself. Each row is a map: the entry under textKey is the label,
 * and the entry under valueKey is compared as a string with selected to pre-check a row. A tap
 * records that row's value, passes it and the row to onSelect, then closes the dialog. onSelect
 * runs only on a later tap, never during construction.
 */
package com.renrinix.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONArray;
import com.renrinix.utils.DataConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SingleChoicDialog {
	private Context context;
	private String title;
	private List<Map<String, Object>> data;
	private String valueKey;
	private String textKey;
	private String selected;
	
	public SingleChoicDialog(Context context, String title, List<Map<String, Object>> data, String valueKey, String textKey, String selected) {
		this.context = context;
		this.title = title;
		this.data = data;
		this.valueKey = valueKey;
		this.textKey = textKey;
		this.selected = selected;
		createDialog();
	}
	
	/**
	 * fastjson JSONObject implements Map<String,Object>, so each element goes into the list as is;
	 * an empty array gives a dialog with no rows.
	 */
	public SingleChoicDialog(Context context, String title, JSONArray dataArr, String valueKey, String textKey, String selected) {
		this.context = context;
		this.title = title;
		this.valueKey = valueKey;
		this.textKey = textKey;
		this.selected = selected;
		
		this.data = new ArrayList<Map<String,Object>>();
		for(int i=0;i<dataArr.size(); i++) {
			this.data.add(dataArr.getJSONObject(i));
		}
		createDialog();
		
	}
	
	private void createDialog() {
		// -1 tells setSingleChoiceItems to check no row, which is the result when selected is null
		// or matches nothing.
		int selectedItemIndex = -1;
		String[] items = new String[data.size()];
		for(int i=0;i<data.size();i++) {
			Map<String, Object> item = data.get(i);
			String value = DataConvert.toString(item.get(valueKey));
			String text = DataConvert.toString(item.get(textKey));
			items[i] = text;
			// No break, so the last match wins: with values a, b, a and selected "a", row 2 is
			// checked.
			if( selected != null && selected.equals(value) ) {
				selectedItemIndex = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		builder.setSingleChoiceItems(items, selectedItemIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes items, which was built in the same order as data, so it picks the
				// tapped row's map.
				Map<String, Object> item = data.get(which);
				String value = DataConvert.toString(item.get(valueKey));
				selected = value;
				onSelect(selected, item);
				dialog.dismiss();
			}
		}).show();
	}

	protected abstract void onSelect(String selected, Map<String, Object> item);
	

}
