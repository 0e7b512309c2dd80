/*
 * Drives a data-collection screen. The customer's content tree becomes a grid of check boxes, and
 * checking one fills three cascading pop-up menus (method, device type, region). Their picks
 * accumulate in postParams and then request the matching collection items. onActivityResult
 * handles results from the scan, collection, remark, product-use and report screens by updating
 * buttons, or, for a returned device, by highlighting its row or redrawing the tree with marker
 * fields that tell each menu which entry to click. mDeviceInfoId links these steps: it is set from
 * device data, matched against list rows, and cleared by the adapter once that row has pulsed.
 */
package com.renrinix.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.renrinix.activitys.ConfirmReportActivity;
import com.renrinix.activitys.DataCollectActivity;
import com.renrinix.activitys.DrugUseActivity;
import com.renrinix.activitys.MipcaActivityCapture;
import com.renrinix.activitys.PcoRemarkActivity;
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
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据采集
 */
public class FragmentDataCollect extends BaseFragment{
    private static final String TAG="WH,FragmentDC";
    /**
     * Margin in dp. addOptions multiplies it by Config.screenDensity to get pixels.
     */
    private static final int MARGINDI=5;
    private static final int RC_SELECT_SCAN_CODE=1001;//选择扫描code值
    private static final int RC_SELECT_DATA_COLLECT_CODE=1002;//选择采集code值
    private static final int RC_SELECT_PCO_REMARK_CODE=1003;//pco备注code
    private static final int RC_SELECT_DRUG_USE_CODE=1004;//用药使用code 药
    private static final int RC_SELECT_CONFIRM_REPORT=1005;//确认上报code
    @Bind(R.id.ib_common_go_back_btn) ImageButton ib_common_go_back_btn;//返回按钮
    @Bind(R.id.tv_common_title) TextView tv_common_title;//标题
    @Bind(R.id.ib_common_scan_btn) ImageButton ib_common_scan_btn;//扫描按钮
    @Bind(R.id.ib_common_reload_btn) ImageButton ib_common_reload_btn;//重新加载按钮
    @Bind(R.id.tv_common_btn_submit) TextView tv_common_btn_submit;//上报按钮
    @Bind(R.id.ddl_hide_lv) LinearLayout ddl_hide_lv;//隐藏弹出菜单的容器
    @Bind(R.id.fl_data_types) FlowLayout fl_data_types;//数据显示流式容器
    @Bind(R.id.rl_pco_remark) LinearLayout ll_pco_remark;//处理备注区域
    @Bind(R.id.v_pop_line)View v_pop_line;//弹出菜单下沿位置
    @Bind(R.id.sort1)Button ddbWays;//弹出按钮 方法
    @Bind(R.id.sort2)Button ddbDevices;
    @Bind(R.id.sort3)Button ddbAreas;
    @Bind(R.id.btnpocremark) Button btnpocremark;//处理备注
    @Bind(R.id.btndruguse) Button btndruguse;//产品使用
    @Bind(R.id.lv_data_collects) PullToRefreshListView lv_data_collects;//数据
    private DataCollectListAdapter dcAdapter;
    private PopMenu pmSort1;
    private PopMenu pmSort2;
    private PopMenu pmSort3;

    /**
     * Request parameters shared by loadDataFromServer and TaskCheckVoidToServer. Each menu level
     * writes its own key (targetId, methodId, deviceTypeId, regionId), and a level with no
     * children removes the deeper keys so a stale id from an earlier path is not sent. Nothing
     * here clears the map on a customer change or reload.
     */
    Map<String,String> postParams=new HashMap<String,String>();
    /**
     * findAndClickViews checks its size, then replaces it with a freshly parsed copy that carries
     * mIsBoolean/mIsIndex markers.
     */
    JSONArray jaOptions=new JSONArray();//数据栈.用于后期查找单选按钮,递归查询 数据
    /**
     * Kept as a JSON string, so every parse in findAndClickViews gives an independent tree with no
     * markers left from an earlier locate.
     */
    String jaOptionsBak=null;//初始数据的拷贝
    /**
     * Set from a returned or scanned device record. findIndexFromAdapter matches list rows against
     * it, and getView sets it back to null after pulsing the matching row.
     */
    String mDeviceInfoId=null;//设备ID
    JSONArray jaOptionsSecond=null;//second jsonarray
    JSONArray jaOptionsThird=null;//third jsonarray

