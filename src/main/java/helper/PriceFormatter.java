/*
 * Builds small code-to-label maps for mall screens (currency symbols, order states, product
 * gender), where a code without a label falls back to itself. It also offers a typed findViewById
 * for spinners and a blocking query that turns the server's country table into an
 * ActivityIntentBuilder of id and name pairs.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;

import com.selsatec.android.widget.ActivityIntentBuilder;
import com.selsatec.chat.R;
import com.selsatec.epc.common.dto.IdName;
import com.selsatec.mall.MallContext;
import com.selsatec.mall.MallServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 商城中代码值到显示文字的转换（货币符号、订单状态、适用性别）及相关的小工具。
 */
public abstract class PriceFormatter
{
	/**
	 * 代码值 → 显示文字；没有对应文字的代码原样返回。
	 */
	public static class LabelMap
	{
		private final Map<String, Object> labels = new HashMap<String, Object>();

		/**
		 * Package-private and chainable, so only the factory methods here fill a map.
		 */
		LabelMap put(String code, Object label)
		{
			labels.put(code, label);
			return this;
		}

		public Object getValue(Object code)
		{
			// Codes are looked up by String.valueOf, so the integer 1 and the string "1" find the
			// same label.
			Object label = labels.get(String.valueOf(code));
			// An unknown code comes back unchanged; for example, order status "4" is shown as "4".
			return label != null ? label : code;
		}
	}

	/** 货币类型（"0"美元，"1"人民币）→ 货币符号 */
	public static LabelMap currencyAdapter()
	{
		// Each call builds a fresh map, so callers can't alter one another's labels.
		return new LabelMap().put("0", "$").put("1", "\uffe5");
	}

	/** 订单状态（"0"待付款，"1"已付款，"2"已发货，"3"已收货）→ 状态文字 */
	public static LabelMap transferStatusAdapter(Context context)
	{
		// Labels are read from the given Context's resources on every call.
		return new LabelMap()
				.put("0", context.getString(R.string.common_mall_order_status_unpaid))
				.put("1", context.getString(R.string.common_mall_order_status_paid))
				.put("2", context.getString(R.string.common_mall_order_status_shipped))
				.put("3", context.getString(R.string.common_mall_order_status_received));
	}

	/** 商品适用性别（"1"男，"0"女）→ 文字 */
	public static LabelMap getSexLabels(Context context)
	{
		return new LabelMap()
				.put("1", context.getString(R.string.common_general_male))
				.put("0", context.getString(R.string.common_general_female));
	}

	public static Spinner findSpinner(Activity activity, int id)
	{
		return (Spinner) activity.findViewById(id);
	}

	/**
	 * 从服务端的数据字典查询国家列表（代码、名称，按代码排序）；查询失败时返回null。
	 * 会访问网络，须在后台线程调用。
	 */
	public static ActivityIntentBuilder loadCountries(Activity activity)
	{
		IdName[] rows = MallServiceManager.SqlQueryHelper.queryIdNamesOrdered(
				MallContext.getContextProvider(activity).getMallContext().getHttpService(),
				"country_info", "country_id,country_name", null, null);
		// Null means the query failed, while an empty result gives an empty builder.
		if (rows == null)
			return null;
		ActivityIntentBuilder countries = new ActivityIntentBuilder();
		for (IdName row : rows)
			countries.add(String.valueOf(row.getId()), String.valueOf(row.getName()));
		return countries;
	}
}
