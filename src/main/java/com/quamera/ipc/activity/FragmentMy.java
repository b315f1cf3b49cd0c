/*
 * Shows the "my" tab: a title bar, the app version, rows that open the album and feedback screens,
 * a notification switch and an exit row. Actions beyond this tab go to mainHandler as message
 * codes. Code 5 is sent when the switch is turned on while system notifications are enabled, 6
 * when it is turned off, and 7 when exit is confirmed. The switch's starting state comes from
 * notifyStatus.
 */
package com.quamera.ipc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.util.NotificationsUtils;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.view.UISwitchButton;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ttcam.R;

/**
 * Constructor arguments need this suppression. A system-recreated instance uses the no-argument
 * constructor, which leaves notifyStatus at "0"; mainHandler is then taken from MainActivity.
 */
@SuppressLint("ValidFragment")
public class FragmentMy extends Fragment{
	private Handler mainHandler;
	private Context context;
	public Fragment fragment;
	private View view;
	private TitleBarView titleBar;
	private RelativeLayout album_layout;
	private RelativeLayout PushMessage_layout;
	private RelativeLayout exitapp_layout;
	private RelativeLayout feeback_layout;
	
	/**
	 * Only "1" shows the switch as on; any other value, null included, shows it off.
	 */
	private String notifyStatus="0";
	private UISwitchButton switch_notify;
	
	public FragmentMy() {
		super();
	}
	
	public FragmentMy(Handler mainHandler,String notifyStatus) {
		this.mainHandler=mainHandler;
		this.notifyStatus=notifyStatus;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_my, container, false);
		context=view.getContext();
		fragment=this;
		// A recreated instance has no handler, so it is read from the host, which must be a
		// MainActivity.
		if(mainHandler==null) mainHandler=((MainActivity)getActivity()).mainHandler;
		initView();
		TextView version=(TextView) view.findViewById(R.id.version_textview);
		//获取packagemanager的实例  
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			// The version comes from the package named "com.quamera.ipc". If that package is
			// not found, the exception is logged and the text is left unchanged.
			packInfo = packageManager.getPackageInfo("com.quamera.ipc",0);
			version.setText("TT Cam V"+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	private void initTitleBar(){
		titleBar=(TitleBarView) view.findViewById(R.id.my_title_bar);
		titleBar.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		titleBar.setTitleText(R.string.menu_my);
		// Same status bar handling as the other screens: the bar is made translucent and the title
		// bar is moved down by its height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
	}
	
	@SuppressLint("InlinedApi")
	private void initView(){
		initTitleBar();
		
		PushMessage_layout=(RelativeLayout) view.findViewById(R.id.PushMessage_layout);
		album_layout=(RelativeLayout) view.findViewById(R.id.album_layout);
		album_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the album with the same slide transition used by the add and feedback
				// screens.
				Intent intent=new Intent(fragment.getActivity(), MyAlbumActivity.class);
				fragment.getActivity().startActivity(intent);
				fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		switch_notify=(UISwitchButton) view.findViewById(R.id.switch_notify);
		// The state is set before the listener is attached, so this first setChecked sends no
		// message.
		if("1".equals(notifyStatus)){
			switch_notify.setChecked(true);
		}else{
			switch_notify.setChecked(false);
		}
		switch_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					//打开了开关  
					if(NotificationsUtils.isNotificationEnabled(context)){
						mainHandler.sendEmptyMessage(5);
					}else{
						switch_notify.setChecked(false);
						new AlertDialog(context).builder()
						.setTitle(getResources().getString(R.string.notice))
						.setMsg(getResources().getString(R.string.notify_setting))
						.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_SETTINGS opens the top-level Settings screen, not a page
								// for this app.
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								startActivity(intent);
						}
						}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
					}
				} else {
					//关闭了开关  
					mainHandler.sendEmptyMessage(6);
			}
			}
		});
		
		exitapp_layout=(RelativeLayout) view.findViewById(R.id.exitapp_layout);
		exitapp_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit happens only after confirmation: the positive button sends code 7, and
				// cancel sends nothing.
				new AlertDialog(context).builder()
				.setTitle(getResources().getString(R.string.notice))
				.setMsg(getResources().getString(R.string.exit_app)).setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainHandler.sendEmptyMessage(7);
						
				}
				}).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
			}
		});
		
		feeback_layout=(RelativeLayout) view.findViewById(R.id.feeback_layout);
		feeback_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens FeedBackActivity, which sends the feedback itself and then closes.
				Intent intent=new Intent(fragment.getActivity(), FeedBackActivity.class);
				fragment.getActivity().startActivity(intent);
				fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
	}
}