    //选择方式
    private CompoundButton.OnCheckedChangeListener checkedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
            if(isChecked){
                if (fl_data_types != null) {
                    for (int i = 0; i < fl_data_types.getChildCount(); i++) {
                        CheckBox cb=(CheckBox)fl_data_types.getChildAt(i);
                        cb.setChecked(false);
                        cb.setTextColor(Color.BLACK);
                        cb.setBackgroundResource(R.drawable.data_collect_types_unselected);
                    }
                }else{
                    Log.e(TAG,"fl_data_types is null.....");
                }

                buttonView.setTextColor(Color.WHITE);
                buttonView.setBackgroundResource(R.drawable.data_collect_types_selected);
                ll_pco_remark.setVisibility(View.VISIBLE);
                ddl_hide_lv.setVisibility(View.VISIBLE);
                // The tag is the box's JSON node from the content tree, set in addOptions.
                addDatasToPopMenu(buttonView.getTag());//弹出一级菜单
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // mView must be inflated and bound before initViewsAndEvents, because that method reads
        // the bound fields straight away.
        mView=View.inflate(getActivity(), R.layout.fragment_data_collect_layout, null);
        ButterKnife.bind(this,mView);
        initViewsAndEvents();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Builds the three pop-up menus. clearAllAndHideViews and the cascade methods call pmSort1 to
     * pmSort3 directly, so this must have run before a box is checked or a customer-change
     * broadcast arrives.
     */
    @Override
    protected void initEvents() {
        createSortPopMenu1();
        createSortPopMenu2();
        createSortPopMenu3();
    }

    void initViewsAndEvents(){
        tv_common_title.setText(getResources().getText(R.string.data_collect));
        ib_common_go_back_btn.setVisibility(View.GONE);
        ib_common_scan_btn.setVisibility(View.VISIBLE);
        ib_common_reload_btn.setVisibility(View.VISIBLE);
        // The adapter gets the inner ListView, not the pull-to-refresh wrapper, so item selection
        // and scrolling act on the real list.
        dcAdapter=new DataCollectListAdapter(getActivity(),lv_data_collects.getRefreshableView());
        lv_data_collects.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider_gray));
        // Pull-down reloads the list with whatever postParams currently hold. Pull-up is left
        // empty, so the list has no paging.
        lv_data_collects.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG,"onPullDownToRefresh.....");
                loadDataFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

         // Registered on the host activity each time the view is created, and unregistered from
         // the same activity in onDestroyView. A customer change resets every selection and fetches
         // the new customer's tree.
         broadcastReceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context,Intent intent){
                Log.e(TAG,"接受到广播信息....");
                clearAllAndHideViews();//清空页面上数据 隐藏相关控件,恢复到初始界面
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.renriNix.ChangeCustomer");//客户切换广播
        getActivity().registerReceiver(broadcastReceiver,filter);
    }
    /**
     * Returns the screen to its initial state: menus emptied, button labels reset, list cleared,
     * and both status buttons restored to their unsaved look. It then fetches the tree again for
     * the current customer. postParams keep their old keys until new menu picks overwrite them.
     */
    void clearAllAndHideViews(){
        Log.e(TAG,"clearAllAndHideViews.....");
        ddl_hide_lv.setVisibility(View.GONE);//隐藏所有菜单控件
        pmSort1.clearItem();//清空所有数据
        pmSort2.clearItem();
        pmSort3.clearItem();
        ddbWays.setText(R.string.defence_ways);
        ddbDevices.setText(R.string.defence_devices);
        ddbAreas.setText(R.string.defence_areas);
        dcAdapter.clear();
        ll_pco_remark.setVisibility(View.GONE);
        btnpocremark.setText(getResources().getString(R.string.pco_remark));//处理备注
        btnpocremark.setBackgroundResource(R.drawable.button_data_collect_bg);//处理备注背景
        btndruguse.setText(getResources().getString(R.string.datacollect_medicine_hit));//产品使用
        btndruguse.setBackgroundResource(R.drawable.button_data_collect_bg);//产品使用背景
        LoadCommonDataFromServer();
    }

    @Override
    protected void init() {

    }

    BroadcastReceiver broadcastReceiver;

    @Override
    public void onDestroyView(){
        // Unregisters from getActivity(), the same activity that registered the receiver in
        // initViewsAndEvents; a different host would make this call fail.
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public JSONArray getJaOptions() {
        return jaOptions;
    }

    public void setJaOptions(JSONArray jaOptions) {
        this.jaOptions = jaOptions;
    }

    //获取数据集合列表
    void loadDataFromServer(){
        dcAdapter.clear();
        clearAsyncTask();
        RequestResultTask task=new RequestResultTask(mAsyncTasks){
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult){
                // Ends both the loading dialog and the pull-down spinner, so a refresh started by
                // pulling does not stay stuck in the refreshing state.
                hideLoadingDialog();
                lv_data_collects.onPullDownRefreshComplete();
            }
            @Override
            public void onSuccess(Object data){
                if(data!=null){
                    JSONArray ja= JSON.parseArray(data.toString());
                    Log.e(TAG,"服务器请求数据为："+ja.toJSONString());
                    if(!ja.isEmpty()) {
                        // Only the first row is read for the saved markers. If it carries a
                        // pcoRemarkId or a drugRecordId, the matching button shows as saved;
                        // otherwise it is reset. The flags are therefore treated as covering the
                        // whole list.
                        JSONObject firstItem=ja.getJSONObject(0);
                        if(firstItem.getString("pcoRemarkId")!=null){
                            btnpocremark.setText(getResources().getString(R.string.pco_remark_saved));//处理备注
                            btnpocremark.setBackgroundResource(R.drawable.button_data_collect_saved_bg);//处理备注背景
                        }else{
                            btnpocremark.setText(getResources().getString(R.string.pco_remark));//处理备注
                            btnpocremark.setBackgroundResource(R.drawable.button_data_collect_bg);//处理备注背景
                        }
                        if(firstItem.getString("drugRecordId")!=null){
                            btndruguse.setText(getResources().getString(R.string.drug_use_saved));//产品使用
                            btndruguse.setBackgroundResource(R.drawable.button_data_collect_saved_bg);//产品使用背景
                        }else{
                            btndruguse.setText(getResources().getString(R.string.datacollect_medicine_hit));//产品使用
                            btndruguse.setBackgroundResource(R.drawable.button_data_collect_bg);//产品使用背景
                        }
                    }
                    dcAdapter.addJsonArray(ja);
                    // A device id still pending from a scan or a collection result is searched for
                    // in the new rows. Passing null scrolls to and pulses the row without changing
                    // its status.
                    if(mDeviceInfoId!=null){
                        findIndexFromAdapter(null);
                    }
                }else{
                    showShortToast("暂无任何数据...");
                }
            }
            @Override
            public void onBusinessError(int errorCode,String errorMsg,Object data){
                showShortToast(errorMsg);
            }
            @Override
            public void onError(int statusCode,String data){showShortToast(R.string.title_tip_err);}
        };
        showLoadingDialog("");
        // Without a customer no request is sent, and the dialog and spinner are closed here, since
        // onReturn will not run.
        if(Config.getCustomerObj()!=null){
            postParams.put("customerId",""+Config.getCustomerObj().get("id"));
            Log.e("请求参数："+TAG,postParams.toString());
            task.setUrl("http://api.example/dataCollect/getDataCollectItemList.action").setParams(postParams).start();
        }else{
            Log.e(TAG, "客户ID为空...");
            hideLoadingDialog();
            lv_data_collects.onPullDownRefreshComplete();
        }
    }

    //检测是否可以进行上报
    void TaskCheckVoidToServer(){
        RequestResultTask task=new RequestResultTask(){
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult){
                hideLoadingDialog();
            }
            @Override
            public void onSuccess(Object data){
                startActivityForResult(ConfirmReportActivity.class,RC_SELECT_CONFIRM_REPORT,null);
            }
            @Override
            public void onBusinessError(int errorCode,String errorMsg,Object data){
                // For error code 3015 with a payload, data is read as a device record. Its
                // deviceId becomes mDeviceInfoId and the device is located with a null status, so
                // the user is taken to that device and the toast is still shown.
                if(errorCode==3015&&data!=null) {
                    JSONObject item=(JSONObject)data;
                    Log.e(TAG, "返回错误信息为：" + item.toJSONString());
                    mDeviceInfoId=item.getString("deviceId");
                    validateAndLocation(item,null);
                }
                showLongToast(errorMsg);
            }


            @Override
            public void onError(int statusCode,String data){
                showLongToast(data);
            }


        };
        showLoadingDialog("");
        if(Config.getCustomerObj()!=null){
            postParams.put("customerId",""+Config.getCustomerObj().get("id"));
            task.setUrl("http://api.example/mission/check.action").setParams(postParams).start();
        }else{
            Log.e(TAG, "客户ID为空...");
            hideLoadingDialog();
        }
    }

    //级联菜单
    private void createSortPopMenu1() {
        // The first menu level lists methods. A pick shows the method's name on ddbWays and fills
        // the device-type level from that method's node.
        pmSort1 = new PopMenu(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void onMenuClick(int position,String text,Map<String,Object> item){
                ddbWays.setText(text);
                bindDataToPop1((JSONObject)item);
            }
        };
    }

    //进行二级菜单数据填充
    void bindDataToPop1(JSONObject itemMethod){
        postParams.put("methodId",itemMethod.get("id")+"");
        JSONArray jaDevicesTypes=itemMethod.getJSONArray("deviceTypes");//防治设备二级菜单
        ddbDevices.setText(R.string.defence_devices);
        ddbDevices.setEnabled(false);
        ddbDevices.setTextColor(Color.GRAY);

        ddbAreas.setText(R.string.defence_areas);
        ddbAreas.setEnabled(false);
        ddbAreas.setTextColor(Color.GRAY);
        int mIsIndex=0;
        Boolean mIsBoolean=false;
        if(jaDevicesTypes!=null&&!jaDevicesTypes.isEmpty()){
            jaOptionsSecond=new JSONArray();
            for(int iii=0;iii<jaDevicesTypes.size();iii++){
                JSONObject itemDeviceType=jaDevicesTypes.getJSONObject(iii);

                if(itemDeviceType.getBoolean("mIsBoolean")!=null) {
                    mIsBoolean=true;
                    mIsIndex=itemDeviceType.getInteger("mIsIndex");
                }
                jaOptionsSecond.add(itemDeviceType);
            }
            pmSort2.clearItem();//先清除所有
            ddbDevices.setEnabled(true);
            ddbDevices.setTextColor(Color.BLACK);
            pmSort2.setTextKey("name");
            pmSort2.addJSONArrayItems(jaOptionsSecond);
            if(mIsBoolean){//此处优化，用于点击定位
                Log.e(TAG,"选中了第"+mIsIndex+"个,防治设备");
                pmSort2.click(mIsIndex);
            }else{
                pmSort2.click(0);
            }
        }else{
            Log.e(TAG,"没有任何数据，禁用防治设备按钮");
            postParams.remove("deviceTypeId");
            postParams.remove("regionId");
            loadDataFromServer();
        }
    }
    private void createSortPopMenu2() {
        // The second menu level lists device types. A pick shows the type's name and fills the
        // region level from it.
        pmSort2 = new PopMenu(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void onMenuClick(int position, String text, Map<String, Object> item) {
                ddbDevices.setText(text);
                bindDataToPop2((JSONObject) item);
            }
        };
    }
    //进行三级菜单数据填充
    void bindDataToPop2(JSONObject itemDeviceType){
        postParams.put("deviceTypeId",itemDeviceType.get("id")+"");
        JSONArray jaRegions=itemDeviceType.getJSONArray("regions");//防治区域三级菜单
        ddbAreas.setText(R.string.defence_areas);
        ddbAreas.setEnabled(false);
        ddbAreas.setTextColor(Color.GRAY);
        int mIsIndex=0;
        Boolean mIsBoolean=false;
        if(jaRegions!=null&&!jaRegions.isEmpty()){
            jaOptionsThird=new JSONArray();
            for(int iii=0;iii<jaRegions.size();iii++){
                JSONObject itemRegion=jaRegions.getJSONObject(iii);
                if(itemRegion.getBoolean("mIsBoolean")!=null) {
                    mIsBoolean=true;
                    mIsIndex=itemRegion.getInteger("mIsIndex");
                }
                jaOptionsThird.add(itemRegion);
            }
            pmSort3.clearItem();//先清除所有
            ddbAreas.setEnabled(true);
            ddbAreas.setTextColor(Color.BLACK);
            pmSort3.setTextKey("name");
            pmSort3.addJSONArrayItems(jaOptionsThird);
            if(mIsBoolean){
                Log.e(TAG,"选中了第"+mIsIndex+"个,防治区域");
                pmSort3.click(mIsIndex);
            }else{
                pmSort3.click(0);
            }
        }else{
            postParams.remove("regionId");
            loadDataFromServer();
            Log.e(TAG,"没有任何数据，禁用治区域按钮");
        }

    }
    private void createSortPopMenu3() {
        // The last menu level: a pick records regionId and loads the list for the full path.
        pmSort3 = new PopMenu(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void onMenuClick(int position, String text, Map<String, Object> item) {
                ddbAreas.setText(text);
                postParams.put("regionId",item.get("id")+"");
                loadDataFromServer();
            }
        };
    }

    /**
     * 加载动态数据
     * @param o
     */
    void addDatasToPopMenu(Object o){
        Log.e(TAG,"给popMenu加载数据...");
        JSONArray jaOptionsFirst=null;
        JSONObject item=(JSONObject)o;
        Log.e(TAG,"绑定数据为："+item.toJSONString());
        dcAdapter.clear();
        postParams.put("targetId",item.get("id")+"");

        ddbWays.setText(R.string.defence_ways);
        ddbWays.setEnabled(false);
        ddbWays.setTextColor(Color.GRAY);

        ddbDevices.setText(R.string.defence_devices);
        ddbDevices.setEnabled(false);
        ddbDevices.setTextColor(Color.GRAY);

        ddbAreas.setText(R.string.defence_areas);
        ddbAreas.setEnabled(false);
        ddbAreas.setTextColor(Color.GRAY);

        JSONArray jaMethods=item.getJSONArray("methods");//防治方法
        int mIsIndex=0;
        Boolean mIsBoolean=false;
        if(jaMethods!=null&&!jaMethods.isEmpty()){
            jaOptionsFirst=new JSONArray();
            for(int ii=0;ii<jaMethods.size();ii++){
                JSONObject itemMethod=jaMethods.getJSONObject(ii);

                if(itemMethod.getBoolean("mIsBoolean")!=null) {
                    mIsBoolean=true;
                    mIsIndex=itemMethod.getInteger("mIsIndex");
                }
                jaOptionsFirst.add(itemMethod);
            }
        }
        // The menu is emptied even when there are no methods, so no entries remain from an earlier
        // target.
        pmSort1.clearItem();//先清除所有
        if(jaOptionsFirst!=null&&!jaOptionsFirst.isEmpty()){
            ddbWays.setEnabled(true);
            ddbWays.setTextColor(Color.BLACK);
            pmSort1.setTextKey("name");
            pmSort1.addJSONArrayItems(jaOptionsFirst);
            if(mIsBoolean){
                Log.e(TAG,"选中了第"+mIsIndex+"个,防治方法");
                pmSort1.click(mIsIndex);
            }else{
                pmSort1.click(0);
            }
        }else{
            Log.e(TAG,"没有任何数据，禁用防治方法按钮");
            postParams.remove("methodId");
            postParams.remove("deviceTypeId");
            postParams.remove("regionId");
        }
    }
    //加载客户的内容树
    void LoadCommonDataFromServer(){
        showLoadingDialog("");
        RequestResultTask task=new RequestResultTask(){
            @Override
            public void onReturn(HttpAsyncTask.HttpResult httpResult){
                hideLoadingDialog();
            }
            @Override
            public void onSuccess(Object data){
                // The success payload is cast straight to JSONArray, so the response body is
                // expected to be an array.
                JSONArray arr=(JSONArray)data;
                bandDataToView(arr);
            }
            @Override
            public void onBusinessError(int errorCode,String errorMsg,Object data){

            }

            @Override
            public void onError(int statusCode,String data){

            }
        };
        if(Config.getCustomerObj()!=null) {
            task.setUrl("http://api.example/content/getCustomerContentTree.action")
                    .addParams("customerId", Config.getCustomerObj().getString("id"))
                    .addParams("running","1")
                    .start();
        }else{
            Log.e(TAG, "客户ID为空...");
            hideLoadingDialog();
        }

    }

    //绑定已有数据到界面上
    void bandDataToView(JSONArray arr){
        if(arr!=null&&!arr.isEmpty()){
            Log.e(TAG,arr.toJSONString());
            jaOptions=arr;
            jaOptionsBak=arr.toJSONString();
            addOptions(jaOptions);
            tv_common_btn_submit.setVisibility(View.VISIBLE);
        }else{
            fl_data_types.removeAllViews();
            Log.e(TAG,"返回数据为空....");
            tv_common_btn_submit.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the nodes out three per row with equal widths. Outer edges get a double margin, inner
     * gaps a single margin, and rows after the first get no top margin. Example: screenWidth 1080
     * and density 3 give margin 15 and tempWidth (1080-90)/3=330. Columns 0, 1 and 2 get
     * left/right margins of 30/0, 15/0 and 15/30, which add up to 90, so 3*330+90 fills 1080
     * exactly.
     */
    private void addOptions(JSONArray jaOptions){
        fl_data_types.removeAllViews();
        Log.e(TAG,"先清除所有数据，再重新加载类型数据");
        int margin=(int) (MARGINDI*Config.screenDensity);
        int tempWidth=(Config.screenWidth-margin*6)/3;
        Log.e(TAG,"tempWidth="+tempWidth+",Config.screenDensity="+Config.screenDensity);
        for(int i=0;i<jaOptions.size();i++) {
            CheckBox cb=(CheckBox)View.inflate(getActivity(), R.layout.view_option_item, null);
            JSONObject item=jaOptions.getJSONObject(i);
            // The tag carries the whole node, so the check listener and
            // getArrIndexFromfl_data_typesViews read ids and children from the view itself.
            cb.setTag(item);
            String text=item.getString("name");
            cb.setText(text);
            FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(tempWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity=Gravity.CENTER_VERTICAL;
            int l=margin;
            int t=margin;
            int r=margin;
            int b=margin;
            if ((i+1)%3!=0){
                if ((i%3)==0){
                    l=l*2;
                }
                r=0;
            }else{
                r=r*2;
            }
            if (i>2){
                t=0;
            }
            lp.setMargins(l, t, r, b);
            cb.setLayoutParams(lp);
            cb.setOnCheckedChangeListener(checkedChangeListener);
            fl_data_types.addView(cb);
        }
    }

    @OnClick({R.id.ib_common_scan_btn,R.id.sort1,R.id.sort2,R.id.sort3,R.id.btnpocremark,R.id.tv_common_btn_submit,R.id.ib_common_reload_btn,R.id.btndruguse})
    public void onClick(View v){
        if(v==ib_common_scan_btn){
            Log.e(TAG, "点击开始扫描二维码功能");
            startActivityForResult(MipcaActivityCapture.class,RC_SELECT_SCAN_CODE,null);
        }else if(v==ddbWays){
            pmSort1.showAsDropDown(v_pop_line,false);
        }else if(v==ddbDevices){
            pmSort2.showAsDropDown(v_pop_line,false);
        }else if(v==ddbAreas){
            pmSort3.showAsDropDown(v_pop_line,false);
        }else if(v==btnpocremark){//处理备注
            // The remark screen opens only when the list has rows, and it gets the taskId of row
            // 0.
            if(dcAdapter.getCount()!=0){
                JSONObject item=(JSONObject)dcAdapter.getItem(0);
                Bundle bundle=new Bundle();
                bundle.putString("taskId",item.getString("taskId"));
                startActivityForResult(PcoRemarkActivity.class,RC_SELECT_PCO_REMARK_CODE,bundle);
            }
        }else if(v==tv_common_btn_submit){//上报
            TaskCheckVoidToServer();
        }else if(v==ib_common_reload_btn){
            Log.e(TAG, "重新加载数据");
            // A reload hides the menus, clears the list and the remark area, and fetches the tree
            // again. Menu contents and postParams are left as they were.
            ddl_hide_lv.setVisibility(View.GONE);
            LoadCommonDataFromServer();
            dcAdapter.clear();
            ll_pco_remark.setVisibility(View.GONE);
        }else if(v==btndruguse){
            // The method id comes from postParams and is null if no method has been picked yet.
            Bundle bundle=new Bundle();
            bundle.putString("methodId",postParams.get("methodId"));//方法ID
            startActivityForResult(DrugUseActivity.class,RC_SELECT_DRUG_USE_CODE,bundle);
        }
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
            if(resultCode==Activity.RESULT_OK || resultCode==DataCollectActivity.CANCELCODE) {
                if(requestCode==RC_SELECT_SCAN_CODE){
                        // The scanned text is treated as a device number. If it is empty,
                        // StartActivityForDataCollect opens the product-use screen with a null
                        // methodId.
                        String scanSt=data.getStringExtra("result");
                        Log.e(TAG, "扫描到的值为：" + scanSt);
                        StartActivityForDataCollect(scanSt,null);
                 }else if(requestCode==RC_SELECT_DATA_COLLECT_CODE && resultCode==Activity.RESULT_OK){//数据采集
                    // No data means the product-use screen finished, so row 0, if the list still
                    // holds it, gets drugRecordStatus "0" and is redrawn. Otherwise the deviceInfo JSON names the
                    // collected device, which is located with status 0.
                    if(data==null){//用药使用成功
                        Log.e(TAG, "类型：返回不是设备的数据");
                        if(!dcAdapter.isEmpty()){
                            ((JSONObject)dcAdapter.getItem(0)).put("drugRecordStatus","0");
                            //改变上下文状态
                            dcAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // The returned device gets status 0, which getView shows as collected,
                        // since it is not 2.
                        String deviceInfo=data.getStringExtra("deviceInfo");
                        JSONObject jo=JSON.parseObject(deviceInfo);
                        mDeviceInfoId=jo.getString("id");
                        validateAndLocation(jo,0);
                    }
                }else if(requestCode==RC_SELECT_PCO_REMARK_CODE){//保存PCO备注后更新按钮状态
                     Log.e(TAG, "修改pco备注按钮状态");
                     btnpocremark.setText(getResources().getString(R.string.pco_remark_saved));//处理备注
                     btnpocremark.setBackgroundResource(R.drawable.button_data_collect_saved_bg);//处理备注背景
                }else if(requestCode==RC_SELECT_DRUG_USE_CODE){//用药使用
                    Log.e(TAG, "修改用药使用按钮状态");
                    btndruguse.setText(getResources().getString(R.string.drug_use_saved));//产品使用
                    btndruguse.setBackgroundResource(R.drawable.button_data_collect_saved_bg);//产品使用背景
                    if(!dcAdapter.isEmpty()){
                        ((JSONObject)dcAdapter.getItem(0)).put("drugRecordStatus","0");
                        //改变上下文状态
                        dcAdapter.notifyDataSetChanged();
                    }
                }else if(resultCode==DataCollectActivity.CANCELCODE){//解除采集使用
                    Log.e(TAG, "类型：取消采集的");
                    if(data==null){//用药使用成功
                        ((JSONObject)dcAdapter.getItem(0)).put("drugRecordStatus","2");
                        //改变上下文状态
                        dcAdapter.notifyDataSetChanged();
                    }else{
                        String deviceInfo=data.getStringExtra("deviceInfo");
                        JSONObject jo=JSON.parseObject(deviceInfo);
                        mDeviceInfoId=jo.getString("id");
                        validateAndLocation(jo,2);
                    }
                }else if(requestCode==RC_SELECT_CONFIRM_REPORT){//上报成功
                    Log.e(TAG, "income");
                    // After a successful report the grid, list, remark area and submit button are
                    // all cleared or hidden until the tree is loaded again.
                    tv_common_btn_submit.setVisibility(View.GONE);
                    ddl_hide_lv.setVisibility(View.GONE);
                    fl_data_types.removeAllViews();
                    dcAdapter.clear();
                    ll_pco_remark.setVisibility(View.GONE);
                    showLongToast(getResources().getString(R.string.title_successto));
                }

            }

    }
    /**
     * Tries the rows already in the list first. Only if the device is not there does it redraw the
     * tree to walk the menus to the device's target, method, device type and region. That walk
     * ends in loadDataFromServer, which searches for mDeviceInfoId again.
     */
    void validateAndLocation(JSONObject jo,Integer status){
        if(jo!=null){
            String targetId=jo.getString("targetId");//防治对象
            String deviceId=jo.getString("deviceTypeId");//防治设备
            String methodId=jo.getString("methodId");
            String regionId=jo.getString("regionId");
            boolean isFined=findIndexFromAdapter(status);
            if(!isFined) { //为true代表列表中已有该设备
                Log.e(TAG, "scan......dcAdapter.getCount()=0");
                findAndClickViews(targetId,methodId,deviceId,regionId);
            }
        }else{
            Log.e(TAG, getResources().getString(R.string.title_tip_nodata));
        }
    }
    //改变状态
    private boolean findIndexFromAdapter(Integer status) {
        boolean found=false;
        if(mDeviceInfoId!=null) {
            for(int i=0;i<dcAdapter.getCount();i++){
                JSONObject item=(JSONObject)dcAdapter.getItem(i);
                if(item.getString("deviceId")==null){//防止service返回deviceId为空值
                    continue;
                }
                if(item.getString("deviceId").equals(mDeviceInfoId)){
                    Log.e(TAG, "匹配成功，改掉当前状态");
                    if(status!=null){//为空代表没修改过，由外部修改啊
                        item.put("dataCollectStatus",status);
                    }
                    dcAdapter.notifyDataSetChanged();
                    lv_data_collects.getRefreshableView().setSelection(i);
                    found=true;
                    break;
                }
            }
        }
        return found;
    }
    /**
     * Works on a fresh parse of jaOptionsBak and marks the chosen method, device type and region
     * with mIsBoolean and mIsIndex. It then installs that copy, redraws the grid and checks the
     * target's box. Checking the box fires checkedChangeListener, which starts addDatasToPopMenu
     * and its chain of marker-guided clicks. An id that is not found resolves to index 0, so the
     * first entry is marked instead.
     */
    void findAndClickViews(String targetId,String methodId,String deviceTypeId,String regionId){
        if(jaOptions.size()>0) {
            /*
                对原来的jaOptions进行拷贝
                */
            JSONArray jaArrNew= JSON.parseArray(jaOptionsBak);
            for(int t=0;t<jaArrNew.size();t++){//第一级
                JSONObject item=jaArrNew.getJSONObject(t);
                if(item.getString("id").equals(targetId)){
                    JSONArray jaMethods=item.getJSONArray("methods");
                    // If the target has no methods, the loop stops and the grid is not redrawn, so
                    // nothing is located.
                    if(jaMethods==null||jaMethods.isEmpty()){
                        break;
                    }
                    int mIsIndex=getArrIndexFromArr(jaMethods,methodId);
                    JSONObject hoMethod=jaMethods.getJSONObject(mIsIndex);
                    hoMethod.put("mIsBoolean",true);
                    hoMethod.put("mIsIndex",mIsIndex);
                    JSONArray jaDevices=hoMethod.getJSONArray("deviceTypes");
                    if(jaDevices!=null&&!jaDevices.isEmpty()){
                        int mDeviceIndex=getArrIndexFromArr(jaDevices,deviceTypeId);
                        JSONObject hoDevice=jaDevices.getJSONObject(mDeviceIndex);
                        hoDevice.put("mIsBoolean",true);
                        hoDevice.put("mIsIndex",mDeviceIndex);
                        JSONArray jaRegions= hoDevice.getJSONArray("regions");
                        if(jaRegions!=null&&!jaRegions.isEmpty()){
                            int mRegionsIndex=getArrIndexFromArr(jaRegions,regionId);
                            JSONObject hoRegion=jaRegions.getJSONObject(mRegionsIndex);
                            hoRegion.put("mIsBoolean",true);
                            hoRegion.put("mIsIndex",mRegionsIndex);
                        }
                    }
                    setJaOptions(jaArrNew);
                    addOptions(jaOptions);//绑定页面数据
                    getArrIndexFromfl_data_typesViews(targetId);//模拟点击一级菜单
                    break;
                }
            }
        }
    }
    /**
     * Checks the box whose node id equals targetId, which triggers the cascade, and returns its
     * index. When no box matches, none is checked and the return value is still 0.
     */
    int getArrIndexFromfl_data_typesViews(String targetId){
        int re=0;
        if(fl_data_types.getChildCount()>0){
            for(int f=0;f<fl_data_types.getChildCount();f++){
                View vn=fl_data_types.getChildAt(f);
                if(vn.getTag()!=null) {
                    if(((JSONObject)vn.getTag()).getString("id").equals(targetId)){
                        re=f;
                        ((CheckBox)vn).setChecked(true);//选中了
                        break;
                    }
                }else{
                    Log.e(TAG, "单选按钮上面没有绑定数据...");
                }
            }
        }
        return re;
    }
    /**
     * Returns the position of the entry whose id equals tId, or 0 when the array is empty, tId is
     * null or nothing matches. Example: ids [7,9,12] with tId "9" give 1, and "5" gives 0.
     */
    int getArrIndexFromArr(JSONArray ja,String tId){
        int re=0;
        if(ja!=null&&!ja.isEmpty()&&tId!=null){
            for(int t=0;t<ja.size();t++){
                if(ja.getJSONObject(t).getString("id").equals(tId)){
                    re=t;
                    break;
                }
            }
        }
        return re;
    }
    /**
     * A non-empty device number opens the collection screen. Otherwise methodId goes to the
     * product-use screen, and its result comes back under RC_SELECT_DRUG_USE_CODE.
     */
    void StartActivityForDataCollect(String deviceNumber,String methodId){//采集附带的防治方法
        Bundle bundle=new Bundle();
        if (!TextUtils.isEmpty(deviceNumber)){
            bundle.putString("deviceNumber",deviceNumber);
            startActivityForResult(DataCollectActivity.class,RC_SELECT_DATA_COLLECT_CODE,bundle);
        }else{
            bundle.putString("methodId",methodId);//方法ID
            startActivityForResult(DrugUseActivity.class,RC_SELECT_DRUG_USE_CODE,bundle);
        }

    }
    /**
     * 数据适配器-DataCollectListAdapter
     */
    private class DataCollectListAdapter extends MapAdapter {

        public DataCollectListAdapter(Context context, AdapterView<ListAdapter> adapterView) {
            super(context, adapterView);
        }
        class ViewHolder {
            TextView tv_dc_name;//设备号
            Button btn_collect;//待采集
            Button btn_collected;//已采集
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DataCollectListAdapter.ViewHolder vh;
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_data_collect_lv, null);
                vh= new DataCollectListAdapter.ViewHolder();
                vh.tv_dc_name=(TextView)convertView.findViewById(R.id.tv_dc_name);
                vh.btn_collect=(Button) convertView.findViewById(R.id.btn_collect);
                vh.btn_collected=(Button)convertView.findViewById(R.id.btn_collected);
                convertView.setTag(vh);
            }else{
                vh=(DataCollectListAdapter.ViewHolder) convertView.getTag();
            }
            // Rows hold JSONObjects, so status changes written by onActivityResult or
            // findIndexFromAdapter show up as soon as the list is redrawn.
            final JSONObject item=(JSONObject)getItem(position);
            String tempName=item.getString("deviceNumber");
            //给_ID赋予动画
            String deviceId=item.getString("deviceId");
            // The row for the pending device grows to 1.08 times its size and shrinks back, taking
            // 400 ms each way because of the single reverse repeat. mDeviceInfoId is then cleared,
            // so the pulse plays only on the first draw after a locate.
            if(deviceId!=null&&deviceId.equals(mDeviceInfoId)){
                ValueAnimator scaleXAnimator=ObjectAnimator.ofFloat(convertView,"scaleX",1.0f,1.08f);//放大1.08倍
                scaleXAnimator.setRepeatCount(1);//大小-小
                scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
                ValueAnimator scaleYAnimator=ObjectAnimator.ofFloat(convertView,"scaleY",1.0f,1.08f);
                scaleYAnimator.setRepeatCount(1);
                scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
                AnimatorSet as=new AnimatorSet();
                as.playTogether(scaleXAnimator,scaleYAnimator);
                as.setDuration(400);
                as.start();
                mDeviceInfoId=null;
            }
            //用药和采集逻辑
            if(!TextUtils.isEmpty(tempName)){//采集逻辑
                tempName= CherryUtils.subStringDeviceNumber(tempName);
                vh.tv_dc_name.setText(tempName);
            }else{
                vh.tv_dc_name.setText(item.getString("methodName"));
            }
            String dataCollectStatus=item.getString("dataCollectStatus");
            String drugRecordStatus=item.getString("drugRecordStatus");
            // With no status at all, only the collect button shows, and it starts collection or
            // product use for the row. A status shows the collected button only when it matches
            // the row kind: drugRecordStatus for product-use rows, dataCollectStatus for device
            // rows. Example: a device row with dataCollectStatus "2" shows the canceled label;
            // with "0" it shows the collected label, and tapping it reopens the flow.
            if(dataCollectStatus==null&&drugRecordStatus==null){
                vh.btn_collect.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        String deviceNumber=item.getString("deviceNumber");
                        StartActivityForDataCollect(deviceNumber,item.getString("methodId"));
                    }
                });
                vh.btn_collect.setVisibility(View.VISIBLE);
                vh.btn_collected.setVisibility(View.GONE);
            }else{
                if(drugRecordStatus!=null&&TextUtils.isEmpty(tempName)){//用药使用
                    vh.btn_collected.setVisibility(View.VISIBLE);
                    vh.btn_collect.setVisibility(View.GONE);
                }else if(dataCollectStatus!=null&&!TextUtils.isEmpty(tempName)){//采集逻辑
                    vh.btn_collected.setVisibility(View.VISIBLE);
                    vh.btn_collect.setVisibility(View.GONE);
                }else{
                    vh.btn_collect.setVisibility(View.VISIBLE);
                    vh.btn_collected.setVisibility(View.GONE);
                }
                //状态为2时显示已取消
                if(dataCollectStatus!=null&&"2".equals(dataCollectStatus)){
                    vh.btn_collected.setText(getResources().getString(R.string.title_canceled));
                    vh.btn_collected.setBackgroundResource(R.drawable.btn_data_collected_cancel_item);
                }else if(drugRecordStatus!=null&&"2".equals(drugRecordStatus)){
                    vh.btn_collected.setText(getResources().getString(R.string.title_canceled));
                    vh.btn_collected.setBackgroundResource(R.drawable.btn_data_collected_cancel_item);
                }else{
                    vh.btn_collect.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            String deviceNumber=item.getString("deviceNumber");
                            StartActivityForDataCollect(deviceNumber,item.getString("methodId"));
                        }
                    });
                    vh.btn_collected.setText(getResources().getString(R.string.btn_collected));
                    vh.btn_collected.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            String deviceNumber=item.getString("deviceNumber");
                            StartActivityForDataCollect(deviceNumber,item.getString("methodId"));
                        }
                    });
                    vh.btn_collected.setBackgroundResource(R.drawable.btn_data_collected_item);
                }

            }
            return convertView;
        }
    }

}
