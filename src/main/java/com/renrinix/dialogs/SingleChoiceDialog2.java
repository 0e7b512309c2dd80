/*
 * Full-screen-themed dialog listing JSONObject options by their "text" key, with OK and Cancel
 * buttons. The constructor binds the views, feeds the options to the adapter, widens the window
 * and shows itself. The adapter marks the option whose "value" equals mSelected's. OK passes
 * mSelected's "text" and the object itself to the subclass's onSelect; both buttons close the
 * dialog.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.adapters.MapAdapter;

public abstract class SingleChoiceDialog2 extends Dialog implements View.OnClickListener{
	private Context mContext;
	private Button btnOk, btnCancel;
	TextView tv_hitStr;
	ListView lv_options_dialog;
	/**
	 * Stored only when a non-empty hint was given; otherwise it stays null.
	 */
	String mHitStr = null;
	/**
	 * The option to report on OK and to highlight; rows are matched by their "value" string, not
	 * by reference.
	 */
	JSONObject mSelected = null;
	JSONArray mOptions;
	SingleChoiceListAdapter singleChoiceListAdapter;
	static final String TAG = "wh,dialog2";
	
	/**
	 * Suppresses the warning for the FILL_PARENT constant used below.
	 */
	@SuppressWarnings("deprecation")
	public SingleChoiceDialog2(Context context, String hitStr, JSONArray ja, JSONObject selected) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_single_choice_options);
		setCancelable(true);
		mContext = context;
		mOptions = ja;
		mSelected = selected;
		
		// Must follow setContentView so findViewById resolves, and must precede the setText on
		// tv_hitStr.
		initEventsAndViews();
		// A null or empty hint leaves the title text from the layout.
		if(hitStr != null && !hitStr.isEmpty()){
			mHitStr = hitStr;
			tv_hitStr.setText(hitStr);
		}
		
		singleChoiceListAdapter = new SingleChoiceListAdapter(context, lv_options_dialog);
		singleChoiceListAdapter.addJsonArray(mOptions);
		
		setCanceledOnTouchOutside(true);
		Window win = getWindow();
		// setPadding takes pixels, so the window spans the screen width less 40 px on each side.
		win.getDecorView().setPadding(PADI, 0, PADI, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		// The dialog is shown before a subclass constructor body runs.
		show();
	}
	
    private void initEventsAndViews() {
        btnOk = (Button) findViewById(R.id.btnok_dialog);
        btnCancel = (Button) findViewById(R.id.btnCancel_dialog);
        tv_hitStr = (TextView)findViewById(R.id.tv_title_dialog);
        lv_options_dialog = (ListView)findViewById(R.id.lv_options_dialog);
        btnCancel.setOnClickListener(SingleChoiceDialog2.this);
        btnOk.setOnClickListener(SingleChoiceDialog2.this);
    }


	@Override
	public void onClick(View v) {
		if(v== btnOk){
			
			// With nothing selected, OK just closes the dialog without calling onSelect.
			if(mSelected != null){
				onSelect(mSelected.getString("text"), mSelected);
			}
		}
		dismiss();
	}
	private static final int PADI = 40;
	protected abstract void onSelect(String selectedStr, JSONObject selected);
	
	  private class SingleChoiceListAdapter extends MapAdapter {
	    	/**
	    	 * Holds a recycled row's two child views, stored as its tag, so binding skips
	    	 * findViewById.
	    	 */
	    	class ViewHolder{
	    		TextView tv_name;
	    		ImageView item_iv_checked;
	    	}
	    	
	        public SingleChoiceListAdapter(Context context, AdapterView<ListAdapter> adapterView) {
	            super(context, adapterView);
	        }
	      
	        
	  

		       @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            final ViewHolder holder;

	            if (convertView == null) {
	            	convertView = inflater.inflate(R.layout.item_single_choice_dialog2, null);
	                
	            	holder = new ViewHolder();
	            	holder.tv_name = (TextView)convertView.findViewById(R.id.item_tv_text_dialog);
	            	holder.item_iv_checked = (ImageView)convertView.findViewById(R.id.item_iv_checked);
	            	convertView.setTag(holder);
	              
	            }
	            else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            // Rows are read from mOptions by position, so the adapter's row order must match
	            // mOptions.
	            JSONObject item = mOptions.getJSONObject(position);
				// Logs every row binding at error level under TAG.
				Log.e(TAG,item.toJSONString());
				holder.tv_name.setText(item.getString("text"));
				// Both branches set the text colour and the check mark, because a recycled
				// convertView keeps the previous row's state.
				if (mSelected != null && mSelected.getString("value").equals(item.getString("value"))){
					Log.e(TAG, "选中该项..mSelected="+mSelected.getString("value")+",item="+item.getString("value")+",position="+position);
					holder.tv_name.setTextColor(Color.parseColor("#0099ff"));
	              	holder.item_iv_checked.setVisibility(View.VISIBLE);
				}else{
					holder.tv_name.setTextColor(Color.parseColor("#222222"));
					holder.item_iv_checked.setVisibility(View.INVISIBLE);
				}

	            return convertView;
	        }

	    }

}
