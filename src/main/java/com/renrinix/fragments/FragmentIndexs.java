/*
 * Shows the home page for one customer: name, contact and phone, numbers, address, contract dates
 * and two rates, plus entries for choosing a customer, a plan screen, layout images and protection
 * targets. On creation it reads customerId from Config's employee object. If that id is present
 * the customer detail is fetched from the server; otherwise only the select-customer entry is
 * shown. A fetched customer and one returned from SelectCustomerActivity both go through
 * bandDataToView, which stores it in Config, fills the views, enables pager swiping in
 * MainActivity the first time only, and broadcasts a change-customer action. The layout-image
 * request reads the customer id from Config, so it depends on a customer having been bound first.
 */
package com.renrinix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.activitys.CmPlanActivity;
import com.renrinix.activitys.DefencetargetActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.activitys.SelectCustomerActivity;
import com.renrinix.activitys.ViewImage;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseFragment;
import com.renrinix.beans.ViewImageBean;
import com.renrinix.config.Category;
import com.renrinix.config.Config;
import com.renrinix.utils.UrlUtils;
import com.renrinix.utils.UtilsDate;

import java.util.ArrayList;

public class FragmentIndexs extends BaseFragment {
    /**
     * Request code for the customer picker, matched again in onActivityResult.
     */
    private static final int RC_SELECT_CUSTOMER = 1;
    private static final String TGA = "FragmentIndex,wh";
    @Bind(R.id.tv_common_title)
    TextView tv_common_title;

    @Bind(R.id.tv_customer_name)
    TextView tvCustomerName;
    @Bind(R.id.tv_connector)
    TextView tv_connector;
    @Bind(R.id.tv_connect_tel)
    TextView tv_connect_tel;
    @Bind(R.id.tv_customer_number)
    TextView tv_customer_number;
    @Bind(R.id.tv_contract_number)
    TextView tv_contract_number;
    @Bind(R.id.tv_customer_address)
    TextView tv_customer_address;
    @Bind(R.id.tv_start_time)
    TextView tv_start_time;
    @Bind(R.id.tv_end_time)
    TextView tv_end_time;
    @Bind(R.id.tv_ilt_change_rate)
    TextView tv_ilt_change_rate;
    @Bind(R.id.tv_effect_review_rate)
    TextView tv_effect_review_rate;

    @Bind(R.id.ll_customer_info)
    LinearLayout ll_customer_info;

    @Bind(R.id.ll_select_customer)
    LinearLayout llSelectCustomer;
    @Bind(R.id.ll_defence_target)
    LinearLayout ll_defence_target;
    @Bind(R.id.ll_layout_image)
    LinearLayout ll_layout_image;
    @Bind(R.id.ll_layout_cm_plan)
    LinearLayout ll_layout_cm_plan;

    @Bind(R.id.ib_common_go_back_btn)
    ImageButton ib_common_go_back_btn;


    /**
     * Stays true until the first customer is bound, so the MainActivity pager change happens only
     * once.
     */
    boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = View.inflate(getActivity(), R.layout.fragment_index_layout, null);
        // Fields are bound before initViewsAndEvents reads them. The view returned is the one
        // super.onCreateView gives back after mView has been filled in.
        ButterKnife.bind(this, mView);

        initViewsAndEvents();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    void initViewsAndEvents() {
        tv_common_title.setText(getResources().getText(R.string.title_index));// 设置页面的标题
        ib_common_go_back_btn.setVisibility(View.GONE);
        // When customerId is null, no request is made and the select-customer entry is made
        // visible so a customer can be chosen.
        String customerId = Config.getEmployeeObj().getString("customerId");
        if (customerId != null) {
            loadCustomerDataById(customerId);
        } else {
            llSelectCustomer.setVisibility(View.VISIBLE);
        }
    }

