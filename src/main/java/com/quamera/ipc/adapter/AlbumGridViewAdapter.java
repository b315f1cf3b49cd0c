/*
 * Shows one page of video files as grid cells and keeps each cell's download state current.
 * getView binds a cell from its VideoEntity. Download updates arrive through sendHandlerMsg, are
 * matched to an entity by file name through listIndexMap, written into that entity, and then
 * pushed to the on-screen cell by updateView. The entity list is the shared state: getView and
 * updateView both read the status and progress stored there, so a row scrolled back into view
 * shows what the handler last wrote.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.bean.DownloadFile;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.VideoEntity;
import com.quamera.ipc.view.RectProgressBar;
import com.quamera.ttcam.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGridViewAdapter extends BaseAdapter {
	private List<VideoEntity> dataList;
	private GridView album_gridView;
	/**
	 * Maps a file name to its position in dataList so the handler can find the entity a
	 * DownloadFile belongs to. With duplicate names the later position overwrites the earlier.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	private Context context;

	public AlbumGridViewAdapter(List<VideoEntity> dataList,Context context,GridView album_gridView) {
		this.dataList = dataList;
		this.album_gridView=album_gridView;
		this.context=context;
		
		initIndexMap();
	}
	/**
	 * Clears first, so names no longer in dataList stop resolving; a null list leaves the map
	 * empty. Call again whenever dataList changes.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				VideoEntity en = dataList.get(i);
				listIndexMap.put(en.getName(), i);
			}
		}else {
			return;
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoEntity entity = dataList.get(position);
		ImgItemHolder holder;
		// Cells are reused: a new one is inflated and its views cached in an ImgItemHolder tag,
		// and a recycled one reuses that holder, so every field below must be set on each call.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.album_image, null);
			holder=new ImgItemHolder();
			holder.filename=(TextView)convertView.findViewById(R.id.filename);
			holder.downloadProgerssBar=(RectProgressBar)convertView.findViewById(R.id.download_progressBar);
			holder.relaOut=(RelativeLayout)convertView.findViewById(R.id.relaOut);
			holder.alarm_img=(ImageView)convertView.findViewById(R.id.alarm_img);
			holder.fileSize=(TextView)convertView.findViewById(R.id.fileSize);
			convertView.setTag(holder);
		}else{
			holder=(ImgItemHolder)convertView.getTag();
		}
		if(entity!=null && entity.getName()!=null){
			Log.i("UpdateProgerss", "getName:"+entity.getName());
			// The six characters at positions 9 through 14 are split into pairs joined by colons,
			// e.g. "093015" gives "09:30:15"; a name shorter than 15 characters throws.
			String filename=entity.getName().substring(9, 15);
			holder.filename.setText(filename.substring(0, 2)+":"+filename.substring(2, 4)+":"+filename.substring(4, 6));
		}
		// The size is divided by 1024 and shown with two decimals, e.g. 3584 becomes "3.50M".
		double size=Double.valueOf(entity.getSize())/Double.valueOf(1024);
		holder.fileSize.setText(String.format("%.2f", size)+"M");
		// Status 1 sets progress -1, status 2 shows the stored percentage, and any other status
		// hides the bar; updateView applies the same mapping.
		if(entity.getDownStatus()==1){
			holder.downloadProgerssBar.setVisibility(View.VISIBLE);
			holder.downloadProgerssBar.setProgress(-1);
			
		}else if(entity.getDownStatus()==2){
			holder.downloadProgerssBar.setVisibility(View.VISIBLE);
			holder.downloadProgerssBar.setProgress(entity.getDownProgress());
		}else{
			holder.downloadProgerssBar.setVisibility(View.GONE);
		}
		if(entity.isDownload()){
			holder.relaOut.setBackgroundColor(Color.parseColor("#B9B9B9"));
		}else{
			holder.relaOut.setBackgroundColor(Color.parseColor("#8E8E8E"));
		}
		if(entity.isAlarm()){
			holder.alarm_img.setVisibility(View.VISIBLE);
		}else{
			holder.alarm_img.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the adapter;
	 * handleMessage and the view changes in updateView run there, whatever thread calls
	 * sendHandlerMsg.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			DownloadFile downloadFile=(DownloadFile) msg.obj;
			String key = downloadFile.filename;
			Integer index = listIndexMap.get(key);
			Log.i("UpdateProgerss", "status:"+downloadFile.status);
			// Files not in listIndexMap are ignored.
			if (index != null) {
				VideoEntity entity=dataList.get(index);
				entity.setDownProgress(downloadFile.progress);
				entity.setDownStatus(downloadFile.status);
				updateView(index);
			}
		}
		
	};
	
	/**
	 * Posts the update instead of applying it, so a caller on another thread does not touch the
	 * views itself.
	 */
	public void sendHandlerMsg(DownloadFile downloadFile){
		Message msg=mHandler.obtainMessage();
		msg.obj=downloadFile;
		msg.sendToTarget();
	}
	
	/**
	 * Patches only the cell on screen. Off-screen rows pick up the entity's new state the next
	 * time getView runs; a finished download still turns downloaded and is recorded here.
	 */
	public void updateView(int index){
		int visiblePos = album_gridView.getFirstVisiblePosition();
		int lastVisble = album_gridView.getLastVisiblePosition();
		VideoEntity entity=dataList.get(index);
		
		if(visiblePos <= index && index <= lastVisble){
			// Child views are counted from the first visible cell, so with first visible position
			// 6, index 8 is child 2.
			View view = album_gridView.getChildAt(index-visiblePos);
			ImgItemHolder holder=(ImgItemHolder) view.getTag();
			if(entity.getDownStatus()==1){
				holder.downloadProgerssBar.setVisibility(View.VISIBLE);
				holder.downloadProgerssBar.setProgress(-1);
			}else if(entity.getDownStatus()==2){
				holder.downloadProgerssBar.setVisibility(View.VISIBLE);
				holder.downloadProgerssBar.setProgress(entity.getDownProgress());
				// Reaching 100 turns status 2 into 3, here for a visible row and below for one off
				// screen.
				if(entity.getDownProgress()==100){
					entity.setDownStatus(3);
					entity.setDownload(true);
					TableDownloadFileInfoUtil dbUtil=new TableDownloadFileInfoUtil(context);
					dbUtil.insert(entity.getName(), "2016-09-10 11:11:11");
					holder.downloadProgerssBar.setVisibility(View.GONE);
					holder.relaOut.setBackgroundColor(Color.parseColor("#B9B9B9"));
				}
			}else if(entity.getDownStatus()==3){
				// Status 3 writes a download record each time it is handled for a visible cell.
				TableDownloadFileInfoUtil dbUtil=new TableDownloadFileInfoUtil(context);
				dbUtil.insert(entity.getName(), "2016-09-10 11:11:11");
				holder.downloadProgerssBar.setVisibility(View.GONE);
				holder.relaOut.setBackgroundColor(Color.parseColor("#B9B9B9"));
				entity.setDownload(true);
			}else if(entity.getDownStatus()==4){
				// Status 4 returns the entity to status 0 and hides the bar with its progress
				// cleared.
				entity.setDownStatus(0);
				holder.downloadProgerssBar.setProgress(0);
				holder.downloadProgerssBar.setVisibility(View.GONE);
			}
			
		}else if(entity.getDownStatus()==2 && entity.getDownProgress()==100){
			entity.setDownStatus(3);
			entity.setDownload(true);
			new TableDownloadFileInfoUtil(context).insert(entity.getName(), "2016-09-10 11:11:11");
		}
	}

	/**
	 * Caches a cell's child views so getView and updateView skip findViewById on reuse.
	 */
	class ImgItemHolder{
		public TextView filename;
		public RectProgressBar downloadProgerssBar;
		public RelativeLayout relaOut;
		public ImageView alarm_img;
		public TextView fileSize;
	}
}
