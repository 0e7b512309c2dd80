/*
 * Shows one device's data-collection form. On creation it reads deviceNumber and methodId from the
 * launching intent and asks the server for device info, any saved record and the item definitions.
 * bindDataToViews then builds one row per definition in ll_dynamic_container. Each row's root view
 * keeps its definition JSON as its tag, and its input view keeps the answer in its text or tag;
 * submitVoidToServer reads them back after textValidator passes. postParams, methodId and
 * mDeviceId are filled by bindDataToViews and reused by both the save and cancel requests, so they
 * are meaningful only after the load succeeds.
 */
package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.renrinix.dialogs.ConfirmDialogUI;
import com.renrinix.dialogs.InputTextDialogUI;
import com.renrinix.dialogs.MuttleSelectedDialogUI;
import com.renrinix.utils.CherryUtils;
import com.renrinix.utils.DataConvert;
import com.renrinix.validation.TextValidator;
import com.renrinix.validation.ValidationModel;
import com.renrinix.validation.validations.RegexValidation;
import com.renrinix.views.PopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备抄数据界面
 */
public class DataCollectActivity extends BaseActivity {
    static final String TAG = "WH,DataCollect";
    @Bind(R.id.ib_common_go_back_btn)
    ImageButton ib_common_go_back_btn;
    @Bind(R.id.tv_common_title)
    TextView tv_common_title;
    @Bind(R.id.ll_dynamic_container)
    LinearLayout ll_dynamic_container;

    @Bind(R.id.ll_info_container)
    LinearLayout ll_info_container;
    @Bind(R.id.tv_device_number)
    TextView tv_device_number;
    @Bind(R.id.tv_device_defence)
    TextView tv_device_defence;
    @Bind(R.id.tv_defence_areas)
    TextView tv_defence_areas;
    @Bind(R.id.tv_title_desc)
    TextView tv_title_desc;

    @Bind(R.id.btn_submit)
    Button btn_submit;


    @Bind(R.id.btn_findProblem)
    Button btn_findProblem;
    @Bind(R.id.btn_cancel_collect)
    Button btn_cancel_collect;

    JSONObject mDeviceInfo = null;//设备信息
    /**
     * Type names compared with each definition's "type": index 0 builds a free-text row, 1 a
     * single-choice popup row, 2 a multi-choice dialog row; any other type gets no row.
     */
    String[] mStypes = {"number", "radio", "check"};
    String deviceNumber = null;
    String methodId = null;
    String mDeviceId = null;
    /**
     * Set from the server's "dataCollect" record (null when none), so on submit new answers
     * overwrite or add to previously saved keys instead of replacing the whole record.
     */
    JSONObject postParams = null;//需要提交的数据

    TextValidator textValidator;
    /**
     * Result code used when collection is cancelled, distinct from RESULT_OK after a save.
     */
    public static final int CANCELCODE = 1001;// 接受返回结果吗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collect);
        ButterKnife.bind(this);
        // The validator has to exist before bindDataToViews adds a rule for each row.
        textValidator = new TextValidator(this);
        initViewsAndEvents();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    void initViewsAndEvents() {
        tv_common_title.setText(getResources().getText(R.string.title_activity_data_collect));
        deviceNumber = getIntent().getStringExtra("deviceNumber");
        methodId = getIntent().getStringExtra("methodId");
        // The request goes out when either methodId is present or deviceNumber is non-empty; with
        // neither, the screen closes at once.
        if (methodId != null || !TextUtils.isEmpty(deviceNumber)) {
            Log.e(TAG, deviceNumber == null ? "deviceNumber is null" : deviceNumber);
            loadDeviceInfoFromServer();
        } else {
            defaultFinish();
        }
    }


