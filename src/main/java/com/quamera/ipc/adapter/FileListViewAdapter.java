/*
 * Binds a list of dated rows, each holding a grid of file entries, and gives every row its own
 * FileGridViewAdapter. getView builds that grid adapter and stores it in adapterMap under the row
 * position as a string. It then picks the grid's click listener from the row's isSetFlag. In
 * selection mode a tap toggles an entry's selection; otherwise a tap on a video with a local path
 * opens it in an external player. notifyGridView and setHandler reach the stored grid adapters
 * through that map, so they only affect rows that have been drawn at least once.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quamera.ipc.bean.FileGridViewEntity;
import com.quamera.ipc.bean.FileListViewEntity;
import com.quamera.ttcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FileListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FileListViewEntity> dataList;
	private LayoutInflater inflater = null;
	/**
	 * Keyed by String.valueOf(row position), and each getView call replaces the entry for its row,
	 * so the map holds the adapter most recently bound to each drawn row.
	 */
	private HashMap<String,FileGridViewAdapter> adapterMap;
	
	private Handler uiHandler;
	
	public FileListViewAdapter(Context context,LayoutInflater inflater,ArrayList<FileListViewEntity> dataList,Handler handler) {
		this.context=context;
		this.dataList=dataList;
		this.inflater=inflater;
		adapterMap = new HashMap<String,FileGridViewAdapter>();
		this.uiHandler=handler;
	}

	/**
	 * Refreshes every grid adapter in adapterMap, so changed entity flags show up without
	 * rebuilding the rows themselves.
	 */
	public void notifyGridView(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			FileGridViewAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}

	/**
	 * The key must be the row position written as a string, e.g. "2" for row 2; a row not yet
	 * drawn has no entry and the call does nothing.
	 */
	public void setHandler(String position){
		FileGridViewAdapter gAdapter = adapterMap.get(position);
		if(gAdapter!=null){
			gAdapter.setHandler();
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
		ViewHolder holder=null;
		FileListViewEntity le = dataList.get(position);
		if(convertView==null){	
			convertView=LayoutInflater.from(context).inflate(R.layout.item_devicefilelist, null);
			holder = new ViewHolder();
			holder.gridview = (GridView) convertView.findViewById(R.id.GridView1);
			holder.textView = (TextView) convertView.findViewById(R.id.show_time);
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder)convertView.getTag();			
		}
		// A fresh grid adapter is built on every bind, including recycled views, so the grid shows
		// this row's entries rather than those of the row the view last held.
		FileGridViewAdapter adapter = new FileGridViewAdapter(context,le.getGridviewdatas(), inflater);		
		adapter.setGridView(holder.gridview);
		adapterMap.put(String.valueOf(position), adapter);		
		holder.gridview.setAdapter(adapter);
		holder.textView.setText(le.getDate());
		// The listener is replaced on each bind as well, because a recycled GridView would
		// otherwise keep the previous row's list and mode.
		if(le.isSetFlag()){
			holder.gridview.setOnItemClickListener(new changeSelectListener(le.getGridviewdatas(),adapter));
		}else{
			holder.gridview.setOnItemClickListener(new photoListItemClickListener(le.getGridviewdatas()));
		}
		return convertView;
	}
	
	class ViewHolder {
		
		public GridView gridview;
		
		public TextView textView;
		
	}
	
	//条目点击事件
	class photoListItemClickListener implements AdapterView.OnItemClickListener{
		
		ArrayList<FileGridViewEntity> list;
		
		public photoListItemClickListener(ArrayList<FileGridViewEntity> list){
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Entries without a local copy are ignored, so taps on files not yet on the device do
			// nothing.
			FileGridViewEntity entity = list.get(position);
			if(entity.getFileLocalPath()==null||"".equals(entity.getFileLocalPath())){
				return ;
			}
			// The extension test is case-sensitive, so ".mov" and ".MOV" match but ".AVI" does
			// not. The card's recordings are ".mp4".
			if(entity.getFilename().endsWith(".avi")||entity.getFilename().endsWith(".mov")||entity.getFilename().endsWith(".MOV")||entity.getFilename().endsWith(".mp4")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(new File(list.get(position).getFileLocalPath()));
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
			}else{
				String s = "file://" + list.get(position).getFileLocalPath();
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					if(!list.get(i).getFilename().endsWith(".avi")){
						urls.add("file://" + list.get(i).getFileLocalPath());
					}
				}
			}
		}
		
	}
	
	//条目点击事件
		class changeSelectListener implements AdapterView.OnItemClickListener {

			ArrayList<FileGridViewEntity> list;
			
			FileGridViewAdapter adapter;

			public changeSelectListener(ArrayList<FileGridViewEntity> list,FileGridViewAdapter gridAdapter) {
				this.list = list;
				this.adapter = gridAdapter;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is flipped on the shared entity itself, so the grid adapter reads the
				// new state when it redraws after notifyDataSetChanged.
				FileGridViewEntity en = list.get(position);
				if(en.isSelectStatus()){
					en.setSelectStatus(false);
				}else{
					en.setSelectStatus(true);
				}
				adapter.notifyDataSetChanged();
			}

		}
}
