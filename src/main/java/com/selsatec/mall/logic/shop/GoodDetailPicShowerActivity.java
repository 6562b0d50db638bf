/*
 * Shows a full-screen Gallery of product pictures passed in through the intent. onCreate sets the
 * layout, then readIntent fills picList and currentPosition. initViews builds a PicAdapter over
 * that list and jumps to the start position, and bindListeners tracks the selected picture and
 * closes the screen when an item is tapped. Each picture is loaded through AsyncImageLoader from
 * the mall temp directory plus the picture's path.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.BaseActivity;
import com.selsatec.chat.R;
import com.selsatec.mall.MallContext;
import com.selvanor.mall.shop.dto.Pic;

import java.util.ArrayList;

public class GoodDetailPicShowerActivity extends BaseActivity {
	private Gallery gallery = null;
	private PicAdapter picAdapter = null;
	
	
	/**
	 * Static, so the last selected position outlives this activity instance and becomes the
	 * default start position when the next intent carries no "position" extra.
	 */
	private static int currentPosition = 0;
	
	/**
	 * List of Pic entries read from the "PicOfColor" extra and handed to the adapter as it is.
	 */
	private ArrayList picList;
	


	/**
	 * 用于描述/显示Gallery当前显示图片位于所有图片中的位置.
	 */
	private static class IndicatorImageView extends AppCompatImageView {

		public IndicatorImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initLayout();
		}

		private void initLayout() {
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			this.setPadding(5, 5, 5, 5);
			this.setLayoutParams(imageParams);

			this.setIndicatorSelected(false);
		}

		/**
		 * Uses the black dot drawable when selected and the white one otherwise; initLayout starts
		 * every indicator unselected.
		 */
		public void setIndicatorSelected(boolean selected) {
			if (selected) {
				this.setImageResource(R.drawable.common_mall_guide_dot_black);
			} else {
				this.setImageResource(R.drawable.common_mall_guide_dot_white);
			}
		}
	}

	/**
	 * Adapter whose rows are images; its loader is rooted at the mall root path, while each row's
	 * URL is built from the temp directory.
	 */
	private static class PicAdapter extends ArrayListAdapter {
		private AsyncImageLoader imageLoader = null;
		private int selectedIndex = -1;

		@SuppressWarnings({ "unchecked" })
		public PicAdapter(Activity context) {
			super(context, R.layout.common_mall_shop_layout_good_detail_pic_item2);
			imageLoader = new AsyncImageLoader(MallContext.getContextProvider(context).getMallContext().getRootPath());
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			boolean newView = (convertView == null);

			try {
				Pic entry = (Pic) listData.get(position);

				if (newView) {
					convertView = layoutInflater.inflate(layoutResId, null);
				}

				// Looked up on every bind, so a recycled row's image view is reused and
				// overwritten below.
				ImageView goodImageView = (ImageView) convertView
						.findViewById(R.id.common_mall_shop_layout_good_detail_pic_item_imageView);

				String imageUrl = MallContext.getContextProvider(getContext()).getMallContext().getTempDir()
						+ entry.getPic_path();
				// A non-null return is shown at once; on null the default picture is shown
				// instead, and the listener sets the bitmap on the view it is given when it is
				// called.
				Bitmap goodPic = imageLoader.loadImage(goodImageView, imageUrl, null,
						new AsyncImageLoader.AsyncImageListener() {
							@Override
							public void onImageLoaded(ImageView imageView, Bitmap picBitmap) {
								imageView.setImageBitmap(picBitmap);
							}
						});
				if (goodPic == null) {
					goodImageView.setImageResource(R.drawable.common_mall_default_pic);
				} else {
					goodImageView.setImageBitmap(goodPic);
				}
			} catch (OutOfMemoryError e) {
				// Catching OutOfMemoryError keeps a large picture from ending the app; the row is
				// returned as far as it was built, and a short toast suggests restarting.
				Log.w(GoodDetailActivity.class.getSimpleName(), "商品图片显示内存不足,建议退出程序并重新进入.", e);
				Toast.makeText(getContext(), "商品图片显示内存不足,建议退出程序并重新进入.",
						Toast.LENGTH_SHORT).show();
			}

			return convertView;
		}
	}

	private void readIntent() {
		// The default for "position" is the static currentPosition, so with no extra an earlier
		// visit's position, such as 2, is reused.
		picList = (ArrayList) getIntent().getSerializableExtra("PicOfColor");
		currentPosition = getIntent().getIntExtra("position",currentPosition);
	}

	private void bindListeners() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView adapterView, View view,
					int position, long rowNum) {
				currentPosition = position;
			}

			public void onNothingSelected(AdapterView adapterView) {
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView adapterView, View view,
					int position, long rowNum) {
				finish();
			}
		});
	}

	private void initViews() {
		gallery = (Gallery) findViewById(R.id.common_mall_shop_layout_good_detail_shower_goodPicsGalery);
		picAdapter = new PicAdapter(this);
		picAdapter.setListData(picList);
		gallery.setAdapter(picAdapter);
		
		// Must follow setAdapter, because the selection indexes into the adapter's data.
		gallery.setSelection(currentPosition);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_mall_shop_layout_good_detail_pic_shower);

		readIntent();
		initViews();
		bindListeners();
	}
}
