package com.renrinix;

import android.app.Application;
import android.content.SharedPreferences;

import com.renrinix.config.Config;

import java.io.File;

/**
 * 应用程序对象：保存程序设置(SharedPreferences)，并在启动时创建本地数据目录。
 */
public class Renrinix extends Application {

	/** 程序设置文件名 */
	private static final String SETTING_NAME = "setting";

	private static SharedPreferences setting;

	@Override
	public void onCreate() {
		super.onCreate();
		setting = getSharedPreferences(SETTING_NAME, MODE_PRIVATE);
		// 拍照、压缩图片等写入的目录
		new File(Config.DATA_PATH).mkdirs();
		new File(Config.TEMP_PATH).mkdirs();
	}

	/**
	 * 返回程序设置；程序对象创建之前为null。
	 */
	public static SharedPreferences getSetting() {
		return setting;
	}

	public static void setSetting(String key, String value) {
		setting.edit().putString(key, value).commit();
	}

	public static void setSetting(String key, boolean value) {
		setting.edit().putBoolean(key, value).commit();
	}

	public static void setSetting(String key, int value) {
		setting.edit().putInt(key, value).commit();
	}

	public static void removeSetting(String key) {
		setting.edit().remove(key).commit();
	}

}
