/*
 * Adapts a list of string-keyed maps for an Android list view, so each row is one map and a
 * subclass supplies the row views. Row ids come from the field named by idKey, converted with
 * DataConvert.toLong. The add, remove, clear and replace methods change the shared list in place
 * and then call notifyDataSetChanged so an attached view redraws. fastjson JSONObject implements
 * Map<String,Object>, so JSON rows go into the same list as plain maps.
 */
package com.renrinix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.utils.DataConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MapAdapter extends BaseAdapter {

	/**
	 * The live row list; getData hands out this same reference, so changes made through it need a
	 * manual notifyDataSetChanged.
	 */
	protected List<Map<String,Object>> data;
	protected Context context;
	protected LayoutInflater inflater;
	private String idKey = "id";

	public MapAdapter(Context context, List<Map<String,Object>> listData) {
		this.data = listData;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public MapAdapter(Context context, List<Map<String,Object>> listData, AdapterView<ListAdapter> view) {
		this(context, listData);
		// The adapter is attached only after the delegated constructor has set the data, context
		// and inflater, so the view never sees a half-built adapter.
		if(view != null){
			view.setAdapter(this);
		}
	}

	public MapAdapter(Context context) {
		this(context, new ArrayList<Map<String,Object>>());
	}

	public MapAdapter(Context context, AdapterView<ListAdapter> view) {
		this(context, new ArrayList<Map<String,Object>>(), view);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		Object result = null;
		if(position >= 0 && position < data.size()){
			result = data.get(position);
		}
		return result;
	}

	/**
	 * Returns -1 when the position is out of range or when converting the id field throws, so a
	 * missing or non-numeric id yields -1.
	 */
	@Override
	public long getItemId(int position) {
		long result = -1;
		try{
			if(position >= 0 && position < data.size()){
				result = DataConvert.toLong(data.get(position).get(idKey));
			}
		}catch(Exception e){
		}
		return result;
	}

	public List<Map<String,Object>> getData() {
		return data;
	}

	public String getIdKey() {
		return idKey;
	}

	public void setIdKey(String idKey) {
		this.idKey = idKey;
	}

	public Object getItemFieldValue(int position, String key) {
		Map<String, Object> map = (Map<String,Object>) this.getItem(position);
		if(map != null){
			return map.get(key);
		}
		return null;
	}

	/**
	 * Empty or null input is ignored without a refresh; otherwise the rows are appended in order
	 * and the view is notified once.
	 */
	public void addData(List<Map<String,Object>> listData) {
		if(listData != null && !listData.isEmpty()){
			this.data.addAll(listData);
			this.notifyDataSetChanged();
		}
	}

	public void addData(int location, List<Map<String,Object>> listData) {
		if(listData != null && !listData.isEmpty()){
			this.data.addAll(location, listData);
			this.notifyDataSetChanged();
		}
	}

	public void addJsonData(List<JSONObject> listData) {
		if(listData != null && !listData.isEmpty()){
			this.data.addAll(listData);
			this.notifyDataSetChanged();
		}
	}

	public void addJsonData(int location, List<JSONObject> listData) {
		if(listData != null && !listData.isEmpty()){
			this.data.addAll(location, listData);
			this.notifyDataSetChanged();
		}
	}

	public void addJsonArray(JSONArray array) {
		if(array != null && !array.isEmpty()){
			JSONObject obj = null;
			for(int i = 0; i < array.size(); i++){
				obj = array.getJSONObject(i);
				this.data.add(obj);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Each element goes to location + i, which keeps the array's order: with location 2 and three
	 * elements, they land at indices 2, 3 and 4.
	 */
	public void addJsonArray(int location, JSONArray array) {
		if(array != null && !array.isEmpty()){
			JSONObject obj = null;
			for(int i = 0; i < array.size(); i++){
				obj = array.getJSONObject(i);
				this.data.add(location + i, obj);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Empty and null maps are skipped, so a row with no fields cannot be added this way.
	 */
	public void addItem(Map<String, Object> map) {
		if(map != null && !map.isEmpty()){
			this.data.add(map);
			this.notifyDataSetChanged();
		}
	}

	public void addItem(int location, Map<String, Object> map) {
		if(map != null && !map.isEmpty()){
			this.data.add(location, map);
			this.notifyDataSetChanged();
		}
	}

	public void removeItem(int position) {
		this.data.remove(position);
		this.notifyDataSetChanged();
	}

	public void removeItem(Map<String, Object> map) {
		this.data.remove(map);
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.data.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Every row whose id converts to the same long as the new map's id is replaced, not just the
	 * first, and the view is notified even when nothing matched.
	 */
	public void replaceItem(Map<String, Object> map) {
		long originId = DataConvert.toLong(map.get(idKey));
		long currentId;
		Map<String, Object> current = null;
		for(int i = 0; i < data.size(); i++){
			current = data.get(i);
			currentId = DataConvert.toLong(current.get(idKey));
			if(originId == currentId){
				data.set(i, map);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Scans from the top and returns the first row whose converted id equals the given id, or null
	 * when none matches or the id is null.
	 */
	public Map<String, Object> getItemById(Long id) {
		Map<String, Object> result = null;
		if(id != null){
			Map<String, Object> current = null;
			Long currentId;
			for(int i = 0; i < data.size(); i++){
				current = data.get(i);
				currentId = DataConvert.toLong(current.get(idKey));
				if(id.equals(currentId)){
					result = current;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same scan as getItemById, but yields the row index, with -1 meaning not found or a null id.
	 */
	public int getItemPositionById(Long id) {
		int result = -1;
		if(id != null){
			Map<String, Object> current = null;
			Long currentId;
			for(int i = 0; i < data.size(); i++){
				current = data.get(i);
				currentId = DataConvert.toLong(current.get(idKey));
				if(id.equals(currentId)){
					result = i;
					break;
				}
			}
		}
		return result;
	}

}
