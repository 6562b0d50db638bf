/*
 * Mall home fragment (marked deprecated) that shows a device list and a feature picture gallery,
 * and runs a background timer that resubmits locally stored requests to the server. createView
 * inflates the layout, then builds a DataSyncScheduler and a MallView. MallView finds its widgets,
 * wires listeners, fills the adapters from the shop service, and starts a DeviceLoadTask that
 * refreshes them when loading finishes. The sync timer reads every stored row and sends each one
 * through a ServerTask. A row is deleted by its key only when the server reports success. The
 * database field is shared by the timer thread and the result callbacks, and each of them reopens
 * and closes it.
 */
package com.selsatec.mall;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.BaseFragment;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.mall.logic.shop.DeviceRepository;
import com.selsatec.mall.logic.shop.GoodDetailActivity;
import com.selsatec.mall.logic.shop.IndicationDotList;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.mall.score.dto.TokenRechangeHistory;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.Feature;
import com.selvanor.mall.shop.dto.SO;

import app.intent2.ShopIntents;
import app.intent2.ViewUtils;
import app.storage.tokenhistory.TokenRechangeDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要商城页面。
 * */
@Deprecated
public class MainFragment extends BaseFragment
{
	private static final String TAG8 = "MainFragment";
	
	/**
	 * Local store of pending requests. It is reassigned to a freshly opened DAO on each timer tick
	 * and on each successful result, so it only points at the most recent one.
	 */
	private TokenRechangeDao database;
	private DataSyncScheduler syncScheduler = null;
	private MallView views = null;
	
	@Override
	public void onDestroyView()
	{
		// Clears the references created in createView before the base class tears down the view.
		this.syncScheduler = null;
		this.views = null;
		
		super.onDestroyView();
	}
	
	@Override
	protected View createView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
	{
		// Inflated with attachToRoot false; the base class attaches the returned view.
		View localView = paramLayoutInflater.inflate(R.layout.common_mall_main_fragment, paramViewGroup, false);
		// The scheduler starts its timer in its constructor, so each createView call starts
		// another timer.
		this.syncScheduler = new DataSyncScheduler();
		
		// MallView needs the inflated root, and its constructor loads data immediately.
		this.views= new MallView(localView);
		
		return localView;
	}
	
	/**
	 * 定时的数据同步任务：将本地暂存的请求逐条提交到服务端，成功后从本地删除。
	 */
	private class DataSyncScheduler
	{
		private Button button = null;

