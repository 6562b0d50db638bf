/*
 * Tracks @mentions in a group chat input. It must be fed a TextWatcher's three callbacks in order,
 * and changes the text only through its Listener. A typed @ opens the member picker, and
 * handleMentionResult inserts the chosen name, recording its uid alongside the inserted token.
 * Deleting the trailing space of a token is noticed before the change, and the rest of the token
 * is removed after it. Any token no longer in the text drops its uid. selfEditing marks the
 * Listener's own edits so the callbacks they fire are ignored.
 */
package mention;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;

import com.selsatec.chat.logic.chat_root.targetchoose.TargetEntity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;

import java.util.ArrayList;
import java.util.List;

import app.chat.list.ChatMessageAdapter;
import app.intent.ActivityIntents;

/**
 * 群聊输入框中的“@成员”：输入“@”或点加号面板的“@”时打开群成员选择（请求码1013），
 * 选中后把“@昵称 ”插入输入框并记下被@的uid；删除“@昵称 ”末尾的空格时整段删除并取消对该成员的@。
 */
public class MentionHelper {

	/** 输入框内容的修改由界面完成 */
	public interface Listener {
		/** 删除从pos开始、长度为len的“@昵称 ”中剩下的部分（其最后一个字符已被删除） */
		void onRemove(int pos, int len);
		/** 在pos处插入文字 */
		void onInsert(String nick, int pos, int len);
	}

	private final Activity activity;
	private final String gid;
	private Listener listener = null;
	/** 被@的成员：uid与插入的“@昵称 ”一一对应 */
	private final ArrayList<String> mentionedUids = new ArrayList<>();
	/**
	 * Kept parallel to mentionedUids: the same index holds the same member.
	 */
	private final ArrayList<String> mentionedTexts = new ArrayList<>();
	/** true表示成员选择由用户输入的“@”打开，选中后只需补上昵称 */
	private boolean atTyped = false;
	/** 最近一次修改结束处（插入位置） */
	private int cursor = 0;
	/** 删除“@昵称 ”最后一个字符时，待删除的整段的开始位置和长度 */
	private int pendingRemovePos = -1;
	private int pendingRemoveLen = 0;
	/** 正在由本类修改输入框 */
	private boolean selfEditing = false;

	public MentionHelper(Activity activity, String gid) {
		this.activity = activity;
		this.gid = gid;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Reset first so that a stale pending removal never carries over into an unrelated edit.
		pendingRemovePos = -1;
		// Only a single-character deletion such as one backspace qualifies; typing or replacing
		// text skips the scan.
		if (selfEditing || count != 1 || after != 0)
			return;
		// 删除的是某段“@昵称 ”的最后一个字符时，记下整段
		String text = s.toString();
		// Checks every occurrence of each token and picks the one whose last character is being
		// deleted. For "hi @Ann ", deleting index 7 gives pos 3 and len 5.
		for (String token : mentionedTexts) {
			int from = 0, i;
			while ((i = text.indexOf(token, from)) >= 0) {
				if (i + token.length() - 1 == start) {
					pendingRemovePos = i;
					pendingRemoveLen = token.length();
					return;
				}
				// Advancing by one also finds overlapping occurrences.
				from = i + 1;
			}
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// cursor marks where the latest change ended, which is where a picked name will be
		// inserted.
		cursor = start + count;
		// A single typed @ opens the picker in typed mode, so only the name follows it. Pasting
		// several characters that include @ does not trigger the picker.
		if (!selfEditing && count == 1 && s.charAt(start) == '@')
			startMention(false);
	}

	public void afterTextChanged(Editable s) {
		// The Listener's own edits, including the removal below, fire these callbacks again and
		// are ignored here.
		if (selfEditing)
			return;
		if (pendingRemovePos >= 0 && listener != null) {
			int pos = pendingRemovePos, len = pendingRemoveLen;
			// Cleared before calling the Listener so the removal runs only once.
			pendingRemovePos = -1;
			selfEditing = true;
			try {
				listener.onRemove(pos, len);
			} finally {
				selfEditing = false;
			}
			// After the removal, the next insertion goes where the token started.
			cursor = pos;
		}
		// 已不在输入框中的“@昵称 ”不再@
		String text = s.toString();
		// Walks backwards so that removing by index keeps the earlier indices valid; a token still
		// found anywhere in the text, even one retyped by hand, keeps its uid.
		for (int i = mentionedTexts.size() - 1; i >= 0; i--) {
			if (!text.contains(mentionedTexts.get(i))) {
				mentionedTexts.remove(i);
				mentionedUids.remove(i);
			}
		}
	}

	/**
	 * 打开群成员选择。
	 *
	 * @param fromPlusPanel true表示由加号面板打开（插入时带上“@”），false表示由输入的“@”打开
	 */
	public void startMention(boolean fromPlusPanel) {
		atTyped = !fromPlusPanel;
		Intent intent = ActivityIntents.createTargetChooseIntent(activity, 8, null, null, null,
				TargetSourceFilterFactory.createGroupMemberFilter(activity), null, gid);
		activity.startActivityForResult(intent, 1013);
	}

	/** 处理群成员选择结果（请求码1013）：插入“@昵称 ”并记下被@的成员 */
	public void handleMentionResult(Activity activity, ChatMessageAdapter adapter, String gid, Intent data) {
		// The picker returns a TargetEntity under "selected_user". A cancelled pick or one without
		// an id changes nothing, and atTyped stays as it was.
		TargetEntity te = data != null ? (TargetEntity) data.getSerializableExtra("selected_user") : null;
		if (te == null || te.getTargetId() == null)
			return;
		String token = "@" + te.getTargetName() + " ";
		// When @ was typed, only "Ann " is inserted, which together with the typed @ forms the
		// token "@Ann ".
		String toInsert = atTyped ? token.substring(1) : token;
		int pos = cursor;
		// Picking a member who is already mentioned inserts the text again but records the uid
		// only once.
		if (!mentionedUids.contains(te.getTargetId())) {
			mentionedUids.add(te.getTargetId());
			mentionedTexts.add(token);
		}
		if (listener != null) {
			selfEditing = true;
			try {
				listener.onInsert(toInsert, pos, toInsert.length());
			} finally {
				selfEditing = false;
			}
		}
		// Moves past the inserted text so that a later pick continues from there.
		cursor = pos + toInsert.length();
		atTyped = false;
	}

	/** @return 被@成员的uid */
	public List<String> getMentionedUsers() {
		// Returns a copy, so callers can't change the tracked list.
		return new ArrayList<>(mentionedUids);
	}

	/** 消息发出后清除 */
	public void clear() {
		mentionedUids.clear();
		mentionedTexts.clear();
		atTyped = false;
		pendingRemovePos = -1;
		cursor = 0;
	}
}
