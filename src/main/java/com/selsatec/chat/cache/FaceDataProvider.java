/*
 * Loads the chat face list once, in the constructor, on the calling thread. The asset
 * face/face_data.json is parsed by Gson into FaceEntity objects, and each entity's image is read
 * from assets/face/emoji/ by its file name and attached as a BitmapDrawable. getFaces then hands
 * out the filled list.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 聊天表情数据提供者。
 * 用来加载assets下聊天表情配置文件信息，并提供获取聊天表情列表的方法。
 */
public class FaceDataProvider {
	private final static String TAG = FaceDataProvider.class.getSimpleName();
	/**
	 * 聊天表情集合ArrayList, 集合的元素是FaceEntity对象.
	 */
	private ArrayList faces = new ArrayList();
	/**
	 * 应用上下文对象，用于获取assets资源时会用到哦.
	 */
	private Context context = null;

	/**
	 * 本类的构造方法。
	 * 
	 * @param context
	 *            应用上下文对象
	 */
	public FaceDataProvider(Context context) {
		this.context = context;

		loadFaces();
	}

	/**
	 * 加载聊天表情配置信息。
	 * 加载后，每个表情信息都会被转成一个FaceEntity对像，并全部加入到faces列表中。
	 */
	private void loadFaces() {
		String FacesString = WidgetUtils.readAssetText(context, "face/face_data.json");
		ArrayList rawFaces = parseFaces(FacesString);

		// If parsing threw before any entity was read, the empty list from parseFaces is added and
		// the provider has no faces.
		faces.addAll(rawFaces);

		Log.d(TAG, "表情数据加载完成了");
	}

	/**
	 * 根据传入的imgUrl将表情加载到FaceEntity对像的Drawable对像中。
	 * 
	 * @param entity
	 *            表情对象
	 * @param imgUrl
	 *            表情图片地址(格式是这样：file:///android_asset/face/emoji/1.png)
	 * @param compressRate
	 *            压缩率
	 */
	private void loadFaceImage(FaceEntity entity, String imgUrl, int compressRate, int compressToFixWidth) {
		Bitmap bitmap = WidgetUtils.loadScaledBitmap(context, imgUrl.replace("file:///android_asset/", ""), compressRate, compressToFixWidth);
		if (bitmap != null) {
			try {
				entity.setImage(new BitmapDrawable(context.getResources(), bitmap));
			} catch (Exception e) {
				Log.w(TAG, "加载表情图片，将Bitmap对象转化为Drawable对象时出错了:" + e.toString());
			}
		} else {
			Log.w(TAG, "读取表情bitmap时为null");
		}
	}

	/**
	 * 将json格式的表情数据转化为对像表示形式。
	 * 
	 * @param json
	 *            json格式的表情数据
	 * @return 转好对像形式的表情数据
	 */
	private ArrayList parseFaces(String json) {
		ArrayList rawFaces = new ArrayList();
		try {
			Gson gson = new Gson();
			rawFaces = gson.fromJson(json, new TypeToken<ArrayList<FaceEntity>>() {
			}.getType());

			/** 下面这几行代码开始初始化上面获取到的表情对象的图片(标清：正常大小) */
			// 注：这里是程序初始化时获取所有表情的图片效果;
			for (int j = 0, count = rawFaces.size(); j < count; j++) {
				FaceEntity entity = (FaceEntity) rawFaces.get(j);
				String faceIconUrl = "file:///android_asset/face/emoji/" + entity.getFileName();
				// An exception here is caught below, so the entities after it get no image while
				// the list is still returned.
				loadFaceImage(entity, faceIconUrl, 0, 0);
			}

		} catch (Exception e) {
			Log.w(TAG, "解析表情数据字符串为数组时出错了:" + e);
		}

		return rawFaces;
	}

	/**
	 * 取得初始化好的所有聊天表情列表 。
	 * 
	 * @return 所有聊天表情列表
	 */
	public ArrayList getFaces() {
		// Returns the internal list itself, so changes made by one caller are seen by every other
		// user of this provider.
		return faces;
	}
}
