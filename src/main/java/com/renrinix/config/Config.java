/*
 * Holds app-wide constants: storage paths under external storage, activity request codes and pixel
 * limits for image processing. It also holds the current employee, customer and plan as JSON
 * objects. Each of the three is cached in a static field and written to the app settings as a JSON
 * string under its own key, so a getter can rebuild it from the stored string. Its setter is the
 * only code here that writes or removes that stored copy. The screen width, height and density
 * fields start at 0 and keep that value until other code assigns them.
 */
package com.renrinix.config;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.Renrinix;

/***
 * 
 * 全局的常量
 * 
 */
public class Config {
	
	/**服务器地址*/
	public final static String SERVER_URL = Server.URL;
	/**本地数据根目录*/
	public final static String DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/inline/";
	/**本地缓存目录*/
	public final static String TEMP_PATH = DATA_PATH + "temp/";
	/** 程序日志文件夹 */
	public final static String LOG_PATH = DATA_PATH +  "log/";

	/**图片裁剪临时文件*/
	public final static String CROP_TEMP_FILE = TEMP_PATH + "crop_temp.jpg";
	/**拍照的临时文件*/
	public final static String TAKE_PHOTO_TEMP_FILE = TEMP_PATH + "take_photo_temp.jpg";
	
	
	/** 屏幕宽度 */
	public static int screenWidth = 0;
	/** 屏幕高度 */
	public static int screenHeight = 0;
	/** 屏幕像素密度 */
	public static float screenDensity = 0;
	
	/** 跳转请求码 */
	public static final int RC_ADD = 1;
	public static final int RC_MODIFY = 2;
	public static final int RC_SELECT_BUCKET = 3;
	public static final int RC_SELECT_IMAGE = 4;
	public static final int RC_IMAGE_CROP = 5;
	public static final int RC_TAKE_PHOTO = 6;

	/** 图片处理时，最大允许的像素，16K像素(128*128)。 */
	public static final int IMAGE_PIXELS_SMALL = 128*128;
	/** 图片处理时，最大允许的像素，90K像素(300*300)。 */
	public static final int IMAGE_PIXELS_MIDDLE = 300*300;
	/** 图片处理时，最大允许的像素，1M像素(1000*1000)。 */
	public static final int IMAGE_PIXELS_BIG = 1000*1000;
	/** 图片处理时，最大允许的像素，不限制。 */
	public static final int IMAGE_PIXELS_UNLIMITED = Integer.MAX_VALUE;

	
	/** 当前员工对象 JSON */
	private static JSONObject employeeObj = null;
	/** 当前操作的客户对象 JSON */
	private static JSONObject customerObj = null;
	/** 当前操作的计划对象 JSON */
	private static JSONObject planObj = null;
		
	/**
	 * 返回当前登陆的员工大对象。
	 */
	public static JSONObject getEmployeeObj() {
		// Loads lazily: only when nothing is cached does it read the jsonEmployee string and parse
		// it. If no string is stored, the result is null and the lookup repeats on the next call.
		if(employeeObj == null){
			String temp = Renrinix.getSetting().getString("jsonEmployee", null);
			if(temp!=null){
				employeeObj = JSONObject.parseObject(temp);
			}
		}
		return employeeObj;
	}
	
	/**
	 * 设置当前登陆的员工大对象。登出时，置为null。
	 * 
	 * @param employeeObj
	 */
	public static void setEmployeeObj(JSONObject employeeObj) {
		Config.employeeObj = employeeObj;
		if(employeeObj!=null){
			// The JSON string is produced now, so changes made to the object after this call are
			// kept in memory only until the setter runs again.
			Renrinix.setSetting("jsonEmployee",employeeObj.toJSONString());
		}
		else{
			Renrinix.removeSetting("jsonEmployee");
		}
	}
	
	public static JSONObject getCustomerObj() {
		if(customerObj == null){
			String temp = Renrinix.getSetting().getString("jsonCustomer", null);
			if(temp!=null){
				customerObj = JSONObject.parseObject(temp);
			}
		}
		return customerObj;
	}

	public static void setCustomerObj(JSONObject customerObj) {
		Config.customerObj = customerObj;
		if(customerObj!=null){
			Renrinix.setSetting("jsonCustomer",customerObj.toJSONString());
		}
		else{
			Renrinix.removeSetting("jsonCustomer");
		}
	}

	public static JSONObject getPlanObj() {
		if(planObj == null){
			String temp = Renrinix.getSetting().getString("jsonPlan", null);
			if(temp!=null){
				planObj = JSONObject.parseObject(temp);
			}
		}
		return planObj;
	}

	public static void setPlanObj(JSONObject planObj) {
		Config.planObj = planObj;
		if(planObj!=null){
			Renrinix.setSetting("jsonPlan",planObj.toJSONString());
		}
		else{
			Renrinix.removeSetting("jsonPlan");
		}
	}
	
}