		/**
		 * Schedules the sync task on a new java.util.Timer thread. The first run is 5 seconds
		 * after construction, then it repeats every 30 seconds.
		 */
		public DataSyncScheduler()
		{
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                	// Runs on the timer thread and opens its own DAO with the application context
                	// rather than the fragment's.
                	database = new TokenRechangeDao(MyApplication.getInstance());

            		database.open();

            		Cursor c =null;
            		try
            		{
                		// queryAll returns every stored row. moveToFirst positions on the first
                		// row, and the loop runs getCount times, advancing with moveToNext. With
                		// zero rows the body never runs.
                		c = database.queryAll();
                		c.moveToFirst();
                		
                 		for(int i=0;i<c.getCount();i++)
                 		{
                 			// Each row carries the key used later to delete it, the JSON body, and
                 			// the canonical class name that selects the request type.
                 			final String key_id = c.getString(c.getColumnIndex("key_id"));
                 			final String new_data_json = c.getString(c.getColumnIndex("content"));
                 			final String new_data_cn = c.getString(c.getColumnIndex("cls_name"));
                 			
                 			// One ServerTask per row. execute passes key, JSON and class name as
                 			// params[0], [1] and [2], matching ServerTask.doRequest. The tasks run
                 			// asynchronously, so the loop does not wait for replies, and the
                 			// finally block below can close this DAO before any callback arrives.
                 			new ServerTask(getHostActivity())
                 			{
                 				@Override
                 				protected DataFromClient buildRequest(String sorcMsgJSON, String msgClassName)
                 				{
                 					// The class name picks the request. TokenRechangeHistory goes
                 					// to processor 8001 with action 0, and SO goes to processor
                 					// 8002 with action 1; both use job dispatch 1. Any other name
                 					// returns null, which ServerTask turns into a default failure
                 					// without sending.
                 					if(msgClassName.equals(TokenRechangeHistory.class.getCanonicalName()))
                 					{
                 						return DataFromClient.n().setProcessorId(8001).setJobDispatchId(1).setActionId(0).setNewData(JSON.parseObject(sorcMsgJSON, TokenRechangeHistory.class));
                 					}
                 					if(msgClassName.equals(SO.class.getCanonicalName()))
                 					{
                 						return DataFromClient.n().setProcessorId(8002).setJobDispatchId(1).setActionId(1).setNewData(JSON.parseObject(sorcMsgJSON, SO.class));
                 					}
                 					else
                 						return null;
                 				}
                 				
                 				@Override
                 				protected void handleResult(DataFromServer dataFromServer, String keyId)
                 				{
                 					Log.v("TAG", "定时器服务端返回数据:");
                 					// Only a non-null, successful response removes the row.
                 					// Failures leave it stored, so the next 30-second tick sends
                 					// it again.
                 					if(dataFromServer != null)
                 					if(dataFromServer.isSuccess()){
                 						// This runs in onPostExecute on the UI thread, independent
                 						// of the timer thread's DAO, so it opens and closes a
                 						// separate one.
                 						database = new TokenRechangeDao(MyApplication.getInstance());
                                		database.open();
                                		
                                		System.out.println("=======打开");
                                		database.deleteByKeyId(keyId);
                                		System.out.println("======剩余 count : "+database.queryAll().getCount());
                                		
                                		database.close();
                                		System.out.println("=======关闭");
                 						}
                 				}
                 			}.execute(new String[]{key_id,new_data_json,new_data_cn});
                 			
                 			c.moveToNext();
                 		}
            		}catch (Exception e) {
            			// Any exception while reading rows is logged and ends this tick; finally
            			// still closes the cursor and the database.
            			Log.w(TAG8, e);
					}finally
					{
						if(c!=null)
							c.close();
						
						database.close();
					}
                }
            }, 5000, 30000);
		}
	}
	
	
	
	
	
	
	/**
	 * 商城主页面View视图对象。
	 */
	private class MallView
	{
		private LinearLayout progressLayout = null;
		private ListView deviceList = null;
		private DeviceGridAdapter deviceAdapter = null;
		/**
		 * Device list taken from the shop service once in findViews. DeviceGridAdapter.getListData
		 * returns this list, and collectFeatures reads it.
		 */
		private ArrayList devices = null;
		/**
		 * Features rebuilt from devices on every refreshData and handed to the gallery adapter.
		 */
		private ArrayList features = null;
		private Gallery gallery = null;
		private IndicationDotList indicator = null;
		private FeatureGalleryAdapter picAdapter = null;
		private View rootView;
		
		/**
		 * findViews must run first, because initListeners and initData use the widgets and
		 * adapters it assigns.
		 */
		public MallView(View rootView)
		{
			this.rootView = rootView;
			
			findViews();
			
			initListeners();
			
			initData();
		}
		
		/**
		 * 收集所有特色。
		 * */
		private ArrayList collectFeatures()
		{
			// Walks this.devices in order and keeps each non-null feature. For example, three
			// devices where one has no feature give two gallery pages.
			ArrayList localArrayList = new ArrayList();
			Iterator localIterator = this.devices.iterator();
			while (localIterator.hasNext())
			{
				Device localDevice = (Device)localIterator.next();
				if (localDevice.getFeature() != null)
				{
					localArrayList.add(localDevice.getFeature());
				}
			}
			return localArrayList;
		}
		
		private void hideProgress()
		{
			this.progressLayout.setVisibility(View.GONE);
		}
		
		private void initData()
		{
			Log.d("XXXXXXXXXXXXXX", "initDatas,isHasInit?" + MallContext.getContextProvider(MainFragment.this.getHostContext())
					.getMallContext().getShopService().isLoaded());
			
			// Shows whatever the shop service already holds before the load task runs, so an
			// already-loaded list appears at once.
			refreshData();
			
			/** 首次加载商品并显示 */
			DeviceRepository.DeviceLoadTask loadtask = new DeviceRepository.DeviceLoadTask(
					MainFragment.this.getHostActivity()
					, MallContext.getContextProvider(MainFragment.this.getHostContext()).getMallContext().getShopService()) {
				
						@Override
						protected void onLoadStarted()
						{
							MallView.this.showProgress();
						}

						@Override
						protected void onDataLoaded() {
							MallView.this.refreshData();
						}
						
						@Override
						protected void onLoadSucceeded() 
						{
							MallView.this.hideProgress();
						}
			};
			
			loadtask.execute();
		}
		
		private void initListeners()
		{
			this.deviceList.setOnItemClickListener(new DeviceClickListener());
			// Keeps the dot indicator on the same index as the selected gallery page; the dot
			// count is set in refreshData.
			this.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
						{
							MallView.this.indicator.setIndex(paramAnonymousInt);
						}

						public void onNothingSelected(AdapterView paramAnonymousAdapterView)
						{
						}
					});
			
			this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
				{
				}
			});
		}
		
		private void findViews()
		{
			this.progressLayout = ((LinearLayout)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_device_goodslist_infinite_progress_ll));
			this.deviceList = ((ListView)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_device_devicesGridView));
			// Fetched only while null. MallView is built once per view, so this captures the shop
			// service's list object at that moment.
			if (this.devices == null)
			{
				this.devices = MallContext.getContextProvider(MainFragment.this.getHostContext()).getMallContext().getShopService().getDevices();
			}
			this.deviceAdapter = new DeviceGridAdapter(MainFragment.this.getHostActivity());
			this.deviceList.setAdapter(this.deviceAdapter);
			
			this.gallery = ((Gallery)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_header_picsGalery));
			this.picAdapter = new FeatureGalleryAdapter(MainFragment.this.getHostActivity());
			this.gallery.setAdapter(this.picAdapter);
			
			this.indicator = ((IndicationDotList)this.rootView.findViewById(R.id.common_mall_main_layout_entrance_header_index_indication));
		}
		
		private void refreshData()
		{
			// Resets the device adapter's data, then recomputes features from this.devices and
			// sizes the indicator to match the gallery page count.
			this.deviceAdapter.setListData(MallContext.getContextProvider(
					MainFragment.this.getHostContext()).getMallContext().getShopService().getDevices());
			
			this.features = collectFeatures();
			this.picAdapter.setListData(this.features);
			this.indicator.setCount(this.features.size());
			
			this.deviceAdapter.notifyDataSetChanged();
			this.picAdapter.notifyDataSetChanged();
			
			// Runs after both adapters are notified, so the list height is set from the refreshed
			// rows.
			ViewUtils.setListViewHeightBasedOnChildren(this.deviceList);
		}
		
		private void showProgress()
		{
			this.progressLayout.setVisibility(View.VISIBLE);
		}
		
		
		private class DeviceClickListener implements AdapterView.OnItemClickListener
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked row's item is cast to Device and passed to the goods-detail intent.
				Device localObject = (Device) parent.getItemAtPosition(position);
				MainFragment.this.startActivity(ShopIntents.goodDetailIntent(
						MainFragment.this.getHostActivity(), localObject));
			}
		}

		private class DeviceGridAdapter extends ArrayListAdapter
		{
			private int selectedPosition = -1;
			
			public DeviceGridAdapter(Activity context)
			{
				super(context, R.layout.common_mall_main_fragment_gridview_item);
			}
			
			/**
			 * Reuses convertView when given, otherwise inflates the item layout with no parent.
			 * Fills name, description, currency symbol and sale price, and picks the image
			 * resource from the device's short name.
			 */
			public View getView(int position, View convertView, ViewGroup viewGroup)
			{
				View localView = convertView;
				Device localDevice = (Device)getItem(position);
				if (localView == null)
				{
					localView = layoutInflater.inflate(layoutResId, null);
				}
				TextView localTextView1 = (TextView)localView.findViewById(R.id.common_mall_main_layout_entrance_gridview_item_textView);
				ImageView localImageView = (ImageView)localView.findViewById(R.id.common_mall_main_layout_entrance_gridview_item_imageView);
				TextView localTextView2 = (TextView)localView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodDescView);
				TextView localTextView3 = (TextView)localView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_priceCurrencyView);
				TextView localTextView4 = (TextView)localView.findViewById(R.id.common_mall_shop_layout_shopcar_good_item_goodPriceView);
				localTextView1.setText(localDevice.getDevice_short_name());
				localImageView.setImageResource(ViewUtils.getDeviceImageResource(localDevice.getDevice_short_name()));
				localTextView2.setText(localDevice.getDevice_desc());
				localTextView3.setText(ViewUtils.CURRENCY_SYMBOL);
				localTextView4.setText(localDevice.getSale_price());
				
				return localView;
			}
			
			/**
			 * Overrides the adapter's data source with MallView's devices list.
			 */
			@Override
			public ArrayList getListData()
			{
				return MallView.this.devices;
			}
		}
		
		private class FeatureGalleryAdapter extends ArrayListAdapter
		{
			private AsyncImageLoader imageLoader = null;
			private int selectedIndex = -1;
			
			public FeatureGalleryAdapter(Activity context)
			{
				super(context, R.layout.common_mall_main_fragment_pic_item);
				// The loader is rooted at the mall root path, which MallService returns as null
				// when external cache storage is unavailable.
				this.imageLoader = new AsyncImageLoader(MallContext.getContextProvider(context).getMallContext().getRootPath());
			}
			
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View localView = convertView;
				try
				{
					Feature localFeature = (Feature)this.listData.get(position);
					if (localView == null)
					{
						localView = this.layoutInflater.inflate(this.layoutResId, null);
					}
					ImageView imageView = (ImageView)localView.findViewById(R.id.common_mall_main_layout_entrance_pic_item_imageView);
					
					// The image path is the context's tempDir followed by the feature's pic path.
					// A non-null return is shown at once and a null one shows the default picture
					// below. The listener sets the bitmap it reports and notifies the adapter to
					// redraw.
					Bitmap b = this.imageLoader.loadImage(imageView, MallContext.getContextProvider(getContext()).getMallContext().getTempDir() + localFeature.getPic_path(), null, new AsyncImageLoader.AsyncImageListener()
					{
						@Override
						public void onImageLoaded(ImageView image, Bitmap bitmap)
						{
							image.setImageBitmap(bitmap);
							FeatureGalleryAdapter.this.notifyDataSetChanged();
						}
					});
					
					if (b == null)
					{
						imageView.setImageResource(R.drawable.common_mall_default_pic);
					}else {
						imageView.setImageBitmap(b);
					}
				}catch(OutOfMemoryError e)
				{
					Log.w(GoodDetailActivity.class.getSimpleName()
							, "商品图片显示内存不足,建议退出程序并重新进入.", e);
					
					Toast.makeText(getContext()
							, "Product pictures show enough memory, it is recommended to exit the program and re-enter.", Toast.LENGTH_SHORT).show();
				}
				
				return localView;
			}
		}
	}
}
