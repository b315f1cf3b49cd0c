/*
 * Shows the image addresses passed in the starting intent as swipeable pages, opening at the
 * passed index. onCreate reads the array before attaching the adapter, because the adapter's count
 * and its pages both read it. The shared ImageLoader is set up with default settings only if it
 * has not been set up already. Each page is a new ImageView that the loader fills.
 */
package com.quamera.ipc.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamera.ttcam.R;

/**
 * The album's image viewer: the images of "dataArray" (file:// URLs), one a page, from "dataPosition".
 */
public class Activity_albumImagePager extends BaseActivity
{
	private String[] dataArray;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_image_pager);

		// The intent must carry this extra, since getCount reads its length as soon as the adapter
		// is attached.
		dataArray = getIntent().getStringArrayExtra("dataArray");
		if (!imageLoader.isInited())
		{
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		// Without the extra, the pager opens on the first image.
		pager.setCurrentItem(getIntent().getIntExtra("dataPosition", 0));
	}

	private class ImagePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return dataArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The key object of each page is its ImageView itself, because instantiateItem returns
			// the view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView image = new ImageView(Activity_albumImagePager.this);
			// The loader fills the view asynchronously, so the page may show empty until the image
			// arrives.
			imageLoader.displayImage(dataArray[position], image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Pages that scroll past the pager's offscreen limit are removed here and rebuilt by
			// instantiateItem when revisited.
			container.removeView((View) object);
		}
	}
}
