/*
 * Stores and reads one-to-one messages in chat_msg, scoped by _acount_uid, much as the group DAO
 * does for groupchat_msg. It also runs keyword searches over both message tables. searchMessages
 * returns individual matches within one conversation, up to 100, newest first. searchSummaries
 * returns one row per conversation across both tables, with a match count. The search methods read
 * the logged-in uid from the application component rather than taking it as a parameter.
 * markRevoked rewrites a revoked one-to-one message and flags the replies that quote it.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.search.model.MsgDetailContentDTO;
import com.selsatec.chat.logic.search.model.MsgSummaryContentDTO;
import com.selvanor.chat.im.dto.RevokedMeta;

import java.util.ArrayList;
import java.util.Objects;

import app.config.FileLimits;
import app.intent.CommonUtil;
import util.StringUtils;

public class SearchDatabase extends BaseDao {

	private static final String TAG = "SearchDatabase";
	
	private static SearchDatabase instance;

	private SearchDatabase(Context context) {
		super(context);
	}
	public static SearchDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new SearchDatabase(context);
		}
		return instance;
	}

	private Cursor queryRows(String loginUserId, String extWhere) {
		// getMessagesByUid reads these columns by position 0 to 11. Unlike the group list, there
		// is no finger_print_of_parent column, so the indices after text differ.
		String[] columns = new String[] {
				"senderId", 
				"senderDisplayName",
				"date", "text",
				"finger_print_of_protocal", 
				"msgType",
				"quote_fp",
				"quote_sender_uid",
				"quote_sender_nick",
				"quote_status",
				"quote_content",
				"quote_type"
		};
		
		String where = "_acount_uid='"+loginUserId+"'";
		if(extWhere != null)
			where += (" and "+extWhere);
		
		return query2(columns, where);
	}

	@Override
	public String getTableName() {
		return "chat_msg";
	}

	/**
	 * 删除与指定uid相关的所有聊天消息记录.
	 */
	public long countByUid(String loginUserId, String uid) {
		// Deletes every row of the conversation with uid for the account, returning delete2's
		// result.
		return super.delete2("chat_msg",
				"_acount_uid='"+loginUserId+"' and _uid='" + uid + "'");
	}

	/**
	 * 删除与指定finger_print_of_protocal相关的所有聊天消息记录.
	 */
	public long countByFingerPrint(String loginUserId, String finger_print_of_protocal) {
		return super.delete2("chat_msg",
				"_acount_uid=" + DatabaseUtils.sqlEscapeString(loginUserId) + " and finger_print_of_protocal="
						+ DatabaseUtils.sqlEscapeString(finger_print_of_protocal));
	}

	/**
	 * 删除与指定uid相关的已过期的单聊消息记录.
	 */
	public long countExpiredByUid(String loginUserId, String uid) {
		String todayDate =  CommonUtil.getTodayDate();
		
		// Rows at or before datetime(today, '-N day') are deleted. getMessagesByUid keeps only
		// rows strictly after the same cutoff, so the two conditions split the rows with no
		// overlap.
		return super.delete2(
				"chat_msg",
				"_acount_uid='"+loginUserId+"' and _uid='" + uid + "' and _update_time<=datetime('"+todayDate+"','-"+ FileLimits.MESSAGE_EXPIRE_DAYS+" day')");
	}

	/**
	 * 获取单聊消息记录数据列表.
	 */
	public ArrayList getMessagesByUid(String loginUserId, String uid) {
		ArrayList chatList = new ArrayList();

		// 只取出未过期的消息
		String todayDate =  CommonUtil.getTodayDate();
		// Reads only unexpired rows; the trailing order by date desc asks for the newest first.
		Cursor cursor = queryRows(loginUserId, "_uid='" + uid + "' and _update_time>datetime('"+todayDate+"','-"+ FileLimits.MESSAGE_EXPIRE_DAYS+" day')  order by date desc"); 
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message msg = new Message();

			msg.setSenderId(cursor.getString(0));
			msg.setSenderDisplayName(cursor.getString(1));
			msg.setDate(cursor.getLong(2));
			msg.setText(cursor.getString(3));
			msg.setFingerPrintOfProtocal(cursor.getString(4));
			// The TEXT msgType is parsed back, with -1 for null or non-numeric values; the quote
			// status and quote type default to 0.
			msg.setMsgType(StringUtils.parseIntOrDefault(cursor.getString(5), -1));

			msg.setQuote_fp(cursor.getString(6));
			msg.setQuote_sender_uid(cursor.getString(7));
			msg.setQuote_sender_nick(cursor.getString(8));
			msg.setQuote_status(StringUtils.parseIntOrDefault(cursor.getString(9), 0));
			msg.setQuote_content(cursor.getString(10));
			msg.setQuote_type(StringUtils.parseIntOrDefault(cursor.getString(11), 0));
			
			// No send or download state is stored, so each loaded message gets send status 1,
			// secondary 0 and download status 0.
			msg.setSendStatus(1);
			msg.setSendStatusSecondary(0);
			msg.getDownloadStatus().setStatus(0);
			
			chatList.add(msg);

			cursor.moveToNext();
		}
		cursor.close();

		return chatList;
	}

	/**
	 * 保存一条消息到数据库.
	 */
	public long insertMessage(String loginUserId, String uid, Message msg) {
		if(msg != null && (msg.getText() == null || Objects.nonNull(msg.getText())))
		{
			ContentValues values = new ContentValues();

			values.put("_acount_uid", loginUserId);
			values.put("_uid", uid);

			values.put("senderId", msg.getSenderId());
			values.put("senderDisplayName",
					msg.getSenderDisplayName());
			values.put("date", msg.getDate());
			values.put("text", msg.getText());
			// Stored as a string to match the TEXT column and the msgType=91 revoke marker.
			values.put("msgType", String.valueOf(msg.getMsgType()));
			values.put("finger_print_of_protocal", msg.getFingerPrintOfProtocal());
			
			values.put("quote_fp", msg.getQuote_fp());
			values.put("quote_sender_uid", msg.getQuote_sender_uid());
			values.put("quote_sender_nick", msg.getQuote_sender_nick());
			values.put("quote_status", msg.getQuote_status());
			values.put("quote_content", msg.getQuote_content());
			values.put("quote_type", msg.getQuote_type());

			// 插入一条新记录
			long newRowid = super.insert2("chat_msg", null, values);
			
			return newRowid;
		}
		else
		{
			Log.w(SearchDatabase.class.getSimpleName(), "未知的text类型："+msg.getText());
		}

		return -1;
	}

	
	/**
	 * 在指定单聊或群聊对象的聊天记录中按关键字查询（最多100条）.
	 * 
	 * @param chatType 0为单聊，1为群聊
	 * @param uidOrGid 单聊对象的uid或群聊的gid
	 * @param keyword 要查询的关键字
	 */
	public ArrayList searchMessages(int chatType, String uidOrGid, String keyword) {
		ArrayList chatList = new ArrayList();

		String localUid = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		// Returns an empty list with a warning when StringUtils.isEmpty(keyword, true) reports the
		// keyword empty or no local uid is available.
		if (StringUtils.isEmpty(keyword, true) || localUid == null) {
			Log.w(TAG, "searchSomeoneMessages()时，无效的参数：keyword=" + keyword+", uidOrGid="+uidOrGid+", localUid="+ localUid);
		} else {
			String SQL = null; // SQL语句
			Cursor cp = null;// cp：query执行后返回的结果集
			
			if(chatType == 0) {
				// Only msgType 0 rows are searched, so rows rewritten to 91 by revocation drop
				// out. The keyword is bound as a ? argument wrapped in percent signs, so keyword
				// "ab" becomes "%ab%" and matches any text containing ab. SQLite LIKE ignores case
				// for ASCII letters.
				String selectionStr = "_acount_uid='"+localUid+"' and _uid='"+uidOrGid+"' AND msgType=0 "
						+ "AND text like ?";

				String[] selectionArgs = new String[] { "%" + keyword + "%" };
				String[] columns = new String[] { "_uid",
						"senderId",
						"senderDisplayName",
						"date", "text",
						"finger_print_of_protocal"
				}; // 要返回的数据库表字段信息
				String groupBy = null;
				String having = null;
				String limitStr = "100";
				String orderBy = "date DESC";
				
				// 拿到根据上述信息拼装好的SQL语句，给日志用（实际执行查询靠的不是SQL，而是下面的query方法的各个参数）
				SQL = SQLiteQueryBuilder
						.buildQueryString(false, "chat_msg", columns, selectionStr,
								groupBy, having, orderBy,
								"100");
				Log.i(TAG, "searchSomeoneMessages()方法内组织完成的SQL=" + SQL);
				
				// A readable handle is enough here. The limit of 100 and the date DESC order
				// return the hundred newest matches.
				SQLiteDatabase db = helper.getDatabase(false);
				cp = db.query("chat_msg", columns, selectionStr, selectionArgs,
						groupBy, having, orderBy, limitStr);
			}
			else if(chatType == 1) {
				// Same search as the one-to-one branch, but against groupchat_msg filtered by
				// _gid. The group id takes column 0.
				String selectionStr = "_acount_uid='"+localUid+"' and _gid='"+uidOrGid+"' AND msgType=0 "
						+ "AND text like ?";

				String[] selectionArgs = new String[] { "%" + keyword + "%" };
				String[] columns = new String[] { "_gid",
						"senderId",
						"senderDisplayName",
						"date", "text",
						"finger_print_of_protocal"
				}; // 要返回的数据库表字段信息
				String groupBy = null;
				String having = null;
				String limitStr = "100";
				String orderBy = "date DESC";
				
				// 拿到根据上述信息拼装好的SQL语句，给日志用（实际执行查询靠的不是SQL，而是下面的query方法的各个参数）
				SQL = SQLiteQueryBuilder
						.buildQueryString(false, "groupchat_msg",  
								columns, selectionStr,
								groupBy, having, orderBy,
								"100");
				Log.i(TAG, "searchSomeoneMessages()方法内组织完成的SQL=" + SQL);
				
				SQLiteDatabase db = helper.getDatabase(false);
				cp = db.query("groupchat_msg", columns, selectionStr, selectionArgs,
						groupBy, having, orderBy, limitStr);
			}
			else {
				// Any chatType other than 0 or 1 returns an empty list before a cursor is opened,
				// so the cursor loop below always has a non-null cursor.
				Log.w(TAG, "searchSomeoneMessages()时，无效的searchResultChatType="+chatType);
				return chatList;
			}
			

			cp.moveToFirst();
			while (!cp.isAfterLast()) {
				MsgDetailContentDTO msg = new MsgDetailContentDTO();

				// Each matching row becomes its own result with a count of 1. Column 0, the _uid
				// or _gid, becomes the data id.
				msg.setChatType(chatType);
				msg.setResultCount(1);
				msg.setDataId(cp.getString(0));
				msg.setSenderId(cp.getString(1));
				msg.setSenderDisplayName(cp.getString(2));
				msg.setDate(cp.getLong(3));
				msg.setText(cp.getString(4));
				msg.setFp(cp.getString(5));

				Log.w(TAG, "** cp.toString()=" + msg);
				
				chatList.add(msg);

				cp.moveToNext();
			}
			cp.close();
		}

		return chatList;
	}
	
	
	/**
	 * 根据查询关键字，在所有单聊和群聊记录中查询，
	 * 每个聊天对象只返回一条汇总结果（含匹配的记录数）。
	 * 
	 * @param keyword
	 *            要查询的关键字
	 */
	public ArrayList searchSummaries(String keyword, int searchResultChatType) {
		ArrayList chatList = new ArrayList();

		String localUid = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		if (StringUtils.isEmpty(keyword, true) || localUid == null) {
			Log.w(TAG, "searchAllMessagesSummery()时，无效的参数：keyword=" + keyword+", localUid="+ localUid);
		} else {
			//-----------------------------------------------------------------------【查询SQL部分】★★★
			String UNIONs = "(" +
					"\t\tSELECT 0 as chatType, count(_uid) AS cnt, _uid as dataId, date, text, finger_print_of_protocal as fp" +
					"\t\tFROM chat_msg " +
					"\t\tWHERE _acount_uid='"+localUid+"' AND msgType=0 AND text like ? " +
					"\t\tGROUP BY _uid " +// 按_uid（即：会话id）分组，每个会话只取一条记录（order by的逻辑在最外层）
					"\t\tUNION all " + 
					"\t\tSELECT 1 as chatType, count(_gid) AS cnt, _gid as dataId, date, text, finger_print_of_protocal as fp" +
					"\t\tFROM groupchat_msg " +
					"\t\tWHERE _acount_uid='"+localUid+"' AND msgType=0 AND text like ? " + 
					"\t\tGROUP BY _gid " +
					")";
			
			// Each inner SELECT groups by conversation id, so a conversation with 3 matching rows
			// yields one row with cnt 3. Its date, text and fp are plain columns in an aggregate
			// query, which SQLite takes from one of that group's rows.
			String SQL = null; // SQL语句
			Cursor cp = null;// cp：query执行后返回的结果集
			String selectionStr = null;//selectionStr:where条件。（格式：类似于：create_time > 20120202）
			String likePattern = "%" + keyword + "%";
			// The union has two ? placeholders, one for one-to-one chats and then one for groups,
			// so the same pattern is supplied twice in that order.
			String[] selectionArgs = new String[] { likePattern, likePattern };
			String[] columns = new String[] { "chatType",
					"cnt","dataId","date","text", "fp"
			}; // 要返回的数据库表字段信息
			String groupBy = null;
			String having = null;
			String limitStr = null;

			String orderBy = "date DESC";
			
			// 拿到根据上述信息拼装好的SQL语句，给日志用（实际执行查询靠的不是SQL，而是下面的query方法的各个参数）
			SQL = SQLiteQueryBuilder
					.buildQueryString(false, UNIONs, columns, selectionStr,
							groupBy, having, orderBy,
							limitStr);
			
			Log.i(TAG, "本次searchAllMessagesSummery()方法内组织完成的SQL=" + SQL);
			
			SQLiteDatabase db = helper.getDatabase(false);
			// The parenthesised union is passed as the table name, which SQLiteDatabase places
			// after FROM. The outer query then sorts all conversations from both tables together
			// by date DESC, with no limit.
			cp = db.query(UNIONs, columns, selectionStr, selectionArgs,
					groupBy, having, orderBy);
			//-----------------------------------------------------------------------【查询SQL部分】★★★
			

			cp.moveToFirst();
			while (!cp.isAfterLast()) {
				MsgSummaryContentDTO msg = new MsgSummaryContentDTO();

				// chatType is the literal 0 or 1 from the union and tells which table the row came
				// from. dataId is the matching _uid or _gid.
				msg.setChatType(cp.getInt(0));
				msg.setResultCount(cp.getInt(1));
				msg.setDataId(cp.getString(2));
				msg.setDate(cp.getLong(3));
				msg.setText(cp.getString(4));
				msg.setFp(cp.getString(5));

				Log.w(TAG, "** cp.toString()=" + msg);
				
				chatList.add(msg);

				cp.moveToNext();
			}
			cp.close();
		}

		return chatList;
	}
	
	/**
	 * Runs two updates in order, within the account currentUserUuid. First, rows whose
	 * finger_print_of_protocal equals fp become msgType 91 with the revoke metadata as JSON text;
	 * the group version matches finger_print_of_parent instead. Then rows quoting fp get
	 * quote_status 1. Only the first row count is returned.
	 */
	public long markRevoked(String currentUserUuid, String fp, RevokedMeta revokeInfo) {
		ContentValues cv1 = new ContentValues();
		cv1.put("msgType", String.valueOf(91));
		cv1.put("text", RevokedMeta.toJSON(revokeInfo));

		// 先将指纹码对应的原消息更新为撤回提示
		String _aWhere = "finger_print_of_protocal="+DatabaseUtils.sqlEscapeString(fp);
		String where1 = "_acount_uid="+DatabaseUtils.sqlEscapeString(currentUserUuid)+" and "+_aWhere;
		
		Log.i(TAG, "********************************** updateForRevoke-单聊 START");
		Log.i(TAG, "【消息撤回 1/2开始】updateForRevoke时where="+where1);
		long affectedRows = super.update3("chat_msg", cv1, where1);
		Log.i(TAG, "【消息撤回 1/2完成】影响行数="+affectedRows);
		
		// 再更新引用了该消息的记录的引用状态
		ContentValues cv2 = new ContentValues();
		cv2.put("quote_status", 1);
		String _cWhere = "quote_fp="+DatabaseUtils.sqlEscapeString(fp);
		String where2 = "_acount_uid="+DatabaseUtils.sqlEscapeString(currentUserUuid)+" and "+_cWhere;
		
		Log.i(TAG, "【消息撤回 2/2开始】updateForRevoke时where="+where2);
		long affectedQuoteRows = super.update3("chat_msg", cv2, where2);
		Log.i(TAG, "【消息撤回 2/2完成】影响行数="+affectedQuoteRows);
		
		Log.i(TAG, "********************************** updateForRevoke-单聊 END");
		
		
		return affectedRows;
	}
}