    void loadCustomerDataById(String customerId) {

        // On success the response object goes unchanged to bandDataToView. Unlike
        // showLayoutImages, no loading dialog is shown for this request.
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = (JSONObject) data;
                bandDataToView(obj);
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(R.string.title_tip_err);
            }
        }.setUrl("http://www.server.example/customer/getCustomerDetail.action")
                .addParams("customerId", customerId)
                .start();
    }

    @OnClick({R.id.ll_select_customer, R.id.ll_layout_cm_plan, R.id.ll_layout_image, R.id.ll_defence_target})
    public void onClick(View v) {
        if (v == llSelectCustomer) {
            // The picked customer comes back through onActivityResult under RC_SELECT_CUSTOMER.
            startActivityForResult(SelectCustomerActivity.class, RC_SELECT_CUSTOMER, null);
        } else if (v == ll_layout_cm_plan) {
            startActivity(new Intent(getActivity(), CmPlanActivity.class));
        } else if (v == ll_layout_image)// 车间平面布置图
        {
            showLayoutImages();
        } else if (v == ll_defence_target) { // 主要防护目标
            startActivity(DefencetargetActivity.class);
        }
    }

    private void showLayoutImages() {

        // The dialog opened here is closed in onReturn.
        showLoadingDialog(null);
        new RequestResultTask(mAsyncTasks) {
            @Override
            public void onSuccess(Object data) {
                JSONObject obj = (JSONObject) data;
                logWarn(obj.toJSONString());
                final JSONArray imageList = obj.getJSONArray("imageList");
                // A missing or empty imageList shows a toast instead of opening the viewer.
                if (imageList != null && !imageList.isEmpty()) {
                    final ArrayList<ViewImageBean> images = new ArrayList<>();
                    for (int i = 0; i < imageList.size(); i++) {
                        final JSONObject jsonObject = imageList.getJSONObject(i);
                        final long id = jsonObject.getLong("id");
                        // Each URL is built from the image id alone, with the other three
                        // arguments null. Images keep the order of imageList, so three entries
                        // give three beans in that same order.
                        final String url = UrlUtils.createGetImageUrl(id, null,
                                null, null);
                        ViewImageBean vib = new ViewImageBean(url, "");
                        images.add(vib);
                    }

                    Bundle bundle = new Bundle();
                    // ArrayList is Serializable, which lets the whole list travel in the bundle to
                    // ViewImage.
                    bundle.putSerializable("images", images);
                    bundle.putString("title", getResources().getString(R.string.layout_image));
                    startActivity(ViewImage.class, bundle);
                } else {
                    showShortToast(R.string.toast_no_layout_image);
                }
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showShortToast(errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showShortToast(R.string.title_tip_err);
            }

            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
            }
        }.setUrl("http://www.server.example/album/getOneAlbumWithImageList.action")
                .addParams("albumName", "layout")
                .addParams("category", Category.CUSTOMER)
                .addParams("dataId", Config.getCustomerObj().getString("id"))
                .start();
    }

    void bandDataToView(JSONObject obj) {
        Log.e(TGA, obj.toJSONString());
        // The customer is stored in Config before anything else, so later requests that read
        // Config's customer id use this customer.
        Config.setCustomerObj(obj);
        tvCustomerName.setText(obj.getString("name"));

        tv_connector.setText(obj.getString("contact"));
        tv_connect_tel.setText(obj.getString("contactPhone"));
        tv_customer_number.setText(obj.getString("number"));
        tv_contract_number.setText(obj.getString("contractNumber"));
        tv_customer_address.setText(obj.getString("address"));
        // Both contract dates are read as dates and formatted by UtilsDate.getDateStr.
        tv_start_time.setText(UtilsDate.getDateStr(obj.getDate("startDate")));
        tv_end_time.setText(UtilsDate.getDateStr(obj.getDate("endDate")));

        tv_ilt_change_rate.setText(obj.getString("iltRate"));
        tv_effect_review_rate.setText(obj.getString("effectReviewRate"));

        // The info panel becomes visible only once a customer has been bound.
        ll_customer_info.setVisibility(View.VISIBLE);
        // The cast requires the host activity to be MainActivity. Swiping is switched on the first
        // time a customer is bound and not again.
        if (isFirstLoad) {
            ((MainActivity) getActivity()).setViewPagerSlipping(true);
            isFirstLoad = false;
        }
        // The broadcast is sent on every bind, including the first one.
        sendBroadcastToFraments();
    }

    /**
     * 发送广播
     */
    void sendBroadcastToFraments() {
        Intent intent = new Intent();
        // Receivers registered for this action string get the intent, which carries no extras.
        intent.setAction("com.renriNix.ChangeCustomer");
        Log.e(TAG, "发送清除数据广播...");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled selection leaves the current customer
        // as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RC_SELECT_CUSTOMER:
                    // The chosen customer arrives as a JSON string in the "customer" extra. A null
                    // parse result is only logged.
                    String json = data.getStringExtra("customer");
                    JSONObject obj = JSON.parseObject(json);
                    if (obj != null) {
                        bandDataToView(obj);
                    } else {
                        Log.e(TAG, "选择客户返回数据为空...,不做任何操作");
                    }
                    break;
                default:
                    break;
            }
        }
        // super.onActivityResult runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
