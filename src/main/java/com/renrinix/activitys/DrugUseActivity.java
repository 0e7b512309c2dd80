/*
 * Records which drug was used for a data-collection method, with its batch, specification, amount
 * and unit, and sends it to the server. initViews needs a methodId extra and closes the screen
 * without one. It then starts two requests together: one fills a drop-down menu with the drug
 * list, and one prefills the form from the latest saved record. The record the server returns is
 * kept in postParamsMedicine and overwritten field by field on submit, so any other keys it
 * carries are posted back too. The drug name travels in the selector view's tag, set either from
 * the menu or from the saved record.
 */
package com.renrinix.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.config.Config;
import com.renrinix.utils.DataConvert;
import com.renrinix.validation.TextValidator;
import com.renrinix.validation.ValidationModel;
import com.renrinix.validation.validations.RegexValidation;
import com.renrinix.views.PopMenu;

import java.util.Map;

/**
 * 药物使用
 */
public class DrugUseActivity extends BaseActivity {
    final static String TAG = "WH,DataCollect";
    /**
     * Read from the launching intent; a missing or empty value makes the screen finish at once.
     */
    String methodId = null;
    /**
     * Unit of the chosen drug, taken from a menu item's unit value or from the saved record, and
     * posted as drugUnit.
     */
    String drugUnit = null;
    JSONObject postParamsMedicine;//需要提交到服务器上的参数
    PopMenu popMenu;
    TextValidator textValidator;
    @Bind(R.id.ib_common_go_back_btn) ImageButton ib_common_go_back_btn;//返回按钮
    @Bind(R.id.tv_common_title) TextView tv_common_title;//标题
    @Bind(R.id.et_medicine_config) EditText et_medicine_config;//规格
    @Bind(R.id.et_medicine_number) EditText et_medicine_number;//批次
    @Bind(R.id.et_medicine_drugAmount) EditText et_medicine_drugAmount;//用量
    @Bind(R.id.tv_drugUnit) TextView tv_drugUnit;//以及单位
    @Bind(R.id.tv_medicine_radio) TextView tv_medicine_radio;//选择的药物
    @Bind(R.id.btn_commit) Button btn_commit;//提交按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draguse);
        // Binding must follow setContentView, because ButterKnife looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
        // Created before initViews, because initViews registers the selector view with it.
        textValidator = new TextValidator(this);
        initViews();
    }

    @Override
    protected void initViews() {
        methodId = getIntent().getStringExtra("methodId");
        if (methodId == null || TextUtils.isEmpty(methodId)) {
            defaultFinish();
            // Returning here also skips building popMenu and starting both requests.
            return;
        }
        tv_common_title.setText(getResources().getText(R.string.datacollect_medicine_hit));

        // Registers the drug selector, with the title_tip_radio string, so that the validate call
        // in onClick checks it before any submit.
        textValidator.add(new ValidationModel(tv_medicine_radio, new RegexValidation(null, getResources().getString(R.string.title_tip_radio), "", true)));

        popMenu = new PopMenu(DrugUseActivity.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void onMenuClick(int position, String text, Map<String, Object> item) {
                Log.e(TAG, "item=" + item.toString());
                tv_medicine_radio.setText(text);
                // The tag, not the shown text, is what submitToServer sends as drugName; here it
                // holds the item's name value.
                tv_medicine_radio.setTag(item.get("name"));
                tv_drugUnit.setText("");
                drugUnit = DataConvert.toString(item.get("unit"));
                tv_drugUnit.setText(drugUnit);
            }
        };
        // Passes "name" as the menu's text key, the same key whose value is stored in the tag
        // above.
        popMenu.setTextKey("name");
        //加载该监测项最新的一次检测数据
        loadDeviceInfoFromServer();
        // Both requests run at once and may finish in either order, since the list only supplies
        // choices and the record only prefills fields.
        LoadMedicineFromServer();
    }

    @Override
    protected void initEvents() {

    }

    void LoadMedicineFromServer() {
        RequestResultTask loadDrug = new RequestResultTask() {
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {

            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    JSONArray ja = (JSONArray) data;
                    // Each array element is added as an entry of the selector's drop-down menu.
                    popMenu.addJSONArrayItems(ja);
                } else {
                    // Neither missing data here nor the error below closes the screen, unlike the
                    // record request.
                    showShortToast(getResources().getString(R.string.title_tip_nodata));
                }
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {

            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(getResources().getString(R.string.title_tip_err));
            }
        };
        loadDrug.setUrl("http://www.service.example/drug/getDrugList.action").start();
    }

    /**
     * 加载该监测项最新的一次检测数据
     */
    void loadDeviceInfoFromServer() {
        RequestResultTask loadCheckupRegItem = new RequestResultTask() {
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                // Only this request hides the loading dialog shown before it starts; the drug-list
                // request never shows one.
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                if (data != null) {
                    JSONObject ja = (JSONObject) data;
                    // Kept as the submit payload, so saved fields that submitToServer does not set
                    // again are posted back unchanged. A response without drugRecord leaves it
                    // null and the form blank.
                    postParamsMedicine = ja.getJSONObject("drugRecord");
                    if (postParamsMedicine != null) {
                        tv_medicine_radio.setText(postParamsMedicine.getString("drugName"));
                        // The tag mirrors the name, so submitting without a new menu choice sends
                        // the same drugName.
                        tv_medicine_radio.setTag(postParamsMedicine.getString("drugName"));
                        et_medicine_number.setText(postParamsMedicine.getString("drugNumber"));
                        et_medicine_config.setText(postParamsMedicine.getString("drugConfig"));
                        et_medicine_drugAmount.setText(postParamsMedicine.getString("drugAmount"));
                        drugUnit = postParamsMedicine.getString("drugUnit");
                        tv_drugUnit.setText(drugUnit);
                    }
                } else {
                    showShortToast(getResources().getString(R.string.title_tip_nodata));
                    // A null response, a business error and a network error each close the screen.
                    defaultFinish();
                }
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                showLongToast(errorMsg);
                defaultFinish();
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(getResources().getString(R.string.title_tip_err));
                defaultFinish();
            }
        };
        //显示进度
        showLoadingDialog("");
        // Reads the customer id from Config without a null check, so a customer must already be
        // set when this screen opens.
        loadCheckupRegItem.setUrl("http://www.service.example/dataCollect/getDataCollectInfo.action").addParams("methodId", methodId).addParams("customerId", Config.getCustomerObj().getString("id")).start();
    }

    void submitToServer() {
        // Without a selected customer there is no customerId to attach, so the submit stops here.
        if (Config.getCustomerObj() == null) {
            showShortToast(getResources().getString(R.string.title_customer_base_info_isNull));
            return;
        }
        //提交服务器
        //组装数据
        if (postParamsMedicine == null) {
            // No saved record came back, so a new payload is built.
            postParamsMedicine = new JSONObject();
        }

        postParamsMedicine.put("drugNumber",et_medicine_number.getText().toString());
        postParamsMedicine.put("drugConfig",et_medicine_config.getText().toString());
        postParamsMedicine.put("methodId",methodId);
        postParamsMedicine.put("drugAmount",et_medicine_drugAmount.getText().toString());
        // Uses the tag, which holds either the menu item's name value or the saved record's
        // drugName.
        postParamsMedicine.put("drugName",tv_medicine_radio.getTag());
        postParamsMedicine.put("drugUnit",drugUnit);


        Log.e(TAG,"提交参数postParamsMedicine："+postParamsMedicine.toJSONString());

        //显示提交中
        showLoadingDialog(getResources().getString(R.string.title_tip_post));
        // Stays disabled until onReturn enables it again, so a second submit cannot start while
        // one is running.
        btn_commit.setEnabled(false);

        RequestResultTask req = new RequestResultTask() {
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult) {
                hideLoadingDialog();
                btn_commit.setEnabled(true);

            }

            @Override
            public void onSuccess(Object data) {
                showShortToast(getResources().getString(R.string.title_success_submit));
                // RESULT_OK tells the launching screen that a record was saved.
                setResult(RESULT_OK);
                defaultFinish();
            }

            @Override
            public void onBusinessError(int errorCode, String errorMsg, Object data) {
                // Business errors keep the screen open with the entered values, so the user can
                // correct them and submit again.
                showShortToast("errorCode=" + errorCode + ",errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int statusCode, String data) {
                showShortToast(getResources().getString(R.string.title_tip_err));
            }
        };
        req.setUrl("http://www.service.example/dataCollect/saveDrugRecord.action");
        if (!postParamsMedicine.isEmpty()) {
            // customerId goes inside the JSON, which is sent as the single jsonDrugRecord
            // parameter.
            postParamsMedicine.put("customerId", Config.getCustomerObj().getString("id"));
            req.addParams("jsonDrugRecord", postParamsMedicine.toJSONString());
        }
        req.start();
    }

    @OnClick({R.id.btn_commit, R.id.ib_common_go_back_btn, R.id.tv_medicine_radio})
    public void onClick(View v) {
        // Views are told apart by identity against the bound fields; the validator must pass
        // before anything is sent.
        if (v == btn_commit) {
            if (textValidator.validate()) {
                submitToServer();
            }
        } else if (v == ib_common_go_back_btn) {
            defaultFinish();
        } else if (v == tv_medicine_radio) {
            // Opens the drug list under the selector; choosing an entry runs onMenuClick above.
            popMenu.showAsDropDown(v, true);
        }
    }

}
