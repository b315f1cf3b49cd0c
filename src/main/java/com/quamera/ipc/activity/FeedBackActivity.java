/*
 * Lets the user send a feedback message through DoyogAPI. onCreate builds the title bar and text
 * fields via initView, then assembles systemMsg: a parenthesised summary of device brand, model,
 * OS version and a network label, fixed for the screen's life. On submit, the content must be at
 * least 10 characters and no longer than a maximum that shrinks as systemMsg and the second field
 * grow. A passing message is sent as content, then systemMsg, then the second field's text, and
 * the screen closes.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrenor.sdk.DoyogAPI;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.SystemUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

public class FeedBackActivity extends BaseActivity {

	
	private EditText content,mobile;
	private RelativeLayout submitBtn;
	private TitleBarView myalbum_title_bar;
	private String systemMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		
		ConnectivityManager mConnectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		 NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		 // no active network: leave the network type empty
		 int netType = info != null ? info.getType() : -1;
		 int netSubtype = info != null ? info.getSubtype() : -1;
		 String netTypeStr="";
		 // The label is "WIFI" for Wi-Fi, and a fixed mobile-network label only for a UMTS mobile
		 // connection that is not roaming. Every other case, including no network (type -1),
		 // leaves it empty.
		 if (netType == ConnectivityManager.TYPE_WIFI) {
			   netTypeStr = "WIFI";
		 } else if (netType == ConnectivityManager.TYPE_MOBILE
		  && netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
		  && !mTelephony.isNetworkRoaming()) {
			 netTypeStr = "移动网络";
		 }
		 
		 // Example: brand X, model Y and version 9 on Wi-Fi give "(X,Y,9,WIFI)"; with an empty
		 // label the string ends in ",)".
		 systemMsg="("+SystemUtil.getDeviceBrand()+","+SystemUtil.getSystemModel()+","+SystemUtil.getSystemVersion()+","+netTypeStr+")";
		 Log.i("oddd",systemMsg);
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
	/**
	 * On KitKat and later the status bar is made translucent, so the title bar is moved down by
	 * the status bar height to keep its contents out from under it.
	 */
	private void initTitleBar(){
		myalbum_title_bar = (TitleBarView) findViewById(R.id.myalbum_title_bar);
		myalbum_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		myalbum_title_bar.setTitleText(R.string.feed_back);
		myalbum_title_bar.setBtnLeftImage(R.drawable.back);
		myalbum_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			myalbum_title_bar.setTitleTopMaging(statusBarHeight);
		}
	}
	
    public void initView(){
    	initTitleBar();
    	content=(EditText) findViewById(R.id.content);
    	mobile=(EditText) findViewById(R.id.mobile);
    	
    	content.setHint(getResources().getString(R.string.feedcontenxt));
    	mobile.setHint(getResources().getString(R.string.feedmobile));
    	
    	submitBtn=(RelativeLayout) findViewById(R.id.submitBtn);
    	submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentStr=content.getText().toString();
				String mobileStr=mobile.getText().toString();
				
				// The whole sent text is held to 200 characters, and the content gets what
				// systemMsg and the second field leave. Example: a 30-character systemMsg and an
				// 11-character number give maxLength 159. When maxLength is below 10, no content
				// can pass both checks.
				int maxLength=200-systemMsg.length()-mobileStr.length();
				if(contentStr.length()<10){
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.content_short),Toast.LENGTH_SHORT).show();
					return;
				}
				if(contentStr.length()>maxLength){
					Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.content_long),Toast.LENGTH_SHORT).show();
					return;
				}
				// The three parts are joined with no separator; the parentheses of systemMsg mark
				// where the content ends.
				DoyogAPI.getInstance().DoyogLibFeedbackMessage(contentStr+systemMsg+mobileStr);
				Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.thanks_feeback),Toast.LENGTH_SHORT).show();
				FeedBackActivity.this.finish();
			}
		});
    }
}
