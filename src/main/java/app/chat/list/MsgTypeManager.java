/*
 * Maps each message type constant declared in MsgType to a ListView view type, so the chat adapter
 * gets a separate, dense view type for each message type and side. The single instance reads every
 * declared field of MsgType by reflection when it is built and stores each value against its
 * declaration index. Outgoing rows are offset by the number of stored values, and the type count
 * is twice that number.
 */
package app.chat.list;

import android.util.Log;

import com.selvanor.chat.im.dto.MsgType;

import java.lang.reflect.Field;
import java.util.HashMap;

public class MsgTypeManager
{
	private final static String TAG = "MsgTypeManager";

	private static MsgTypeManager instance = null;

	// 消息类型常量值 -> 其在MsgType中的声明索引
	private HashMap typeIndexMap = new HashMap();

	public static MsgTypeManager getInstance()
	{
		if(instance == null)
		{
			instance = new MsgTypeManager();
		}
		return instance;
	}

	public MsgTypeManager()
	{
		try
		{
			// Interface constants are static, so the holder only serves as the object argument of
			// getInt. A value declared twice keeps the index of its later field.
			MsgTypeHolder holder = new MsgTypeHolder();
			Field[] fields = MsgType.class.getDeclaredFields();
			for(int i = 0; i < fields.length; i++)
			{
				Field field = fields[i];
				typeIndexMap.put(field.getInt(holder), i);

				Log.i(TAG, "【聊天列表type管理器】>>>> 聊天消息类型常量名=" + field.getName() +
						", 常量值=" + field.getInt(holder) + ", 索引值=" + i);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "【聊天列表type管理器】【致命错误！】在自动计算聊天列表itemType和itemCount过程中发生错误，请检查您的 " +
					"com.x52im.rainbowchat.im.dto.MsgType 接口中定义的常量值！", e);
		}
	}

	public int getViewType(int type, boolean outgoing)
	{
		try
		{
			// Example with 10 stored values: a constant at index 3 gives 3 for incoming and 13 for
			// outgoing, within a getTypeCount of 20. A type missing from the map fails to unbox,
			// is logged and maps to 0.
			int base = (Integer)this.typeIndexMap.get(type);
			if(outgoing)
			{
				base += this.typeIndexMap.size();
			}
			return base;
		}
		catch (Exception e)
		{
			Log.e(TAG, "【聊天列表type管理器】【致命错误！】getItemViewType()时发生错误，请检查您的 com.x52im.rainbowchat.im.dto.MsgType 接口中定义的常量值！", e);
			return 0;
		}
	}

	public int getTypeCount()
	{
		return this.typeIndexMap.size() * 2;
	}

	/**
	 * Empty implementation that gives reflection an instance of MsgType.
	 */
	public class MsgTypeHolder implements MsgType
	{

	}
}
