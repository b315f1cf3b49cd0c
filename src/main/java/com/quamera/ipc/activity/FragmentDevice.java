/*
 * Shows the device tab: a list backed by dataList, a "no device" image, a title bar with add and
 * refresh buttons, and a pull-to-refresh scroll view. dataList is shared with DeviceListAdapter,
 * so notifyDeviceItemOnline refills it in place, online devices first, and then tells the adapter.
 * The refresh button reads the network mode from DoyogAPI and compares it with Utils.CUR_MODE.
 * Depending on the result it opens the player for the first linked device, restarts MainActivity
 * with a fresh device list, or posts message codes to mainHandler. Pull-to-refresh and
 * tofreshThread only post codes to mainHandler.
 */
package com.quamera.ipc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.DoyogAPI.DevicePerItem;
import com.quamera.ipc.adapter.DeviceListAdapter;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.util.WIFIUtil;
import com.quamera.ipc.view.NoScrollListView;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ttcam.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Passing data through the constructor needs this suppression. When the system recreates the
 * fragment it uses the no-argument constructor, so the list is lost and the handler is taken from
 * MainActivity.
 */
@SuppressLint("ValidFragment")
public class FragmentDevice extends Fragment{
	private Context context;
	public Fragment fragment;
	private View view;
	private Handler mainHandler;
	private NoScrollListView devicelistview;
	private TitleBarView titleBar;
	private DeviceListAdapter listAdapter;
	/**
	 * The adapter is given this same list object, so notifyDeviceItemOnline clears and refills it
	 * instead of assigning a new list.
	 */
	private ArrayList<DeviceInfo> dataList=new ArrayList<DeviceInfo>();
	private ImageView nodeviceImg;
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	public FragmentDevice() {
		super();
	}
	
	/**
	 * Both arguments are kept by reference, so the caller's list and the adapter share one object.
	 */
	public FragmentDevice(ArrayList<DeviceInfo> dataList,Handler mainHandler) {
		this.dataList=dataList;
		this.mainHandler=mainHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_device, container, false);
		context=view.getContext();
		fragment=this;
		// After the system recreates the fragment, the no-argument constructor leaves mainHandler
		// null. The handler is then read from the host, which must be a MainActivity or the cast
		// fails.
		if(mainHandler==null) mainHandler=((MainActivity)getActivity()).mainHandler;
		
		initTitleBar();
		initRefreshScrollView();
		
		devicelistview=(NoScrollListView) view.findViewById(R.id.devicelistview);
		listAdapter=new DeviceListAdapter(view,dataList,mainHandler);
		devicelistview.setAdapter(listAdapter);
		
