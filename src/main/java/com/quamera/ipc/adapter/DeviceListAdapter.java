/*
 * Shows the device list, one row per DeviceInfo with a preview background, a name like "alias(id)"
 * and buttons whose behavior depends on whether the device is online. Online rows send what 11
 * messages to the Handler, with arg1 1 for the settings button and 2 for play or a tap on the row.
 * Offline rows open DeviceOffLineSettingActivity for a result instead. Every row's delete button
 * sends what 14 with the device id, and the View passed in supplies the Context for inflating and
 * for starting activities.
 */
package com.quamera.ipc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.activity.DeviceOffLineSettingActivity;
import com.quamera.ipc.activity.MainActivity;
import com.quamera.ipc.bean.DevItemHolder;
import com.quamera.ipc.bean.DeviceInfo;
import com.quamera.ipc.util.Commend;
import com.quamera.ttcam.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

	private ArrayList<DeviceInfo> list;
	/**
	 * Only its Context is used; the offline settings click casts it to Activity, so it must come
	 * from an Activity.
	 */
	private View view;
	private Handler handler;
	
	
	public DeviceListAdapter(View view ,ArrayList<DeviceInfo> list,Handler handler) {
		this.view=view;
		this.list=list;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the listeners below can capture it; each binding replaces them, so they refer
		// to the device this row currently shows.
		final DeviceInfo de=list.get(position);
		DevItemHolder holder;
		// Rows are recycled, so every listener and visibility below is reset on each call;
		// otherwise a reused row would keep the previous device's handlers.
		if(convertView==null){
			convertView=LayoutInflater.from(this.view.getContext()).inflate(R.layout.device_listitem, null);
			holder=new DevItemHolder();
			holder.itemLayout=(RelativeLayout)convertView.findViewById(R.id.itemLayout);
			holder.devicename=(TextView)convertView.findViewById(R.id.device_name);
			holder.settingBtn=(RelativeLayout)convertView.findViewById(R.id.device_settingBtn);
			holder.playBtn=(ImageView)convertView.findViewById(R.id.device_play);
			holder.isOffLine=convertView.findViewById(R.id.isOffLine);
			holder.offLineText=(TextView)convertView.findViewById(R.id.offLineText);
			holder.deleteBtn=(RelativeLayout)convertView.findViewById(R.id.device_deleteBtn);
			convertView.setTag(holder);
		}else{
			holder=(DevItemHolder)convertView.getTag();
		}
		
		// Uses the cached drawable for this device id from Commend.devicePreDrawable if present,
		// otherwise the example drawable.
		if(Commend.devicePreDrawable.get(de.getDeviceId())!=null){
			holder.itemLayout.setBackgroundDrawable(Commend.devicePreDrawable.get(de.getDeviceId()));
		}else{
			holder.itemLayout.setBackgroundResource(R.drawable.example);
		}
		
		// For example, alias "Door" with id "A1" shows "Door(A1)".
		holder.devicename.setText(de.getDeviceAlias()+"("+de.getDeviceId()+")");
		if(de.isOnLine()){
			holder.playBtn.setVisibility(View.VISIBLE);
			holder.isOffLine.setVisibility(View.GONE);
			holder.offLineText.setVisibility(View.GONE);
			
			holder.settingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Message msg=new Message();
					msg.what=11;
					msg.arg1=1;
					Bundle dataBundle=new Bundle();
					dataBundle.putString("deviceId", de.getDeviceId());
					dataBundle.putString("deviceAlias", de.getDeviceAlias());
					msg.setData(dataBundle);
					handler.sendMessage(msg);
				}
			});
			holder.playBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Message msg=new Message();
					msg.what=11;
					msg.arg1=2;
					Bundle dataBundle=new Bundle();
					dataBundle.putString("deviceId", de.getDeviceId());
					dataBundle.putString("deviceAlias", de.getDeviceAlias());
					msg.setData(dataBundle);
					handler.sendMessage(msg);
				}
			});
			
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=11;
					msg.arg1=2;
					Bundle dataBundle=new Bundle();
					dataBundle.putString("deviceId", de.getDeviceId());
					dataBundle.putString("deviceAlias", de.getDeviceAlias());
					msg.setData(dataBundle);
					handler.sendMessage(msg);
				}
			});
			
		}else{
			holder.playBtn.setVisibility(View.GONE);
			holder.isOffLine.setVisibility(View.VISIBLE);
			holder.offLineText.setVisibility(View.VISIBLE);
			
			holder.settingBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both extras identify the device to the settings screen, and the result
					// returns to the activity under MainActivity.SETTING_CODE.
					Intent settingIntent=new Intent(DeviceListAdapter.this.view.getContext(), DeviceOffLineSettingActivity.class);
					settingIntent.putExtra("deviceId", de.getDeviceId());
					settingIntent.putExtra("deviceAlias", de.getDeviceAlias());
					((Activity)DeviceListAdapter.this.view.getContext()).startActivityForResult(settingIntent, MainActivity.SETTING_CODE);
					((Activity) DeviceListAdapter.this.view.getContext())
					.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
			// Cleared so a recycled row that was online before no longer sends play messages for
			// an offline device.
			holder.playBtn.setOnClickListener(null);
			holder.itemLayout.setOnClickListener(null);
		}
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Message msg=new Message();
				msg.what=14;
				Bundle dataBundle=new Bundle();
				dataBundle.putString("deviceId", de.getDeviceId());
				msg.setData(dataBundle);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
