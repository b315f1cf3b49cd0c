/*
 * Turns a list of video lists into swipeable pages, each an inflated GridView backed by its own
 * AlbumGridViewAdapter. Each new page's adapter is stored in the shared gridAdapterMap under the
 * page position, so code holding that map can reach the adapter showing a page. Cell taps are
 * forwarded to the supplied Handler.
 */
package com.quamera.ipc.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quamera.ipc.util.VideoEntity;
import com.quamera.ttcam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {
	private ArrayList<List<VideoEntity>> albumList;
	private Context context;
	private String deviceId;
	private HashMap<Integer,AlbumGridViewAdapter> gridAdapterMap;
	private Handler handler;

	public AlbumPagerAdapter(ArrayList<List<VideoEntity>> datalist,
			Context context,
			String deviceId,Handler handler,HashMap<Integer,AlbumGridViewAdapter> gridAdapterMap) {
		this.albumList=datalist;
		this.context=context;
		this.deviceId=deviceId;
		this.handler=handler;
		this.gridAdapterMap=gridAdapterMap;
	}
	/**
	 * Only the view is removed; the gridAdapterMap entry stays until the page is instantiated
	 * again and replaced.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 ((ViewPager)container).removeView((View)object);
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view,final int position) {
		View gridviewLayout=LayoutInflater.from(context).inflate(R.layout.album_gridview, null);
		GridView album_gridView=(GridView)gridviewLayout.findViewById(R.id.album_gridView);
		final List<VideoEntity> griddataList=albumList.get(position);
		AlbumGridViewAdapter gridAdapter=new AlbumGridViewAdapter(griddataList, context,album_gridView);
		// Overwrites any adapter left from an earlier instance of the same page.
		gridAdapterMap.put(position, gridAdapter);
		album_gridView.setAdapter(gridAdapter);
		((ViewPager) view).addView(gridviewLayout, 0);
		album_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the cell within the page's list, shadowing the page position;
				// the message carries what 14 with the file name and its status as a string.
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("filename", griddataList.get(position).getName());
				bundle.putString("status", String.valueOf(griddataList.get(position).getDownStatus()));
				message.setData(bundle);
				message.what = 14;
				handler.sendMessage(message);
			}
		});
		// The layout itself is the page key, which isViewFromObject matches by equals.
		return gridviewLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
