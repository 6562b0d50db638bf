/*
 * Lazily created singleton that hands out service controllers, plus static SQL helpers for ID-name
 * lookups. getServiceController creates and registers a controller on demand only for
 * "default_service"; other names return whatever is registered, or null. SqlQueryHelper builds
 * SELECT strings and sends them with processor 0 and job dispatch 22. It then turns the returned
 * vector of rows into IdName arrays. queryIdNamesOrdered calls buildSelectSql, then queryIdNames,
 * which goes through queryList, queryData and toIdNames.
 */
package com.selsatec.mall;

import app.common.ServiceController;
import app.common.ServiceManagerBase;

import com.selsatec.epc.common.dto.IdName;
import common.ResultChecker;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import util.StringUtils;

import java.util.Vector;

/** 
 * 客户端和服务器端之间通信的入口.并提供处理结果的静态方法。
 * */
public class MallServiceManager extends ServiceManagerBase
{
	private static MallServiceManager instance;

	public static MallServiceManager getInstance()
	{
		if (instance == null)
			instance = new MallServiceManager();
		return instance;
	}

	@Override
	public ServiceController getServiceController(String serviceName)
	{
		ServiceController ret = (ServiceController) getServices().get(serviceName);
		
		// Only the default service is created here; it is registered, so later calls return the
		// cached controller.
		if ((ret == null) && (("default_service".equals(serviceName))))
		{
			// MallContext.appName is read once at creation, so a context built later does not
			// change the cached controller.
			ret = new ServiceController(serviceName, MallContext.appName,"MyController");
			addService(serviceName, ret);
		}
		return ret;
	}

	public abstract static class SqlQueryHelper
	{
		/** 构建一个简单的查询SQL */
		public static String buildSelectSql(String tableName, String fieldsString, String condition, String endSQLPart)
		{
			// Example: table "t", fields "id,name", condition "a=1", end " ORDER BY id" gives
			// "SELECT id,name FROM t WHERE a=1   ORDER BY id". An empty table name omits FROM
			// entirely.
			StringBuffer buffer = new StringBuffer("SELECT ");
			buffer.append(fieldsString);
			if (!StringUtils.isEmpty(tableName))
			{
				buffer.append(" FROM ");
				buffer.append(tableName);
			}
			if (!StringUtils.isEmpty(condition, true))
			{
				buffer.append(" WHERE ");
				buffer.append(condition);
				buffer.append("  ");
			}
			
			/***设置Order By*/
			if (!StringUtils.isEmpty(endSQLPart, true))
				buffer.append(endSQLPart);//自定义的order-by
			
			String sql = buffer.toString();
			
			return sql;
		}
		
		public static IdName[] toIdNames(Vector v)
		{
			if ((v == null) || (v.size() == 0)) {
				return new IdName[0];
			}
			
			IdName[] ret = new IdName[v.size()];
			// The row shape is decided from the first row only. With one column the id doubles as
			// the name, so row [5] becomes IdName(5, 5); otherwise column 0 is the id and column 1
			// is the name.
			boolean isFilledWithIdOnly = ((Vector)v.get(0)).size() == 1;
			for (int i = 0; i < v.size(); i++)
			{
				Vector vr = (Vector)v.get(i);
				Object id = vr.get(0);
				Object name = isFilledWithIdOnly ? id : vr.get(1);
				ret[i] = new IdName(id, name);
			}
			return ret;
		}
		
		public static Vector queryList(ServiceController controller,String sql) 
		{
			// Returns null when the result check fails, and an empty vector on success with no
			// return value, so callers can tell failure from no rows.
			DataFromServer r = queryData(controller,sql);
			if (ResultChecker.isSuccess(r, null))
			{
				if (r.getReturnValue() == null) {
					return new Vector();
				}
				return (Vector)r.getReturnValue();
			}
			return null;
		}
		
		/** 发送SQL语句到服务器查询 */
		public static DataFromServer queryData(ServiceController controller,String sql) 
		{
			if (controller == null) {
				// A null controller throws instead of returning a failure.
				throw new RuntimeException("queryDataRoot中httpService不可为null，请确认！");
			}
			return controller.sendRequest(DataFromClient.n().setProcessorId(0).setJobDispatchId(22).setNewData(sql));
		}
		
		/** 查询ID-NAME列表 */
		public static IdName[] queryIdNames(ServiceController controller,String sql) 
		{
			Vector v = queryList(controller,sql);
			// A null result here means the query failed and is passed on as null, unlike an empty
			// array for no rows.
			if (v == null) {
				return null;
			}
			if (v.size() == 0) {
				return new IdName[0];
			}
			IdName[] ret = new IdName[v.size()];
			return toIdNames(v);
		}
		
		/**
		 * 查询有序的IdName数组.
		 *  @param withClause 注意：为了防止SQL注入，该字段不可用外部用户能够填写的值：编程时程序员保证程序中该变量值的安全性
		 * */
		public static IdName[] queryIdNamesOrdered(ServiceController controller
				, String tableName, String fieldsString, String withClause,
				String endStatement)
		{
			//如果没有指定排序的语句，则默认按第0个输出字段的内容进行升序排序
			if(StringUtils.isEmpty(endStatement, true))
			{
				// With no ordering given, the query sorts by the first output field. For example,
				// "id,name" yields " ORDER BY id", and a field list without a comma is used whole.
				int commaIndex = fieldsString.indexOf(",");
				endStatement = " ORDER BY " + 
						(commaIndex >= 0 ? fieldsString.substring(0, commaIndex) : fieldsString);
			}
			
			String sql = buildSelectSql(tableName, fieldsString, withClause, endStatement);
			return queryIdNames(controller,sql);
		}
	}
}