    void loadDeviceInfoFromServer() {
        RequestResultTask mTask = new RequestResultTask() {
            @Override
            public void onReturn(HttpAsyncTask.HttpResult result) {
                // Hides the loading dialog shown just before the task starts.
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                // A null payload counts as no device info and closes the screen, since the form
                // cannot be built.
                if (data != null) {
                    JSONObject obj = (JSONObject) data;
                    Log.e(TAG, "服务器请求数据为：" + obj.toJSONString());
                    bindDataToViews(obj);

                } else {
                    showShortToast(getResources().getString(R.string.title_tip_nodata));//没有设备信息
                    defaultFinish();
                }


            }

            @Override
            public void onBusinessError(int code, String info, Object data) {
                // Both failure callbacks close the screen after showing a message.
                showLongToast(info);
                defaultFinish();
            }

            @Override
            public void onError(int statusCode, String msg) {
                showShortToast(getResources().getString(R.string.title_tip_err));

                defaultFinish();
            }
        };
        showLoadingDialog("");
        Log.e(TAG,"请求参数为：deviceNumber="+ deviceNumber);
        // customerId comes from the logged-in customer object; methodId may still be null when
        // only a device number was passed.
        mTask.setUrl("https://www.collect-server.example/dataCollect/getDataCollectInfo.action")
                .addParams("deviceNumber", deviceNumber)//设备编号
                .addParams("methodId", methodId)
                .addParams("customerId", Config.getCustomerObj().getString("id"));
        mTask.start();
    }


    @OnClick({R.id.ib_common_go_back_btn, R.id.btn_submit, R.id.btn_findProblem, R.id.btn_cancel_collect})
    public void onClick(View v) {
        // Compares the clicked view by identity against the bound fields.
        if (v == ib_common_go_back_btn) {
            showConfirmDialogUI(null);

        } else if (v == btn_submit) {
            submitVoidToServer();
        } else if (v == btn_findProblem) {
            Bundle bundle = new Bundle();
            // The problem screen receives deviceId only when device info has loaded; otherwise it
            // gets an empty bundle.
            if (mDeviceInfo != null) {
                bundle.putString("deviceId", mDeviceInfo.getString("id"));
            }
            startActivity(ProblemAddActivity.class, bundle);
        } else if (v == btn_cancel_collect) {
            //取消抄数据，需输入取消原因
            new InputTextDialogUI(this, getResources().getString(R.string.hit_dialog_text_input_1)) {
                @Override
                public boolean onBtnOkClick(String inputString) {
                    // An empty reason shows a tip and returns false; only a non-empty reason is
                    // sent, and then true is returned.
                    if (TextUtils.isEmpty(inputString)) {
                        showShortToast(R.string.title_tip_text);
                        return false;
                    }
                    submitCancelReasonToServer(inputString);
                    return true;
                }
            };
        }
    }

    /**
     * Posts the cancellation with customerId, methodId and the reason, plus deviceId when device
     * info is loaded. Success sets CANCELCODE with the device info JSON when known and finishes; a
     * business error shows its code and message and leaves the screen open.
     */
    void submitCancelReasonToServer(String remarks) {
        RequestResultTask mTask = new RequestResultTask() {
            @Override
            public void onReturn(HttpAsyncTask.HttpResult result) {

            }

            @Override
            public void onSuccess(Object data) {
                showShortToast(getResources().getString(R.string.title_success_submit));
                if (mDeviceInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceInfo", mDeviceInfo.toJSONString());
                    setResult(CANCELCODE, intent);
                }
                defaultFinish();
            }

            @Override
            public void onBusinessError(int code, String info, Object data) {
                showShortToast("errorCode=" + code + ",errorMsg=" + info);
            }

            @Override
            public void onError(int statusCode, String msg) {
                showShortToast(getResources().getString(R.string.title_tip_err));

            }
        };

        mTask.setUrl("https://www.collect-server.example/dataCollect/cancelDataCollect.action");
        mTask.addParams("customerId", Config.getCustomerObj().getString("id"))
                .addParams("methodId", methodId)
                .addParams("remark", remarks);
        if (mDeviceInfo != null) {

            mTask.addParams("deviceId", mDeviceInfo.getString("id"));
        }

        mTask.start();
    }

