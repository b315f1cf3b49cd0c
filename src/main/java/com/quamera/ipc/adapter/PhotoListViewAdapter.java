/*
 * Binds dated rows of photo and video thumbnails, each row holding a grid backed by a cached
 * PhotoGrideAdapter. In selection mode a tap toggles an entity's selection and records its file
 * name in MyAlbumActivity's shared deleteFileList. It also sends message 1 to the supplied handler
 * so the screen can update. Otherwise a tap on a video starts an external player, and a tap on a
 * picture opens Activity_albumImagePager over the row's non-video files. setEdit, setCancer,
 * selectAll and selectNo each only redraw the cached grids, so the entities' flags must be changed
 * before they are called.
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

import com.quamera.ipc.activity.Activity_albumImagePager;
import com.quamera.ipc.activity.MyAlbumActivity;
import com.quamera.ipc.bean.BitmapEntity;
import com.quamera.ipc.bean.BitmapTempEntity;
import com.quamera.ipc.bean.PhotoListViewEntity;
import com.quamera.ttcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PhotoListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoListViewEntity> listViewdatas;
	private int type;
	LayoutInflater inflater;
	private  Handler hander;
	/**
	 * Keyed by String.valueOf(row position); entries survive view recycling, so a grid adapter is
	 * reused whenever its row is drawn again.
	 */
	private HashMap<String,PhotoGrideAdapter> adapterMap;
	/**
	 * When false, the next getView builds a new grid adapter for its row instead of reusing the
	 * cached one, then sets this back to true.
	 */
	private boolean flag =true;
	
	public PhotoListViewAdapter(Context context, ArrayList<PhotoListViewEntity> listViewdatas,int type,LayoutInflater inflater,Handler handler) {
		super();
		this.context = context;
		this.listViewdatas = listViewdatas;
		this.type = type;
		this.inflater = inflater;
		this.hander = handler;
		adapterMap = new HashMap<String,PhotoGrideAdapter>();
	}

	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Redraws cached grids only; rows not yet drawn have no adapter here and pick up the current
	 * state when first bound.
	 */
	public void setEdit(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void setCancer(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void selectAll(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}
	
	public void selectNo(){
		Set<String> set = adapterMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String s = it.next();
			PhotoGrideAdapter adap = adapterMap.get(s);
			adap.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		PhotoListViewEntity le = listViewdatas.get(position);
		if(convertView==null){			
			convertView=LayoutInflater.from(context).inflate(R.layout.photo_gridview, null);
			holder=new ViewHolder();			
			holder.gridview=(GridView) convertView.findViewById(R.id.GridView1);
			holder.textView = (TextView) convertView.findViewById(R.id.gridTextView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();			
		}
		// Reusing the cached adapter keeps the same entity list across binds, so changes made to
		// the entities appear after notifyDataSetChanged.
		PhotoGrideAdapter adapter = adapterMap.get(String.valueOf(position));
		if(flag){
			if(adapter==null){
				adapter = new PhotoGrideAdapter(context,le.getGridviewdatas(), inflater);
				adapterMap.put(String.valueOf(position), adapter);
			}
		}else{
			adapter = new PhotoGrideAdapter(context,le.getGridviewdatas(), inflater);
			adapterMap.put(String.valueOf(position), adapter);
			flag=true;
		}
		
		holder.gridview.setAdapter(adapter);
		// getDate() must hold at least eight characters, read as four, two and two: "12345678"
		// becomes "1234-56-78"; anything shorter throws StringIndexOutOfBoundsException.
		holder.textView.setText(new StringBuilder().append(le.getDate().substring(0, 4)).append("-")
				.append(le.getDate().substring(4, 6)).append("-")
				.append(le.getDate().substring(6, 8)).toString());
		if(le.isSetFlag()){
			holder.gridview.setOnItemClickListener(new changeSelectListener(le.getGridviewdatas(),adapter));
		}else{
			// The viewer listener gets copies with only file name, path and type set, in the same
			// order as the grid.
			holder.gridview.setOnItemClickListener(new photoListItemClickListener(convertList(le.getGridviewdatas())));
		}
		
		return convertView;
	}
	
	/**
	 * Builds one BitmapTempEntity per entity in the same order, so positions in the result match
	 * grid positions; an empty list gives an empty result.
	 */
	public ArrayList<BitmapTempEntity> convertList(ArrayList<BitmapEntity> list){
		ArrayList<BitmapTempEntity >result = new ArrayList<BitmapTempEntity>();
		for (int i = 0; i < list.size(); i++) {
			BitmapEntity be = list.get(i);
			BitmapTempEntity bte = new BitmapTempEntity();
			bte.setFileName(be.getFileName());
			bte.setFilePath(be.getFilePath());
			bte.setType(be.getType());
			result.add(bte);
		}
		return result;
	}

	class ViewHolder {
		public GridView gridview;
		public TextView textView;
		
	}
	
	//条目点击事件
	class changeSelectListener implements AdapterView.OnItemClickListener {

		ArrayList<BitmapEntity> list;
		
		PhotoGrideAdapter adapter;

		public changeSelectListener(ArrayList<BitmapEntity> list,PhotoGrideAdapter gridAdapter) {
			this.list = list;
			this.adapter = gridAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Selection and deleteFileList are updated together, so the static list follows what
			// is ticked; the handler message goes out before the grid redraws.
			BitmapEntity en = list.get(position);
			if(en.isSelect()){
				en.setSelect(false);
				MyAlbumActivity.deleteFileList.remove(en.getFileName());
			}else{
				en.setSelect(true);
				MyAlbumActivity.deleteFileList.add(en.getFileName());
			}
			hander.sendEmptyMessage(1);	
			adapter.notifyDataSetChanged();
		}

	}
	
	//条目点击事件
	class photoListItemClickListener implements AdapterView.OnItemClickListener{
		
		ArrayList<BitmapTempEntity> list;
		
		public photoListItemClickListener(ArrayList<BitmapTempEntity> list){
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BitmapTempEntity entity = list.get(position);
			// This test is case-sensitive, like the filter below, so a name ending in ".MP4" is
			// treated as a picture in both places and is still found by indexOf.
			if(entity.getFileName().endsWith(".avi")||entity.getFileName().endsWith(".mov")||entity.getFileName().endsWith(".mp4")){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
				intent.setDataAndType(uri, "video/*");
				context.startActivity(intent);
			}else{
				String filep = "file://" + list.get(position).getFilePath();
				ArrayList<String> urls = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					// The videos the check above plays (".avi", ".mov", ".mp4") are left out of the
					// pager list.
					String name = list.get(i).getFileName();
					if(!name.endsWith(".avi") && !name.endsWith(".mov") && !name.endsWith(".mp4")){
						urls.add("file://" + list.get(i).getFilePath());
					}
				}
				// Indexes are counted in the filtered list, so each video before the tapped one
				// lowers the index by one. For example, tapping position 3 with one earlier .mp4
				// gives 2.
				int dataposition = urls.indexOf(filep);
				int size = urls.size();
				String[] arr = urls.toArray(new String[size]);
				Intent intent = new Intent(context, Activity_albumImagePager.class);
				// The pager receives the filtered URL array and the index of the tapped picture
				// within it.
				intent.putExtra("dataArray", arr);
				intent.putExtra("dataPosition", dataposition);
				context.startActivity(intent);
			}
		}
	}
}
