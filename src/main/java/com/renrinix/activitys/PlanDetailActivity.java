/*
 * Shows one plan's details: customer fields read from shared Config, and plan dates and rates
 * fetched from the server by plan id. onCreate closes the screen if no plan is selected; otherwise
 * it binds views and starts the request, and on success both sections are filled. One button opens
 * the target-and-method screen for the same plan. The other opens an image viewer on the plan's
 * layout image.
 */
package com.renrinix.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Category;
import com.renrinix.config.Config;
import com.renrinix.config.ImageFunction;
import com.renrinix.utils.UrlUtils;
import com.renrinix.utils.UtilsDate;

import java.util.ArrayList;

/**
 * 计划详情页面
 */
public class PlanDetailActivity extends BaseActivity {

	
	
    @Bind(R.id.tv_customer_name)
    TextView tvCustomerName;

    @Bind(R.id.tv_customer_number)
    TextView tvCustomerNumber;

    @Bind(R.id.tv_contract_number)
    TextView tvContractNumber;

    @Bind(R.id.tv_contact)
    TextView tvContact;

    @Bind(R.id.tv_contact_phone)
    TextView tvContactPhone;

    @Bind(R.id.tv_customer_address)
    TextView tvCustomerAddress;

    @Bind(R.id.tv_start_time)
    TextView tvStartTime;

    @Bind(R.id.tv_end_time)
    TextView tvEndTime;

    @Bind(R.id.tv_ilt_change_rate)
    TextView tvIltChangeRate;

    @Bind(R.id.tv_effect_review_rate)
    TextView tvEffectReviewRate;

    @Bind(R.id.btn_defence_target)
    View btnDefenceTarget;
    
    @Bind(R.id.btn_layout_image)
    View btnLayoutImage;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both the request and the image link need the plan id; returning before setContentView
        // leaves all bound fields null.
        if(Config.getPlanObj() == null){
        	defaultFinish();
        	return;
        }
        
        setContentView(R.layout.activity_plan_detail);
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
		loadPlan(); 
	}
	
	
	/**
	 * 根据计划id加载计划数据
	 */
	private void loadPlan(){
		// Errors are ignored, so on failure the fields keep their layout defaults.
		RequestResultTask task = new RequestResultTask() {
        	
        	
        	@Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
        		hideLoadingDialog();
        	}
        	
            @Override
            public void onSuccess(Object data) {
                JSONObject object = (JSONObject) data;
                // Only the nested plan object is used; customer data comes from Config, not from
                // this response.
                JSONObject planObj = object.getJSONObject("plan");
                showCustomerInfo();
                showPlanInfo(planObj);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
            }

            @Override
            public void onError(int statusCode, String data) {
            }
        };

        showLoadingDialog("");
        task.setUrl("http://www.app.example/plan/getPlanDetail.action")
            .addParams("planId", Config.getPlanObj().getString("id"))
            .start();
	}
	
	
	/**
	 * 显示客户信息
	 */
	private void showCustomerInfo(){
		JSONObject customerObj = Config.getCustomerObj();
		// Needs a customer object in Config alongside the plan; a missing key gives null from
		// getString and so an empty text.
		tvCustomerName.setText(customerObj.getString("name"));
    	tvCustomerNumber.setText(customerObj.getString("number"));
    	tvContractNumber.setText(customerObj.getString("contractNumber"));
    	tvContact.setText(customerObj.getString("contact"));
    	tvContactPhone.setText(customerObj.getString("contactPhone"));
    	tvCustomerAddress.setText(customerObj.getString("address"));
	}
	
	
	/**
	 * 显示计划信息
	 * @param planObj
	 */
	private void showPlanInfo(JSONObject planObj){
		// Dates are read from the plan JSON and formatted by UtilsDate; the rates are shown as
		// sent.
		tvStartTime.setText(UtilsDate.getDateStr(planObj.getDate("startDate")));
		tvEndTime.setText(UtilsDate.getDateStr(planObj.getDate("endDate")));
		tvIltChangeRate.setText(planObj.getString("iltRate"));
		tvEffectReviewRate.setText(planObj.getString("effectReviewRate"));
	}
	

	@OnClick({R.id.btn_defence_target, R.id.btn_layout_image})
	public void onClick(View view){
		// One handler serves both buttons, so identity against the bound fields decides which one
		// was tapped.
		if(view == btnDefenceTarget){
			 startActivity(PlanDefenceTargetActivity.class);
		}
		else if(view == btnLayoutImage){
			ArrayList<ViewImageBean> images = new ArrayList<ViewImageBean>();
			// The image URL is built from the plan category, the plan id and the layout function,
			// with null as the first argument.
			String fileName = UrlUtils.createGetImageUrl(null, Category.PLAN, Config.getPlanObj().get("id"), ImageFunction.LAYOUT);
			ViewImageBean vib = new ViewImageBean(fileName, "");
			images.add(vib);
			
			// The viewer's options travel in the bundle: hideNavi, the one-image list and a title
			// from resources.
			Bundle bundle = new Bundle();
			bundle.putBoolean("hideNavi", true);// 隐藏导航栏
			bundle.putSerializable("images", images);
			bundle.putString("title", getResources().getString(R.string.layout_image));
			startActivity(ViewImage.class, bundle);
		}
	}
	

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