    /**
     * Collects answers from every dynamic row into postParams and posts them as one JSON string;
     * success finishes with RESULT_OK.
     */
    void submitVoidToServer() {
        if (postParams == null) {
            postParams = new JSONObject();
        }
        // When validation fails nothing is sent; the only extra message is a toast when the
        // customer object is missing.
        if (!textValidator.validate()) {

            if(Config.getCustomerObj()==null){
                showShortToast(getResources().getString(R.string.title_customer_base_info_isNull));
            }

        } else {
            int totalNum = 0;
            // Walks rows in display order; each row's tag is the definition set in
            // bindDataToViews, and its input is found by the id item_text_input that all three row
            // layouts share.
            for (int i = 0; i < ll_dynamic_container.getChildCount(); i++) {
                View v = ll_dynamic_container.getChildAt(i);
                JSONObject itemJSON = (JSONObject) v.getTag();
                String sType = itemJSON.getString("type");
                View vChild = v.findViewById(R.id.item_text_input);
                if(vChild!=null){
                    if (sType.equals(mStypes[0])) {
                        CharSequence cs = ((TextView) vChild).getText();
                        // An empty input leaves any value already saved under that name in
                        // postParams untouched.
                        if (!TextUtils.isEmpty(cs)) {
                            postParams.put(itemJSON.getString("name"), cs.toString());
                        }
                        //需要统计数目
                        Boolean needTotal = itemJSON.getBoolean("needTotal");
                        // Rows flagged needTotal are summed: two such rows holding 3 and 4 give
                        // totalNum 7.
                        if (needTotal != null && needTotal) {
                            totalNum += DataConvert.toInteger(cs.toString());
                        }

                    } else if (sType.equals(mStypes[1])) {
                        // Radio rows keep the chosen option's "value" in the tag; check rows keep
                        // the comma-joined titles, such as "A,B".
                        Object cValue = vChild.getTag();
                        if (cValue != null) {
                            postParams.put(itemJSON.getString("name"), cValue.toString());
                        }

                    } else if (sType.equals(mStypes[2])) {
                        Object cValue = vChild.getTag();
                        if (cValue != null) {
                            postParams.put(itemJSON.getString("name"), cValue.toString());//value的值如：radio_01,radio_02
                        }

                    }
                }
            }
            Log.e(TAG, "提交参数postParams：" + postParams.toJSONString());
            showLoadingDialog(getResources().getString(R.string.title_tip_post));
            // Disabled so a second submit cannot start until onReturn re-enables it.
            btn_submit.setEnabled(false);
            RequestResultTask mTask = new RequestResultTask() {
                @Override
                public void onReturn(HttpAsyncTask.HttpResult result) {
                    hideLoadingDialog();
                    btn_submit.setEnabled(true);
                }

                @Override
                public void onSuccess(Object data) {
                    showShortToast(getResources().getString(R.string.title_success_submit));
                    // The caller receives the device info JSON when it is known, otherwise only
                    // the result code.
                    if(mDeviceInfo!=null){
                        Intent intent = new Intent();
                        intent.putExtra("deviceInfo", mDeviceInfo.toJSONString());
                        setResult(RESULT_OK, intent);
                    }else{
                        setResult(RESULT_OK);
                    }

                    defaultFinish();
                }

                @Override
                public void onBusinessError(int code, String info, Object data) {
                    showShortToast("errorCode=" + code + ",errorMsg=" + info);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    showShortToast(getResources().getString(R.string.title_tip_err));
                }
            };

            mTask.setUrl("https://www.collect-server.example/dataCollect/saveDataCollect.action");
            // Totals, ids and the JSON are attached only when at least one answer exists and the
            // device id is known; otherwise the task starts without jsonDataCollect. totalNum is
            // written as 0 when no row needs a total.
            if (!postParams.isEmpty() && mDeviceId != null) {
                postParams.put("totalNum", totalNum);//统计数目写入提交参数中
                postParams.put("deviceId", mDeviceId);
                postParams.put("customerId", Config.getCustomerObj().getString("id"));
                mTask.addParams("jsonDataCollect", postParams.toJSONString());

            }

            mTask.start();
        }


    }

