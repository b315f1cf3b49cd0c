/*
 * Scans the folder at Utils.LOCAL_DATA_PATH, groups its entries by a key taken from each file
 * name, and shows the groups through PhotoListViewAdapter. The user can then pick files to share
 * or delete. onCreate builds the groups with initAdapterList, attaches a new adapter, and then
 * starts AsyncLoadedImage, which loads thumbnails in the background and has the adapter redraw
 * after each one. Title bar clicks swap listeners to move between browse, edit, select-all and
 * select-none states. The static deleteFileList is the one selection that sharing, deleting and
 * the counter label all read. LocalFileHandler message 1 redraws that counter, and after a delete
 * deleteUpdate prunes the in-memory groups instead of rescanning the folder.
 */
package com.quamera.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamera.ipc.adapter.PhotoListViewAdapter;
import com.quamera.ipc.bean.BitmapEntity;
import com.quamera.ipc.bean.PhotoListViewEntity;
import com.quamera.ipc.listener.TitleLBtnOnclickListener;
import com.quamera.ipc.util.BitmapUtil;
import com.quamera.ipc.util.DataUtil;
import com.quamera.ipc.util.ScreenUtil;
import com.quamera.ipc.util.TableDownloadFileInfoUtil;
import com.quamera.ipc.util.Utils;
import com.quamera.ipc.view.TitleBarView;
import com.quamera.ipc.widget.AlertDialog;
import com.quamera.ttcam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class MyAlbumActivity extends BaseActivity{

	private ListView listview;
	/**
	 * Holds the selected file names, not full paths; each name is appended directly to
	 * Utils.LOCAL_DATA_PATH to build a path. It is static, so onCreate empties what a screen left
	 * with the back key had selected.
	 */
	public static ArrayList<String> deleteFileList = new ArrayList<String>();
	private LayoutInflater inflaterd;
	private ArrayList<PhotoListViewEntity> listViewdatas;
	private int imageWeight;
	public Context context;
	private PhotoListViewAdapter adapter;
	private LocalFileHandler handler;
	public LinearLayout downMenu;
	public ImageView shareBtn;
	public ImageView deleteBtn;
	private TitleBarView myalbum_title_bar;
	private int inForm;
	private TextView downloadselectnumber;
	private String selectStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_album);
		
		inForm = getIntent().getIntExtra("inForm", 2);
		deleteFileList.clear();
		
		inflaterd = getLayoutInflater();
		context = this;
		listViewdatas = new ArrayList<PhotoListViewEntity>();
		handler = new LocalFileHandler();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Thumbnails are square, with each side a quarter of the display width in pixels; a
		// 1080-pixel-wide display gives 270 by 270.
		imageWeight = wm.getDefaultDisplay().getWidth()/4;
		
		videoTimeHashMap = DataUtil.getVideoTime(context);
		initView();
		initAdapterList();
	    adapter = new PhotoListViewAdapter(context,listViewdatas,1,inflaterd,handler);
		listview.setAdapter(adapter);
		// The task copies listViewdatas in its constructor, so it must be created after
		// initAdapterList has filled the list; created earlier, it would have nothing to load.
		new AsyncLoadedImage().execute();
	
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
	
	private void initTitleBar()
	{
		myalbum_title_bar =(TitleBarView)findViewById(R.id.myalbum_title_bar);
		myalbum_title_bar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		myalbum_title_bar.setTitleText(R.string.my_album);
		myalbum_title_bar.setBtnLeftImage(R.drawable.back);
		myalbum_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this)); 
		
		
		if (Build.VERSION.SDK_INT >= 19)
		{
		    //透明状态栏. 19新加入的
		    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int chageValue = ScreenUtil.getStatusBarHeight(this.getBaseContext());
		    // With the translucent flag the window draws behind the status bar, so the bar's
		    // height is handed to the title bar as a top offset.
		    myalbum_title_bar.setTitleTopMaging(chageValue);
		}
		
		// The right button starts as the edit entry point; editListener and cancerListener later
		// swap it back and forth.
		myalbum_title_bar.setBtnRight(R.string.album_edit);
		myalbum_title_bar.setBtnRightOnclickListener(new editListener());
	}
	
	public void initView(){
		initTitleBar();
		listview = (ListView) findViewById(R.id.listview);
		downMenu = (LinearLayout) findViewById(R.id.down_menu);
		shareBtn = (ImageView) findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new deleteListener());
		shareBtn.setOnClickListener(new shareListener());
		downloadselectnumber = (TextView) findViewById(R.id.downloadselectnumber);
		// The label's layout text is kept once as a prefix, and each update writes prefix plus
		// count. It must be read before the first setText, or later counts would pile up after
		// earlier ones.
		selectStr = downloadselectnumber.getText().toString();
		downloadselectnumber.setText(selectStr+deleteFileList.size());
	}
	
	
	/**
	 * 刷新列表
	 */
	public void refreshList() {
		// Rebuilds everything from disk: the new entities carry no bitmaps, so a fresh adapter and
		// a fresh thumbnail task follow. A task still running works on its own copied lists and
		// only notifies the old adapter.
		listViewdatas.clear();
		initAdapterList();
		
	    adapter = new PhotoListViewAdapter(context,listViewdatas,1,inflaterd,handler);
		listview.setAdapter(adapter);
		new AsyncLoadedImage().execute();
	}
	
	public void initAdapterList() {
        
		String rootPath = Utils.LOCAL_DATA_PATH;
        File file = new File(rootPath);
        Hashtable<String, ArrayList<BitmapEntity>> map = new Hashtable<String, ArrayList<BitmapEntity>>();
        ArrayList<String> datelist = new ArrayList<String>();
        if (file.isDirectory()) {
        	File[] files = file.listFiles();
        	for (int i=0; i<files.length; i++) {
        		String fileName = files[i].getName();
        		String filePath = files[i].getAbsolutePath();
        		// The key is the name with underscores removed, cut to eight characters when long
        		// enough. For example, "ab_cdefgh1.jpg" becomes "abcdefgh1.jpg" and then
        		// "abcdefgh"; a shorter stripped name is used whole.
        		String date = fileName.replace("_", "");
        		if(date.length()>=8)
        			date = date.substring(0,8);
        		ArrayList<BitmapEntity> temp = map.get(date);
        		// Only the first entry with a given key creates its group and adds the key to
        		// datelist, so datelist holds each key once.
        		if(temp==null){
        			temp = new ArrayList<BitmapEntity>();
        			map.put(date, temp);
        			datelist.add(date);
        		}
        		BitmapEntity entity = new BitmapEntity();
        		entity.setFileName(fileName);
        		entity.setFilePath(filePath);
        		Log.i("Album","fileName:"+fileName);
        		temp.add(entity);
        	}
        }
        
        // Sorting ascending and then reversing gives descending string order; keys "b", "a", "c"
        // end up as "c", "b", "a". Entries inside a group keep the order listFiles returned.
        Collections.sort(datelist);
        Collections.reverse(datelist);
        
        for(int i=0;i<datelist.size();i++){
        	String key = datelist.get(i);
        	
        	ArrayList<BitmapEntity> group = map.get(key);
    		PhotoListViewEntity le = new PhotoListViewEntity();
    		le.setDate(key);
    		le.setGridviewdatas(group);
    		
    		listViewdatas.add(le);
        }
	}
	
	private void addImage() {
		// Runs on the UI thread from onProgressUpdate, once per thumbnail that loaded, so the grid
		// fills in gradually.
		adapter.notifyDataSetChanged();
	}
	
	public void deleteUpdate() {
		// Entities are matched by bare file name against deleteFileList. They leave the list even
		// when the file itself could not be deleted, because the confirm handler only checks the
		// delete result for the table row.
		for(int i=0;i<listViewdatas.size();i++) {
			PhotoListViewEntity en = listViewdatas.get(i);
			ArrayList<BitmapEntity> enl = en.getGridviewdatas();
			Iterator<BitmapEntity> it = enl.iterator();
			while(it.hasNext()) {
				BitmapEntity s=it.next();
				String name = s.getFileName();
				if(deleteFileList.contains(name)) {
					it.remove();
				}
			}
		}
		
		// A second pass drops groups that the first pass emptied, so no group with zero entries
		// stays in the list.
		Iterator<PhotoListViewEntity> photoIterator = listViewdatas.iterator();
		while(photoIterator.hasNext()) {
			int size = photoIterator.next().getGridviewdatas().size();
			if(size == 0) {
				photoIterator.remove();
			}
		}
		// Clearing happens only after both pruning passes, since they read the selection. Message
		// 1 then resets the counter to the prefix plus 0.
		deleteFileList.clear();
		adapter = new PhotoListViewAdapter(context, listViewdatas,1, inflaterd,handler);
		listview.setAdapter(adapter);
		handler.sendEmptyMessage(1);
		DataUtil.deviceAlbumNotify = true;
		Toast.makeText(context, context.getResources().getString(R.string.Toast_delete_succ), Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * Fills in thumbnails for whatever listViewdatas holds when it is created. Start it only after
	 * the adapter is set, because addImage notifies that adapter.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {

		// Copied on the UI thread, so a delete or refresh there shrinks no list this task walks.
		private ArrayList<ArrayList<BitmapEntity>> groups = new ArrayList<ArrayList<BitmapEntity>>();

		/**
		 * The lists are copied but the BitmapEntity objects are shared, so setBitmap in the
		 * background still reaches the entities the adapter displays.
		 */
		AsyncLoadedImage() {
			for(int i=0;i<listViewdatas.size();i++) {
				groups.add(new ArrayList<BitmapEntity>(listViewdatas.get(i).getGridviewdatas()));
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			 for(int i=0;i<groups.size();i++) {
				 ArrayList<BitmapEntity> group = groups.get(i);
				 for(int j=0;j<group.size();j++) {
					 
					 BitmapEntity be = group.get(j);
					 String path = be.getFilePath();
					 try {
						 // Only a ".mp4" or ".MP4" ending takes the video branch with a MICRO_KIND
						 // frame; every other path, including other letter cases, is decoded as an
						 // image.
						 if(!path.endsWith(".mp4") && !path.endsWith(".MP4")) {
							
						     Bitmap bms = BitmapUtil.getImageThumbnail(path, imageWeight, imageWeight);
							 if(bms!=null)
						     {
						    	 be.setBitmap(bms);
						    	 // Progress is published only when a bitmap came back, so files
						    	 // without a thumbnail cause no redraw.
						    	 publishProgress();
						     }
						 } else {
							 Log.i("AsyncLoadedImage","" + path);
						 	Bitmap bms = BitmapUtil.getVideoThumbnail(path, imageWeight, imageWeight, MediaStore.Images.Thumbnails.MICRO_KIND);
						 	if(bms!=null)
						     {
						    	 be.setBitmap(bms);
						    	 publishProgress();
						     }
						 }
					 } catch (Exception e) {
					 }
				 }
			 }
			return null;
		}

		@Override
		public void onProgressUpdate(Object... value) {
			addImage();
		}

		@Override
		protected void onPostExecute(Object result) {

		}
	}
	
	
	class deleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty selection only shows a toast; the confirmation dialog opens only when at
			// least one name is selected.
			if(deleteFileList.size() == 0) {
				Toast.makeText(context, context.getResources().getString(R.string.Toast_selectfile_empty), Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog(MyAlbumActivity.this).builder().setTitle(getResources().getString(R.string.notice))
					.setMsg(getResources().getString(R.string.album_confirm_delete))
					.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							String rootPath = Utils.LOCAL_DATA_PATH;
							TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
							for(int i=0;i<deleteFileList.size();i++) {
								Log.i("info",rootPath+deleteFileList.get(i));
								File f = new File(rootPath+deleteFileList.get(i));
								// The database row for the name is removed only when File.delete
								// reports success.
								boolean flag = f.delete();
								if(flag) {
									util.delete("filename", deleteFileList.get(i));
								}
							}
							
							// deleteUpdate runs after the loop because it clears deleteFileList,
							// which the loop walks.
							deleteUpdate();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}).show();
			}
		}
		
	}
	
	class shareListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(deleteFileList.size() == 0) {
				Toast.makeText(context, context.getResources().getString(R.string.Toast_selectfile_share), Toast.LENGTH_SHORT).show();
			} else {
				//判断用户选择的分享文件类型
				String firstFile = deleteFileList.get(0);
				// The type is everything from the first dot onward; "clip.mp4" gives ".mp4", and
				// "a.b.jpg" gives ".b.jpg".
				String fileType = firstFile.substring(firstFile.indexOf("."), firstFile.length());
				Log.i("Album","Share FileType:" + fileType);
				//用户选择文件不一致全是图像或者全是视频
				for (int i = 0; i < deleteFileList.size(); i++) {
					String currentFileType = deleteFileList.get(i);
					if (!currentFileType.endsWith(fileType)) {
						Toast.makeText(context, context.getResources().getString(R.string.Toast_share_towFile), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				//视频只能单个分享
				if (fileType.toLowerCase().endsWith("mp4") || fileType.toLowerCase().endsWith("avi")) {
					if (deleteFileList.size() > 1) {
						Toast.makeText(context, context.getResources().getString(R.string.Toast_share_videotoomuch), Toast.LENGTH_SHORT).show();
						return;
					}
					ArrayList<Uri> uris = new ArrayList<Uri>();
					String rootPath = Utils.LOCAL_DATA_PATH;
					for(int i=0;i<deleteFileList.size();i++) {
						File file = new File(rootPath+deleteFileList.get(i));
						Uri u = Uri.fromFile(file);
						uris.add(u);
					}
					boolean isMulti = uris.size() > 1;
					Intent intent = new Intent(isMulti? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
					if(isMulti) {
						intent.setType("*/*");
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					} else {
						intent.setType("*/*");
						intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					}
					startActivity(Intent.createChooser(intent,"Share To"));
				} else {
					if (deleteFileList.size() == 1) {
						Uri imageUri = Uri.fromFile(new File(Utils.LOCAL_DATA_PATH + deleteFileList.get(0)));
						Log.d("share", "uri:"+imageUri);
						
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						shareIntent.setType("image/*");
						MyAlbumActivity.this.startActivity(Intent.createChooser(shareIntent, "Share To"));
					} else {
						ArrayList<Uri> uriList = new ArrayList<Uri>();
						String rootPath = Utils.LOCAL_DATA_PATH;
						for(int i=0;i<deleteFileList.size();i++) {
							uriList.add(Uri.fromFile(new File(rootPath+deleteFileList.get(i))));
						}
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
						shareIntent.setType("image/*");
						MyAlbumActivity.this.startActivity(Intent.createChooser(shareIntent, "Share To"));
					}
				}
				
			}
		}
		
	}
	
	/**
	 * Enters edit mode: every group gets setFlag, every entity gets selectFlag, and the adapter is
	 * told setEdit. The title buttons then switch to "complete" (cancerListener) and "select all"
	 * (selectAllListener).
	 */
	class editListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			downMenu.setVisibility(View.VISIBLE);
			for(int i=0;i<listViewdatas.size();i++) {
				listViewdatas.get(i).setSetFlag(true);
			}
			adapter.notifyDataSetChanged();
			for(int i=0;i<listViewdatas.size();i++) {
				PhotoListViewEntity en = listViewdatas.get(i);
				ArrayList<BitmapEntity> enl = en.getGridviewdatas();
				for(int j=0;j<enl.size();j++) {
					BitmapEntity be = enl.get(j);
					be.setSelectFlag(true);
				}
			}
			adapter.setEdit();
			myalbum_title_bar.setBtnRight(R.string.album_complete);
			myalbum_title_bar.setBtnLeftImageGone();
			myalbum_title_bar.setBtnLeft(R.string.album_selectAll);
			myalbum_title_bar.setBtnRightOnclickListener(new cancerListener());
			myalbum_title_bar.setBtnLeftOnclickListener(new selectAllListener());
		}
		
	}
	
	/**
	 * Undoes edit mode. Every entity is unselected and loses selectFlag, the back button and
	 * editListener come back, and the selection is emptied before the counter is redrawn.
	 */
	class cancerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The bottom menu with share and delete is visible only between edit and complete.
			downMenu.setVisibility(View.GONE);
			for(int i=0;i<listViewdatas.size();i++) {
				listViewdatas.get(i).setSetFlag(false);
			}
			adapter.notifyDataSetChanged();
			for(int i=0;i<listViewdatas.size();i++) {
				PhotoListViewEntity en = listViewdatas.get(i);
				ArrayList<BitmapEntity> enl = en.getGridviewdatas();
				for(int j=0;j<enl.size();j++) {
					BitmapEntity be = enl.get(j);
					be.setSelect(false);
					be.setSelectFlag(false);
				}
			}
			adapter.setCancer();
			myalbum_title_bar.setBtnRight(R.string.album_edit);
			myalbum_title_bar.setBtnLeft(R.string.album_empty);
			myalbum_title_bar.setBtnLeftImage(R.drawable.back);
			myalbum_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(MyAlbumActivity.this));
			myalbum_title_bar.setBtnRightOnclickListener(new editListener());
			deleteFileList.clear();
			handler.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * Marks every entity selected and then flips the left button to select-none. The contains
	 * check keeps names unique, so with 2 of 5 already picked the list grows to exactly 5.
	 */
	class selectAllListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myalbum_title_bar.setBtnLeft(R.string.album_selectNo);
			myalbum_title_bar.setBtnLeftOnclickListener(new selectNoListener());
			for(int i=0;i<listViewdatas.size();i++) {
				PhotoListViewEntity en = listViewdatas.get(i);
				ArrayList<BitmapEntity> enl = en.getGridviewdatas();
				for(int j=0;j<enl.size();j++) {
					BitmapEntity be =  enl.get(j);
					be.setSelect(true);
					if(!deleteFileList.contains(be.getFileName()))
						deleteFileList.add(be.getFileName());
				}
			}
			adapter.selectAll();
			handler.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * Unselects every entity, empties deleteFileList, and flips the left button back to
	 * select-all.
	 */
	class selectNoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			myalbum_title_bar.setBtnLeft(R.string.album_selectAll);
			myalbum_title_bar.setBtnLeftOnclickListener(new selectAllListener());
			for(int i=0;i<listViewdatas.size();i++) {
				PhotoListViewEntity en = listViewdatas.get(i);
				ArrayList<BitmapEntity> enl = en.getGridviewdatas();
				for(int j=0;j<enl.size();j++) {
					BitmapEntity be =  enl.get(j);
					be.setSelect(false);
				}
			}
			adapter.selectNo();
			deleteFileList.clear();
			handler.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * It is created in onCreate with the no-argument constructor, so it uses the main thread's
	 * Looper and may touch views.
	 */
	class LocalFileHandler extends Handler
	{
		 public LocalFileHandler(){}

		    public LocalFileHandler(Looper L){
		        super(L);
		    }
		    @Override
		    public void handleMessage(Message msg) {
		        // 此处可以更新UI
		        super.handleMessage(msg);
		        // Only what == 1 is handled, rewriting the label as prefix plus the current
		        // selection size; with 3 names selected it shows prefix then "3". Other codes are
		        // ignored.
		        switch (msg.what) {
				case 1:
					downloadselectnumber.setText(selectStr+deleteFileList.size());
					break;
				}
		    }
	}
	/**
	 * Assigned in onCreate from DataUtil.getVideoTime before initView runs.
	 */
	HashMap<String,Long> videoTimeHashMap = null;

}
