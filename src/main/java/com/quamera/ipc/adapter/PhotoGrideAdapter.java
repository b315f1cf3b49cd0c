/*
 * Binds one grid of thumbnails. For each BitmapEntity it draws the bitmap or a placeholder, and a
 * selection tick that is shown only while the entity's selection mode is on. Videos also get a
 * play badge with a time label. The constructor builds display options and calls init on the
 * global ImageLoader with a configuration built on the application context.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamera.ipc.bean.BitmapEntity;
import com.quamera.ttcam.R;

import java.util.ArrayList;

public class PhotoGrideAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BitmapEntity> dataList;
	LayoutInflater inflater = null;
	String[] imageUrls = new String[10];
	// ImageLoader
	ImageLoader imageLoader = ImageLoader
			.getInstance();

	DisplayImageOptions options;
	
	public PhotoGrideAdapter(Context context,ArrayList<BitmapEntity> dataList,LayoutInflater inflater) {
		this.context=context;
		this.dataList=dataList;
		
		this.inflater=inflater;
		
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.picture_no)
		.showImageForEmptyUri(R.drawable.picture_no)
		.showImageOnFail(R.drawable.picture_no)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext()).build();
		// The ImageLoader instance is global, so each new grid adapter calls init on that same
		// shared loader.
		imageLoader.init(config);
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
		BitmapEntity entity = dataList.get(position);
		if(convertView==null){			
			// Inflating with the parent but attachToRoot false lets the item take its layout
			// params from the grid while leaving attachment to the GridView.
			convertView = (RelativeLayout) inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.video_file_type_img = (ImageView) convertView.findViewById(R.id.video_file_type_img);
			holder.file_select_img = (ImageView) convertView.findViewById(R.id.file_select_img);
			holder.file_time_text = (TextView) convertView.findViewById(R.id.file_time_text);
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder)convertView.getTag();	
		}
		
		// A null bitmap falls back to the same placeholder the loader options use, so a recycled
		// view's old image is always overwritten.
		if(entity.getBitmap()==null){
			holder.imageView.setImageResource(R.drawable.picture_no);
		}else{
			holder.imageView.setImageBitmap(entity.getBitmap());
		}
		
		// Both the icon and its visibility are set on each bind, since a recycled view would
		// otherwise keep the previous entity's tick.
		if(entity.isSelect()){
			holder.file_select_img.setImageResource(R.drawable.file_select);
		}else{
			holder.file_select_img.setImageResource(R.drawable.file_unselect);
		}
		
		if(entity.isSelectFlag()){
			holder.file_select_img.setVisibility(View.VISIBLE);
		}else{
			holder.file_select_img.setVisibility(View.GONE);
		}
		
		// Lower-casing first makes the badge test case-insensitive: "CLIP.MOV" and "clip.mov" both
		// get it; a null file name would throw here.
		String filename = entity.getFileName().toLowerCase();
		if(filename.endsWith(".avi")||filename.endsWith(".mov")||filename.endsWith(".mp4")){
			holder.video_file_type_img.setVisibility(View.VISIBLE);
			holder.file_time_text.setVisibility(View.VISIBLE);
			holder.file_time_text.setText(entity.getFileTime());
		}else{
			holder.video_file_type_img.setVisibility(View.GONE);
			holder.file_time_text.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView imageView;
		ImageView video_file_type_img;
		ImageView file_select_img;
		TextView file_time_text;
	}
	
}
