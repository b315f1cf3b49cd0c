/*
 * Lets the user change the password of the device named by the "deviceId" intent extra. The click
 * listener checks the three typed passwords on the UI thread and, only when they pass, shows a
 * loading dialog and starts SetPwdThread, which calls the SDK off the UI thread. The thread turns
 * the SDK result into message 1, 2 or 3 for UiHandler, which closes the dialog, shows a toast and
 * finishes the activity only on success. The typed passwords reach the thread through the oldPwd,
 * newpwd and confrimpwd fields, so they must be set before the thread starts.
 */
package com.quamera.ipc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.LoadingDialog;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

/***
 * 修改设备密码界面
 */
public class DeviceModifyPwdActivity extends BaseActivity {
		
	private TitleBarView setting_pwd_bar;
	private RelativeLayout addConfirm_btn;
	
	private EditText oldpwd_text,newpwd_text,confrimpwd_text;
	
	private  UiHandler handler;
	private String deviceId = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		
		deviceId =  getIntent().getStringExtra("deviceId");
		
		initView();
		
		// Created on the main thread, so the handler is bound to the main looper and handleMessage
		// runs where views and toasts may be touched.
		handler = new UiHandler();
		doyogApi = DoyogAPI.getInstance();
		
		addConfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				oldPwd = oldpwd_text.getText().toString();
				newpwd = newpwd_text.getText().toString();
				confrimpwd = confrimpwd_text.getText().toString();
				
				
				// Checks stop at the first failure: any empty field, then a new/confirm mismatch,
				// then length. For example "abc" and "abd" get the mismatch toast, and a matching
				// 21-character pair gets the length toast while 20 passes. Only the new password
				// is measured, since by then the confirmation equals it.
				if("".equals(oldPwd) || "".equals(newpwd) || "".equals(confrimpwd) ){
					ToastMessage(R.string.pwdnotemtpy);
				}else if(!newpwd.equals(confrimpwd)){
					ToastMessage(R.string.nottheasme);
				}else if(newpwd.length() > 20){
					ToastMessage(R.string.maxlengpwd);
				}else{
					// Each message code the worker posts closes this dialog, so every start is
					// paired with one close.
					LoadingDlg.showDialog();
					new Thread(new SetPwdThread()).start();
					
				}
				
			}
		});
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	
	private void initTitleBar() {
		
		setting_pwd_bar = (TitleBarView) findViewById(R.id.setting_pwd_bar);
		setting_pwd_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		
		setting_pwd_bar.setTitleText(R.string.modifypwd);
		setting_pwd_bar.setBtnLeftImage(R.drawable.back);
		setting_pwd_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{  
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			setting_pwd_bar.setTitleTopMaging(statusBarHeight);
		}
	}
	
	private LoadingDialog LoadingDlg;
	private DoyogAPI doyogApi;
	String oldPwd,newpwd,confrimpwd;
	public void initView() {
		initTitleBar();
		oldpwd_text = (EditText)findViewById(R.id.oldpwd_text);
		newpwd_text = (EditText)findViewById(R.id.newpwd_text);
		confrimpwd_text = (EditText)findViewById(R.id.confrimpwd_text);
		addConfirm_btn = (RelativeLayout) findViewById(R.id.addConfirm_btn);
		LoadingDlg= new LoadingDialog(this, R.layout.dialog_loading);
	}
	
	class SetPwdThread extends Thread{

		@Override
		public void run() {

			int result  = doyogApi.DoyogLibChangeDevicePassword(deviceId, oldPwd, newpwd);
			
			// Result 1 is success and -1 becomes code 2, shown as a wrong old password; any other
			// value becomes the generic failure code 3.
			if(result == 1){
				handler.sendEmptyMessage(1);
			}else if(result == -1){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(3);
			}
			
		}
		
	}

	
	class UiHandler extends Handler{
		public UiHandler(){
		}
		
		public UiHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.setting_success);
					// Only success leaves the screen; on codes 2 and 3 the fields keep their text.
					activityfinish();
					break;
				case 2:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.oldpwderror);
					break;
				case 3:
					LoadingDlg.closeDialog();
					ToastMessage(R.string.setting_fail);
					break;
				default:
					break;
			}
		}
	}
	
}
