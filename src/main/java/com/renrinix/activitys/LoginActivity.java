/*
 * Shows a login form filled from stored settings and posts the entered username and password to
 * the server when the button is tapped. On success it stores the returned employee object in
 * Config and in settings, keeps the username, drops any stored password and turns on autologin. It
 * then opens MainActivity as a fresh task and saves the session id. While a request runs, the
 * button is disabled and a loading dialog shows; onReturn undoes both.
 */
package com.renrinix.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.Renrinix;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.RequestResultTask;
import com.renrinix.base.BaseActivity;
import com.renrinix.config.Config;
import com.renrinix.http.HttpNetClient;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLogin;
	private EditText edUserName;
	private EditText edPassword;
	private ImageView ivPhoto;
	private boolean isShowPhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The views are looked up before the stored values are written into them.
		initViews();
		initEvents();
		String username = Renrinix.getSetting().getString("username", null);
		// doLogin removes this setting on success, so after one login here the password field
		// starts empty.
		String password = Renrinix.getSetting().getString("password", null);
		edUserName.setText(username);
		edPassword.setText(password);

	}

	@Override
	protected void initViews() {
		btnLogin = (Button) findViewById(R.id.loginButton);
		edUserName = (EditText) findViewById(R.id.username);
		edPassword = (EditText) findViewById(R.id.password);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
	}

	@Override
	protected void initEvents() {
		btnLogin.setOnClickListener(this);
	}

	public void doLogin(String username,String password) {

		RequestResultTask loginTask = new RequestResultTask(mAsyncTasks){
			@Override
			public void onReturn(HttpAsyncTask.HttpResult httpResult) {
				btnLogin.setEnabled(true);
				hideLoadingDialog();
			}

			@Override
			public void onSuccess(Object data) {
				Config.setEmployeeObj(((JSONObject)data).getJSONObject("employee"));
				Renrinix.setSetting("username", username);
				Renrinix.removeSetting("password");
				Renrinix.setSetting("jsonEmployee", Config.getEmployeeObj().toJSONString());
				Renrinix.setSetting("autologin", true);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				// Clearing the task means Back from MainActivity does not return to this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				defaultFinish();
				overridePendingTransition(R.anim.fade_out, R.anim.fade_in);

				//记录登录标识
				String sessionId = HttpNetClient.getSessionId();
				if (sessionId != null) {
					HttpNetClient.saveSessionId(sessionId);
				}
			}

			@Override
			public void onBusinessError(int errorCode, String errorMsg, Object data) {
				showShortToast(errorMsg);
			}

			@Override
			public void onError(int statusCode, String data) {
				// A non-200 status is reported as a connection failure; a 200 that still failed
				// gets the try-later message.
				if (statusCode != 200) {
					showShortToast("登录失败，无法连接服务器");
				} else {
					showShortToast("登录失败，请稍后再试");
				}
			}

		};
		btnLogin.setEnabled(false);
		showLoadingDialog("正在登录...");
		// The old session id is dropped before logging in; onSuccess saves the new one from
		// HttpNetClient.
		Renrinix.removeSetting("jsessionId");
		loginTask.setUrl("http://www.service.example/userlogin.action").addParams("username", username).addParams("password",password).start();
	}
	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			String username = edUserName.getText().toString();
			String password = edPassword.getText().toString();
			doLogin(username,password);
		}
	}
}
