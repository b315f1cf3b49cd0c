/*
 * Binds a list of FileGridViewEntity to grid cells showing a size, a time taken from the file
 * name, a selection mark and a progress overlay. listIndexMap gives each file name's position in
 * dataList and is built by initIndexMap from the constructor. The inflater is supplied by the
 * caller, and setGridView stores the grid whose visible positions updateView reads.
 */
package com.quamera.ipc.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamera.ipc.bean.FileGridViewEntity;
import com.quamera.ttcam.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileGridViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FileGridViewEntity> dataList;
	private LayoutInflater inflater;
	/**
	 * With duplicate file names the later position overwrites the earlier; a null dataList leaves
	 * the map empty.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	private DownloadManager downloadManager;
	private GridView gridView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	public FileGridViewAdapter(Context context,
			ArrayList<FileGridViewEntity> dataList, LayoutInflater inflater) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = inflater;
		
		initIndexMap();
	}
	public void setHandler(){
	
	}
	
	/**
	 * Must be called before updateView, which reads visible positions from this grid.
	 */
	public void setGridView(GridView view){
		this.gridView=view;
	}
	
	public void initIndexMap() {
		listIndexMap.clear();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FileGridViewEntity en = dataList.get(i);
				listIndexMap.put(en.getFilename(), i);
			}
		} else {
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
		final FileGridViewEntity entity = dataList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and false gives the cell the grid's layout params without
			// attaching it; the holder tag lets recycled cells skip findViewById.
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.item_gridimage, parent, false);
			
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.fileSizeText = (TextView) convertView.findViewById(R.id.fileSizeText);
			holder.fileNameText = (TextView)convertView.findViewById(R.id.fileNameText);
			holder.videoTimeText = (TextView)convertView.findViewById(R.id.videoTimeText);
			holder.file_select_img = (ImageView)convertView.findViewById(R.id.file_select_img);
			holder.cancel_download_img = (ImageView)convertView.findViewById(R.id.cancel_download_img);
			holder.progressView = convertView.findViewById(R.id.progressView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A size of 0 shows no size, also on a recycled cell that showed another file's.
		if (entity.getFilesize() != 0) {
			// The size is divided by 1024 twice and formatted with "#.00", e.g. 1572864 becomes
			// "1.50M" and 524288 becomes ".50M" because the pattern needs no integer digit.
			double fileSize = entity.getFilesize();
			holder.fileSizeText.setText(new DecimalFormat("#.00")
					.format(fileSize / 1024 / 1024) + "M");
		} else {
			holder.fileSizeText.setText("");
		}
		// Characters 9 to 14 of the file name (the time in "yyyyMMdd_HHmmss") are shown as three
		// pairs. For example, "123456" becomes "12:34:56". Names need at least 15 characters.
		holder.fileNameText.setText(entity.getFilename().substring(9, 11)+":"+entity.getFilename().substring(11, 13)+":"+entity.getFilename().substring(13, 15));

		//是否选择状态
		if(entity.isSelectFlag()){
			holder.file_select_img.setVisibility(View.VISIBLE);
		}else{
			holder.file_select_img.setVisibility(View.GONE);
		}
		//选中与不选中状态变化
		if(entity.isSelectStatus()){
			holder.file_select_img.setImageResource(R.drawable.check_flag);
		}else{
			holder.file_select_img.setImageResource(R.drawable.uncheck_flag);
		}
		// The progress overlay stays visible until the entity has a non-empty local path; a null
		// or "" path keeps it shown.
		if(entity.getFileLocalPath()!=null && !"".equals(entity.getFileLocalPath())){
			holder.progressView.setVisibility(View.GONE);
		}else{
			holder.progressView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void updateView(int index){
		int visiblePos = gridView.getFirstVisiblePosition();
		int lastVisble = gridView.getLastVisiblePosition();
		
		// Only a visible cell is changed, with the child index counted from the first visible
		// position; its size text is replaced by the progress number.
		if(visiblePos <= index && index <= lastVisble){
			View view = gridView.getChildAt(index-visiblePos);
			FileGridViewEntity entity = dataList.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.fileSizeText.setText(String.valueOf(entity.getDownloadProgress()));
		}
	}
	/**
	 * Caches a cell's child views so getView and updateView can reach them from the tag.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView fileSizeText;
		public TextView fileNameText;
		public TextView videoTimeText;
		public ImageView file_select_img;
		public ImageView cancel_download_img;
		public View progressView;
	}
}
