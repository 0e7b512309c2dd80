/*
 * Shows the current plan's treatment targets as a three-column grid of radio buttons and, below
 * it, the methods for the checked target. The plan comes from shared Config state. onCreate loads
 * the targets, and showTargets clicks the first one. That button's checked change calls
 * loadMethodList, whose result showMethods renders and pre-selects. The buttons sit in plain
 * containers rather than a RadioGroup, so the click handlers keep a single choice by unchecking
 * siblings.
 */
package com.renrinix.activitys;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.config.Config;
import com.renrinix.flowlayout.FlowLayout;
import com.renrinix.utils.DataConvert;

/**
 * 计划防治靶标页面
 */
public class PlanDefenceTargetActivity extends BaseActivity {

	
    @Bind(R.id.fl_target_container)
    FlowLayout flTargetContainer;

    @Bind(R.id.ll_method_container)
    LinearLayout llMethodContainer;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both requests below read the plan id, so the screen cannot work without a selected plan;
        // finishing here also skips ButterKnife binding, leaving the fields null.
        if(Config.getPlanObj() == null){
        	defaultFinish();
        	return;
        }
        
        setContentView(R.layout.activity_plan_defence_target);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
    }

    
    private void init(){
    	loadTargetList();
    }
 
    /**
     * 根据计划加载靶标列表
     */
    private void loadTargetList() {
        // Errors from this request are not handled, so on failure the target grid stays empty.
        RequestResultTask task = new RequestResultTask() {

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                JSONArray arr = (JSONArray) data;
                showTargets(arr);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
            }

            @Override
            public void onError(int statusCode, String data) {
            }
        };

        showLoadingDialog();
        task.setUrl("http://www.app.example/target/getTargetListByPlanId.action")
            .addParams("planId", Config.getPlanObj().getString("id"))
            .start();
    }
    
    /**
     * 显示靶标
     */
    private void showTargets(JSONArray targets){
        if (targets != null) {
        	// Three columns, each with a 5dp margin on both sides: at density 2.0 the margin is
        	// 10px, and a 1080px-wide container gives (1080 - 60) / 3 = 340px per button.
        	int flMarginPX = (int) (5.0F * mDensity);
        	int flWidth = (flTargetContainer.getMeasuredWidth() - flMarginPX*6) / 3;
        	int flHeigth = (int) (42.0F * mDensity);
        	
            for (int i = 0; i < targets.size(); i++) {
                final JSONObject target = targets.getJSONObject(i);
                
                RadioButton btn = new RadioButton(this);
                FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(flWidth, flHeigth);
                param.setMargins(flMarginPX, flMarginPX, flMarginPX, 0);
                btn.setLayoutParams(param);
                btn.setText(target.getString("name"));
                btn.setTextColor(getResources().getColorStateList(R.color.text_color_target_radio_button));
                btn.setBackgroundResource(R.drawable.bg_target_radio_button);
                // A transparent button drawable hides the radio circle, so the background resource
                // alone shows the checked state.
                btn.setButtonDrawable(R.color.transparent);
                btn.setGravity(Gravity.CENTER);
                flTargetContainer.addView(btn);
                btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                    	clickTargetButton(v);
                    }
                });
                
                // Only the change to checked loads methods; when clickTargetButton unchecks the
                // previous target, that change is ignored.
                btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							loadMethodList(target.getLong("id"));
						}
					}});
             
                // performClick on a RadioButton first toggles it to checked, which fires the
                // listener above and loads the first target's methods, then runs the click
                // listener that clears the others.
                if(i == 0){
                	btn.performClick();
                }
            }
        }
    }
    
    
    /**
     * Keeps a single choice by hand: unchecks every target button except the clicked one, compared
     * by identity. The cast assumes the container holds only RadioButtons.
     */
    private void clickTargetButton(View target){
    	for(int i=0; i<flTargetContainer.getChildCount(); i++){
    		RadioButton btn = (RadioButton)flTargetContainer.getChildAt(i);
    		if(btn != target){
    			btn.setChecked(false);
    		}
    	}
    }
    
    /**
     * 根据靶标加载防治方法列表
     * @param targetId
     */
    private void loadMethodList(Long targetId){
        // Unlike the target request, an HTTP error here clears the shown methods and shows a
        // toast, so the previous target's methods do not stay on screen.
        RequestResultTask task = new RequestResultTask() {
        	
        	@Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
        		hideLoadingDialog();
        	}

            @Override
            public void onSuccess(Object data) {
                JSONArray arr = (JSONArray) data;
                showMethods(arr);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
            }

            @Override
            public void onError(int statusCode, String data) {
                llMethodContainer.removeAllViews();
                showShortToast(R.string.title_tip_err);
            }
        };

        // Each newly checked target starts its own request; the dialog opened here closes in
        // onReturn.
        showLoadingDialog();
        task.setUrl("http://www.app.example/method/getMethodListByPlanIdAndTargetId.action")
            .addParams("planId", Config.getPlanObj().getString("id"))
            .addParams("targetId", DataConvert.toString(targetId))
            .start();
    }
    
    
    /**
     * 显示防治方法
     * @param array
     */
    private void showMethods(JSONArray array){
        if (array != null) {
        	// Clearing first means the list shows only the latest response; a null array leaves
        	// the previous methods in place.
        	llMethodContainer.removeAllViews();
        	// 10dp in pixels, with twice that used horizontally: at density 2.0 the padding is
        	// 20px top and bottom and 40px left and right.
        	int marginPx = (int) (10.0F * mDensity);
        	
            for (int i = 0; i < array.size(); i++) {
                final JSONObject obj = array.getJSONObject(i);
                
                RadioButton btn = new RadioButton(this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER;
                btn.setLayoutParams(param);
                btn.setText(obj.getString("name"));
                btn.setTextColor(getResources().getColorStateList(R.color.text_color_method_radio_button));
                btn.setBackgroundResource(R.drawable.bg_method_radio_button);
                btn.setButtonDrawable(R.color.transparent);
                btn.setGravity(Gravity.CENTER);
                btn.setPadding(marginPx * 2, marginPx, marginPx * 2, marginPx);
                
                llMethodContainer.addView(btn);
                btn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                    	clickMethodButton(v);
                    }
                });
             
                // Pre-selects the first method. No checked listener exists here, so this only sets
                // the visual state and unchecks the rest.
                if(i == 0){
                	btn.performClick();
                }
            }
        }
    }
    
    
    /**
     * Same identity-based unchecking as clickTargetButton, applied to the method list.
     */
    private void clickMethodButton(View target){
    	for(int i=0; i<llMethodContainer.getChildCount(); i++){
    		RadioButton btn = (RadioButton)llMethodContainer.getChildAt(i);
    		if(btn != target){
    			btn.setChecked(false);
    		}
    	}
    }
    
	
}