    /**
     * Both callers pass null; confirming closes the screen without saving.
     */
    void showConfirmDialogUI(String hitStr) {
        new ConfirmDialogUI(this, hitStr) {
            @Override
            public void onBtnOkClick() {
                defaultFinish();
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press opens the confirm dialog; returning true consumes every key, so the
        // system back action never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showConfirmDialogUI(null);
        }
        return true;
    }

    /**
     * doSomething:加载服务器返回的JSON数据解析后进行数据v层赋值
     */
    void bindDataToViews(JSONObject obj) {
        // When deviceInfo is absent the header, methodId, mDeviceId and postParams keep their
        // previous values, but rows are still built from collectDefine.
        mDeviceInfo = obj.getJSONObject("deviceInfo");
        if (mDeviceInfo != null) {
            methodId = mDeviceInfo.getString("methodId");//从获取的设备信息中得到methodId
            mDeviceId = mDeviceInfo.getString("id");//保存设备id
            Log.e(TAG, "设备信息，数据定义信息：" + mDeviceInfo.toJSONString());
            // A device owned by another customer closes the screen before any rows are built.
            if (!mDeviceInfo.getString("customerId").equals(Config.getCustomerObj().getString("id"))) {
                showLongToast(R.string.title_tip_msg1);
                defaultFinish();
                return;
            }
            tv_device_number.setText(CherryUtils.subStringDeviceNumber(mDeviceInfo.getString("number")));
            tv_device_defence.setText(mDeviceInfo.getString("name"));
            tv_defence_areas.setText(mDeviceInfo.getString("regionName"));
            tv_title_desc.setText(mDeviceInfo.getString("description") == null ? "" : mDeviceInfo.getString("description"));
            // A saved record means data was already collected, so cancelling is no longer offered.
            postParams = obj.getJSONObject("dataCollect");//已抄数据赋值到输入框中
            if (postParams != null) {
                //赋值完成之后隐藏取消抄数据按钮
                btn_cancel_collect.setVisibility(View.GONE);
            } else {
                btn_cancel_collect.setVisibility(View.VISIBLE);
            }
        }
        JSONArray collectDefine = obj.getJSONArray("collectDefine");//从服务器获取到的数据项定义
        // With null or empty definitions no rows are built and textValidator.execute is not
        // called.
        if (collectDefine != null && !collectDefine.isEmpty()) {
            for (int i = 0; i < collectDefine.size(); i++) {
                JSONObject item = collectDefine.getJSONObject(i);
                Log.e(TAG, "item值：" + item.toJSONString());
                final String sType = item.getString("type");
                if (!TextUtils.isEmpty(sType)) {
                    if (sType.equals(mStypes[0])) {
                        // Number row: inflated without a parent and added to the container once
                        // set up.
                        View v = LayoutInflater.from(this).inflate(R.layout.datacollect_dynamic_input_layout, null);
                        v.setTag(item);//存储标签信息，后面用到
                        TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
                        final TextView item_text_input = (TextView) v.findViewById(R.id.item_text_input);
                        // On focus a value of exactly "0" is cleared so typing replaces it; other
                        // values stay.
                        item_text_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    if (item_text_input.getText().toString().equals("0")) {
                                        item_text_input.setText("");
                                    }
                                }
                            }
                        });
                        String title = item.getString("title");//获取名字

                        // Each row registers a rule whose message is the tip text followed by the
                        // row title.
                        textValidator.add(new ValidationModel(item_text_input, new RegexValidation(null,
                                getResources().getString(R.string.title_tip_text)+ title, "", true)));
                        v_tv_title.setText(title);
                        if (postParams != null) {
                            // Prefills from the saved record using the definition's "name" as key.
                            item_text_input.setText(postParams.getString(item.getString("name")));
                        }
                        ll_dynamic_container.addView(v);
                    } else if (sType.equals(mStypes[1])) {
                        View v = LayoutInflater.from(this).inflate(R.layout.datacollect_dynamic_radio_layout, null);
                        v.setTag(item);//标签信息
                        final TextView item_text_input = (TextView) v.findViewById(R.id.item_text_input);
                        String title = item.getString("title");//获取名字

                        textValidator.add(new ValidationModel(item_text_input, new RegexValidation(null,
                                getResources().getString(R.string.title_tip_radio) + title, "", true)));
                        // Selecting an option shows its text and stores its "value" in the tag,
                        // which is what submit sends.
                        final PopMenu pop = new PopMenu(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                            @Override
                            protected void onMenuClick(int position, String value, Map<String, Object> item) {
                                item_text_input.setText(value);
                                item_text_input.setTag(item.get("value"));//设置提交值
                            }
                        };
                        // Options display their "title" and are identified by their "value".
                        pop.setTextKey("title");
                        pop.setIdKey("value");
                        pop.addJSONArrayItems(item.getJSONArray("options"));
                        item_text_input.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pop.showAsDropDown(v, true);
                            }
                        });
                        TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
                        v_tv_title.setText(title);//名字赋值
                        if (postParams != null) {
                            /**设置标题和坐标值**/
                            String t_keys = item.getString("name");
                            String t_value = postParams.getString(t_keys);
                            JSONArray t_options = item.getJSONArray("options");
                            // Prefill looks for the option whose value equals the saved value,
                            // showing its title and tagging its value; with no match the row stays
                            // blank.
                            for (int index = 0; index < t_options.size(); index++) {
                                JSONObject s_item = t_options.getJSONObject(index);
                                if (s_item.getString("value").equals(t_value)) {
                                    item_text_input.setText(s_item.getString("title"));
                                    item_text_input.setTag(s_item.getString("value"));
                                    break;
                                }
                            }

                        }
                        ll_dynamic_container.addView(v);

                    } else if (sType.equals(mStypes[2])) {
                        View v = LayoutInflater.from(this).inflate(R.layout.datacollect_dynamic_radio_layout, null);
                        v.setTag(item);//标签信息
                        final TextView item_text_input = (TextView) v.findViewById(R.id.item_text_input);
                        String title = item.getString("title");//获取名字

                        textValidator.add(new ValidationModel(item_text_input, new RegexValidation(null,
                                getResources().getString(R.string.title_tip_radio) + title, "", true)));
                        // mOptions holds option titles for the dialog; mSelectOptions holds the
                        // current selection and is shared by every opening of the dialog for this
                        // row.
                        final List<String> mOptions = new ArrayList<>();
                        final List<String> mSelectOptions = new ArrayList<>();
                        JSONArray options = item.getJSONArray("options");
                        if (options != null && options.size() > 0) {
                            for (int j = 0; j < options.size(); j++) {
                                JSONObject sItem = options.getJSONObject(j);
                                mOptions.add(sItem.getString("title"));
                            }
                        }
                        if (postParams != null) {
                            /**设置标题和坐标值**/
                            String t_keys = item.getString("name");

                            //从服务器获取到的已选择的value传值的字段
                            String t_value = postParams.getString(t_keys);
                            item_text_input.setText(t_value);
                            item_text_input.setTag(t_value);//tag中存储这个数据
                            //已选择的处理
                            if (!TextUtils.isEmpty(t_value)) {
                                // The saved string is split at commas to preselect entries, e.g.
                                // "A,B" preselects A and B, and the text shows "A,B" as is.
                                String[] parts = t_value.split(",");
                                for (String part : parts) {
                                    mSelectOptions.add(part);
                                }
                            }


                        }
                        item_text_input.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MuttleSelectedDialogUI(DataCollectActivity.this, mOptions, mSelectOptions) {
                                    @Override
                                    public void onBtnOkClick(List<String> selectedItems) {
                                        dismiss();
                                        // Replaces the selection with the dialog's result, then
                                        // joins it: ["A","B"] gives "A,B," and the last comma is
                                        // cut to "A,B"; an empty selection gives "".
                                        mSelectOptions.clear();
                                        mSelectOptions.addAll(selectedItems);
                                        String titleName = "";
                                        /***设置对应的值****/
                                        if (mSelectOptions != null) {
                                            for (int z = 0; z < mSelectOptions.size(); z++) {
                                                titleName += mSelectOptions.get(z) + ",";

                                            }
                                            //去掉末尾的逗号，未选择时为空
                                            String tags = titleName.isEmpty() ? "" : titleName.substring(0, titleName.length() - 1);

                                            item_text_input.setText(tags);
                                            item_text_input.setTag(tags);
                                        }

                                    }
                                };
                            }
                        });
                        TextView v_tv_title = (TextView) v.findViewById(R.id.tv_title);
                        v_tv_title.setText(title);//名字赋值

                        ll_dynamic_container.addView(v);
                    }

                }

            }
            // Runs once, after every row's rule has been added.
            textValidator.execute();
        }
    }


}
