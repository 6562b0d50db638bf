/*
 * Stores and reads group-chat messages in groupchat_msg, always scoped to the logged-in account in
 * _acount_uid. Messages come in as Message objects through insertGroupMessage and come back from
 * getGroupMessages with fixed status fields. Deletes remove a whole group, one fingerprint, or
 * rows older than the expiry cutoff. Revocation is handled in two steps: the revoked message is
 * rewritten as a type-91 notice, and replies quoting it are flagged. The gid-based
 * markGroupRevoked repeats the flagging for quotes that arrived later.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.RevokedMeta;

import java.util.ArrayList;
import java.util.Objects;

import app.config.FileLimits;
import app.intent.CommonUtil;
import util.StringUtils;

public class GroupMessageDao extends BaseDao {

	private static final String TAG = "GroupMessageDao";
	
	private static GroupMessageDao instance;

	private GroupMessageDao(Context context) {
		super(context);
	}
	public static GroupMessageDao getInstance(Context context) {
		if(instance == null) {
			instance = new GroupMessageDao(context);
		}
		return instance;
	}

	/**
	 * getGroupMessages reads these columns by position 0 to 12, so adding or reordering a column
	 * means updating both places. Any extra condition is ANDed after the account filter.
	 */
	private Cursor queryRows(String loginUserId, String extWhere) {
		String[] columns = new String[] {
				"senderId", 
				"senderDisplayName",
				"date", "text",
				"finger_print_of_protocal", 
				"finger_print_of_parent",
				"msgType",
				"quote_fp",
				"quote_sender_uid",
				"quote_sender_nick",
				"quote_status",
				"quote_content",
				"quote_type"
		};
		return query2(columns, "_acount_uid='"+loginUserId+"'"+(extWhere == null ? "": (" and "+extWhere)));
	}

	@Override
	public String getTableName() {
		return "groupchat_msg";
	}

	/**
	 * 删除与指定gid相关的所有聊天消息记录.
	 */
	public long countByGroup(String loginUserId, String gid) {
		// Deletes every row of the group for the account, returning whatever delete2 reports.
		return super.delete2("groupchat_msg",
				"_acount_uid='"+loginUserId+"' and _gid='" + gid + "'");
	}

	/**
	 * 删除与指定finger_print_of_protocal相关的所有聊天消息记录.
	 */
	public long countByFingerPrint(String loginUserId, String finger_print_of_protocal) {
		// sqlEscapeString quotes both values, so a fingerprint that contains an apostrophe still
		// matches.
		return super.delete2("groupchat_msg",
				"_acount_uid=" + DatabaseUtils.sqlEscapeString(loginUserId) + " and finger_print_of_protocal="
						+ DatabaseUtils.sqlEscapeString(finger_print_of_protocal));
	}

	/**
	 * 删除与指定gid相关的已过期的聊天记录.
	 */
	public long countExpiredByGroup(String loginUserId, String gid) {
		String todayDate =  CommonUtil.getTodayDate();
		
		// With MESSAGE_EXPIRE_DAYS = 3, the cutoff is datetime(today, '-3 day'). Rows whose
		// _update_time is at or before it are deleted. getGroupMessages reads with a strict '>',
		// so each row falls on exactly one side.
		return super.delete2(
				"groupchat_msg",
				"_acount_uid='"+loginUserId+"' and _gid='" + gid + "' and _update_time<=datetime('"+todayDate+"','-"+ FileLimits.MESSAGE_EXPIRE_DAYS+" day')");
	}

	/**
	 * 获取聊天消息记录数据列表.
	 */
	public ArrayList getGroupMessages(String loginUserId, String gid) {
		ArrayList chatList = new ArrayList();

		// 只取出未过期的消息
		String todayDate =  CommonUtil.getTodayDate();
		// Only rows newer than the cutoff are requested, and the condition text ends with order by
		// date desc so the list is newest first.
		Cursor cursor = queryRows(loginUserId, "_gid='" + gid + "' and _update_time>datetime('"+todayDate+"','-"+ FileLimits.MESSAGE_EXPIRE_DAYS+" day')  order by date desc"); 
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message msg = new Message();

			msg.setSenderId(cursor.getString(0));
			msg.setSenderDisplayName(cursor.getString(1));
			msg.setDate(cursor.getLong(2));
			msg.setText(cursor.getString(3));
			msg.setFingerPrintOfProtocal(cursor.getString(4));
			msg.setFingerPrintOfParent(cursor.getString(5));
			// msgType is kept as TEXT, so it is parsed back; a null or non-numeric value becomes
			// -1. The quote status and quote type fall back to 0.
			msg.setMsgType(StringUtils.parseIntOrDefault(cursor.getString(6), -1));
			
			msg.setQuote_fp(cursor.getString(7));
			msg.setQuote_sender_uid(cursor.getString(8));
			msg.setQuote_sender_nick(cursor.getString(9));
			msg.setQuote_status(StringUtils.parseIntOrDefault(cursor.getString(10), 0));
			msg.setQuote_content(cursor.getString(11));
			msg.setQuote_type(StringUtils.parseIntOrDefault(cursor.getString(12), 0));


			// The table has no send or download columns, so every loaded message gets fixed
			// values: send status 1, secondary 0, download status 0.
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
	public long insertGroupMessage(String loginUserId, String gid, Message msg) {
		if(msg != null && (msg.getText() == null || Objects.nonNull(msg.getText())))
		{
			ContentValues values = new ContentValues();

			values.put("_acount_uid", loginUserId);
			values.put("_gid", gid);

			values.put("senderId", msg.getSenderId());
			values.put("senderDisplayName",
					msg.getSenderDisplayName());
			values.put("date", msg.getDate());
			values.put("text", msg.getText());
			// Written as a string so it matches the TEXT column and the msgType='91' comparison
			// used by the gid-based markGroupRevoked.
			values.put("msgType", String.valueOf(msg.getMsgType()));
			values.put("finger_print_of_protocal", msg.getFingerPrintOfProtocal());
			values.put("finger_print_of_parent", msg.getFingerPrintOfParent());

			values.put("quote_fp", msg.getQuote_fp());
			values.put("quote_sender_uid", msg.getQuote_sender_uid());
			values.put("quote_sender_nick", msg.getQuote_sender_nick());
			values.put("quote_status", msg.getQuote_status());
			values.put("quote_content", msg.getQuote_content());
			values.put("quote_type", msg.getQuote_type());

			// 插入一条新记录
			long newRowid = super.insert2("groupchat_msg", null, values);
			
			return newRowid;
		}
		else
		{
			Log.w(GroupMessageDao.class.getSimpleName(), "未知的text类型："+msg.getText());
		}

		return -1;
	}
	
	
	/**
	 * Runs two updates in order, within the account passed as groupGuid. First, rows whose
	 * finger_print_of_parent equals fp become msgType 91, with the revoke metadata as JSON text.
	 * Then rows whose quote_fp equals fp get quote_status 1. Only the first row count is returned;
	 * the second is only logged.
	 */
	public long markGroupRevoked(String groupGuid, String fp, RevokedMeta revokeInfo) {
		ContentValues cv2 = new ContentValues();
		cv2.put("msgType", String.valueOf(91));
		cv2.put("text", RevokedMeta.toJSON(revokeInfo));

		// 先将父指纹码对应的原消息更新为撤回提示
		String _aWhere = "finger_print_of_parent="+DatabaseUtils.sqlEscapeString(fp);
		String where2 = "_acount_uid="+DatabaseUtils.sqlEscapeString(groupGuid)+" and "+_aWhere;
		
		Log.i(TAG, "********************************** updateForRevoke-群聊 START");
		Log.i(TAG, "【消息撤回-群聊 1/2开始】updateForRevoke时where="+where2);
		long affectedRows = super.update3("groupchat_msg", cv2, where2);
		Log.i(TAG, "【消息撤回-群聊 1/2完成】影响行数="+affectedRows);
		
		// 再更新引用了该消息的记录的引用状态
		ContentValues cv3 = new ContentValues();
		cv3.put("quote_status", 1);
		String _cWhere = "quote_fp="+DatabaseUtils.sqlEscapeString(fp);
		String where3 = "_acount_uid="+DatabaseUtils.sqlEscapeString(groupGuid)+" and "+_cWhere;
		
		Log.i(TAG, "【消息撤回-群聊 2/2开始】updateForRevoke时where="+where3);
		long affectedQuoteRows = super.update3("groupchat_msg", cv3, where3);
		Log.i(TAG, "【消息撤回-群聊 2/2完成】影响行数="+affectedQuoteRows);
		
		Log.i(TAG, "********************************** updateForRevoke-群聊 END");
		
		
		return affectedRows;
	}

	/**
	 * 加载群聊记录前的预处理：引用了本群中已撤回消息（msgType=91）的记录，将其引用状态标记为已撤回（quote_status=1），
	 * 以便撤回后才收到的引用消息也显示为“引用内容已撤回”。
	 *
	 * @return 影响行数
	 */
	public long markGroupRevoked(String loginUserId, String gid) {
		ContentValues cv = new ContentValues();
		cv.put("quote_status", 1);
		String where = "_acount_uid=? and _gid=? and quote_fp in (select finger_print_of_parent from groupchat_msg"
				+ " where _acount_uid=? and _gid=? and msgType='91')";
		// Placeholders bind left to right, so the array lists loginUserId and gid for the outer
		// filter and again for the subquery. Example: if a row in the group has msgType 91 and
		// parent fingerprint A, every row of that group with quote_fp A is marked.
		return helper.getDatabase(true).update("groupchat_msg", cv, where, new String[] { loginUserId, gid, loginUserId, gid });
	}
}