		nodeviceImg=(ImageView) view.findViewById(R.id.nodeviceImg);
		// This only hides the image. With an empty list the image keeps whatever visibility the
		// layout gives it.
		if(dataList.size()>0){
			nodeviceImg.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Must run after onCreateView, which sets listAdapter and nodeviceImg. The split keeps each
	 * group's order: [A off, B on, C off, D on] becomes [B, D, A, C]. Items are copied into the
	 * two local lists before dataList is cleared, so passing dataList itself also works.
	 */
	public void notifyDeviceItemOnline(ArrayList<DeviceInfo> newDataList){
		//向设备列表添加数据并排序
		ArrayList<DeviceInfo> onlineList=new ArrayList<DeviceInfo>();
		ArrayList<DeviceInfo> offlineList=new ArrayList<DeviceInfo>();
		
		for(DeviceInfo devInfo: newDataList ) {
			if(devInfo.isOnLine()){
				onlineList.add(devInfo);
			}else{
				offlineList.add(devInfo);
			}
		}
		
		dataList.clear();
		dataList.addAll(onlineList);
		dataList.addAll(offlineList);

		listAdapter.notifyDataSetChanged();
		
		// The "no device" image shows only while the list is empty.
		if(dataList.size()==0){
			nodeviceImg.setVisibility(View.VISIBLE);
		}else{
			nodeviceImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the progress indicator that initTitleBar turns on.
	 */
	public void setTitleProgreGone(){
		titleBar.setProgressVisisble(View.GONE);
	}
	
	private void initTitleBar(){
		titleBar=(TitleBarView) view.findViewById(R.id.device_title_bar);
		titleBar.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
		titleBar.setTitleText(R.string.menu_device);
		titleBar.setBtnRightImage(R.drawable.device_add_icon);
		titleBar.setProgressVisisble(View.VISIBLE);
		titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addIntent=new Intent();
				addIntent.setClass(fragment.getActivity(), ScanDeviceCodeActivity.class);
				// The request is started on the host activity, so the result returns to that
				// activity's onActivityResult with MainActivity.SETTING_CODE, not to this
				// fragment.
				fragment.getActivity().startActivityForResult(addIntent, MainActivity.SETTING_CODE);
				fragment.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		
		titleBar.setFreshBtnVisible();
        titleBar.getFreshBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Per the log below, 1 means AP and 2 means IP. Code -268374014 gives 1; the other
				// two codes give 2 unless the connected SSID is "HDQ9", which gives 1; any other
				// code keeps the default 1.
				int curmode=1;
				int mode=DoyogAPI.getInstance().DoyogLibGetSystemNetworkMode();
				if (mode == -268374014) {
					curmode=1;
				}else if ((mode == -268374013) || (mode == -268374012)) {
					curmode=2;
					@SuppressWarnings("static-access")
					String curSSID=WIFIUtil.getConnectedSSID(context);
					if(curSSID!=null && "HDQ9".equals(curSSID)){
						curmode=1;
					}
				}
				
				Log.i("BaseActivity","模式 mode:"+(Utils.CUR_MODE==1?"AP":"IP")+" TO "+(curmode==1?"AP":"IP"));
				// This branch runs when the mode differs from Utils.CUR_MODE as last recorded.
				if(curmode!=Utils.CUR_MODE){
					// The SDK fills up to 50 slots and unfilled slots stay null. In the AP loop a
					// null slot throws inside the try, and the empty catch moves on to the next
					// slot.
					DevicePerItem []devItems = new DevicePerItem[50];
					DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
					if(curmode==1){
						for(int i=0;i<devItems.length;i++){
							DevicePerItem dev = devItems[i];
							try {
								int iret=DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
								// Only the first device whose link check returns 1 is opened, and
								// break ends the search. If none matches, nothing is opened, but
								// CUR_MODE is still updated below.
								if(iret==1){
										Log.i("BaseActivity","AP模式 :"+dev.deviceId);
										Intent loIntent = new Intent(context,PlayerAPActivity.class);
										loIntent.putExtra("deviceId", dev.deviceId);
										loIntent.putExtra("deviceType", 1);
										loIntent.putExtra("deviceAlias", dev.deviceAlias==null?"":dev.deviceAlias);
										
										startActivity(loIntent);
										SysApplication.getInstance().closeAllActivitys();
										break;
								}
							} catch (Exception e) {
							}
						}
					}else{
						// Only alias and id are copied into each DeviceInfo; here null slots are
						// skipped by the explicit check.
						ArrayList<DeviceInfo> deviceItems=new ArrayList<DeviceInfo>();
						for(int i=0;i<devItems.length;i++){
							if(devItems[i]!=null){
							DeviceInfo info=new DeviceInfo();
							info.setDeviceAlias(devItems[i].deviceAlias);
							info.setDeviceId(devItems[i].deviceId);
							deviceItems.add(info);
							}
						}
						
						Intent mainIntent = new Intent(context,MainActivity.class);
						mainIntent.putExtra("deviceList", deviceItems);
						mainIntent.putExtra("notifyStatus", "0");
						startActivity(mainIntent);
						
						SysApplication.getInstance().closeAllActivitys();
					}
					
					// Runs after either branch, whether or not a new screen was started.
					Utils.CUR_MODE=curmode;
				}else if(curmode==1){
					DevicePerItem[] devItems = new DevicePerItem[50];
					DoyogAPI.getInstance().DoyogLibGetAllDeviceItem(devItems);
					for(int i=0;i<devItems.length;i++){
						DevicePerItem dev = devItems[i];
						try {
							int iret=DoyogAPI.getInstance().DoyogLibCheckDeviceLinkSuccessed(dev.deviceId);
							if(iret==1){
									Log.i("BaseActivity","AP模式 :"+dev.deviceId);
									Intent loIntent = new Intent(context,PlayerAPActivity.class);
									loIntent.putExtra("deviceId", dev.deviceId);
									loIntent.putExtra("deviceType", 1);
									loIntent.putExtra("deviceAlias", dev.deviceAlias==null?"":dev.deviceAlias);
									
									startActivity(loIntent);
									SysApplication.getInstance().closeAllActivitys();
									return;
							}
						} catch (Exception e) {
						}
					}
				}else{
					// Same mode and IP: codes 4 and 17 are sent now, and tofreshThread sends code
					// 2 about 1.5 seconds later. This is the same 4-then-2 order that GetDataTask
					// uses.
					mainHandler.sendEmptyMessage(4);
					mainHandler.sendEmptyMessage(17);
					new Thread(new tofreshThread()).start();
				}
			}
		});
	}
    
    /**
     * Runs on a plain thread, since Handler.sendEmptyMessage may be called from any thread and
     * delivers on the handler's looper. An interrupt is printed and code 2 is still sent.
     */
    class tofreshThread implements Runnable{
		@Override
		public void run() {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mainHandler.sendEmptyMessage(2);
		}
    }
    
    //下拉刷新
    private void initRefreshScrollView(){
    	mPullRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.mySDDFDscrollview);
    	mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(getResources().getString(
				R.string.refresh_pulltofresh));
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(
				R.string.refresh_freshing));
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(
				R.string.refresh_releasetofresh));
    	//下拉刷新模式
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
    }
    
    /**
     * doInBackground sends code 4, waits one second and sends code 2; it returns null only when
     * interrupted. onPostExecute runs on the main thread in both cases, stamps the last-updated
     * label and ends the refresh animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				mainHandler.sendEmptyMessage(4);
				Thread.sleep(1000);
				mainHandler.sendEmptyMessage(2);
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
				return null;
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(Utils.mdSdf.format(new Date()));
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
    
}
