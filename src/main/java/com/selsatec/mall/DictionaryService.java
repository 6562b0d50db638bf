/*
 * Supplies ID-name lookup data to the shared IdNameQueryBase by sending a SQL select through the
 * mall's HTTP service controller. getInstance records the latest activity in a static field and
 * creates one shared instance on first use; queryIdNames uses that activity to reach the mall
 * context.
 */
package com.selsatec.mall;

import android.app.Activity;

import app.common.IdNameQueryBase;

import com.selsatec.epc.common.dto.IdName;

/**
 * 数据字典数据获取类
 */
public class DictionaryService extends IdNameQueryBase
{
	private static Activity activity;
	
	public static IdNameQueryBase getInstance(Activity activity)
	{
		// The activity is overwritten on every call, so queries always use the most recently
		// passed activity, even after the instance already exists.
		DictionaryService.activity = activity;
		
		if (IdNameQueryBase.instance == null)
			IdNameQueryBase.instance = new DictionaryService();

		return IdNameQueryBase.instance;
	}

	@Override
	protected IdName[] queryIdNames(String sourceTable, 
			String outputFields, String condition, String endClause)
	{
		return MallServiceManager.SqlQueryHelper
			.queryIdNamesOrdered(MallContext.getContextProvider(activity).getMallContext().getHttpService(),
					sourceTable, outputFields, condition, endClause);
	}

}
