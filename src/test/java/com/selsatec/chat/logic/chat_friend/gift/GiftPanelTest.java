/*
 * Robolectric tests of the friend chat's gift popup and the mall score screens behind it, run
 * against the test BackendServer. giftPanel() builds each scenario: it clears GiftManager's static
 * instance by reflection, registers the user with a chosen starting score, befriends a "-pal" Peer
 * and lets the caller act as that friend before login. It then walks friends tab → profile → chat
 * → "+" tool grid → gift entry, and waits until the panel shows the starting score. tab() switches
 * the panel's radio tabs and returns a page's grid once it holds the expected count; started() and
 * find() search Robolectric's started-activity record and the view tree.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import static backend.TestBackend.openStartedActivity;
import static backend.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;
import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.Gson;
import com.selsatec.android.widget.PageGridView;
import com.selsatec.android.widget.SimpleViewPager;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selsatec.mall.MallServiceManager;
import com.selsatec.mall.logic.score.RechargeActivity;
import com.selsatec.mall.logic.score.RechargeHistoryActivity;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.mall.score.dto.TokenRechangeHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The gift panel of a friend chat, opened from the chat's "+" panel as a user does; the score and recharge screens behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class GiftPanelTest extends BackendServerTestBase
{
	/** The next activity started for a result (the record is shared by all activities) whose class is type; any class if null. */
	private static Intent started(Activity from, Class<?> type)
	{
		// Each getNextStartedActivityForResult call consumes one record, so records skipped for a
		// non-matching class are gone; the loop ends with null once the record is empty.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; )
			if (type == null || next.intent.getComponent().getClassName().equals(type.getName()))
				return next.intent;
		return null;
	}

	/** All views of a type under root, in tree order. */
	private static <T extends View> java.util.List<T> find(View root, Class<T> type, java.util.List<T> into)
	{
		// A depth-first walk in tree order that includes root itself when it matches.
		if (type.isInstance(root))
			into.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				find(((ViewGroup) root).getChildAt(i), type, into);
		return into;
	}

	/**
	 * Registers me (with the given score) and a friend, runs before the app's login whatever the friend does
	 * through the server (its Peer), logs in, opens the friend's chat from the friends tab and its gift panel from "+".
	 */
	private static View giftPanel(String me, int score, TestBackend.Peer[] friend, java.util.function.Consumer<String> friendDoes) throws Exception
	{
		// GiftManager keeps a process-wide cache of the previous user's gifts: a fresh process per user
		java.lang.reflect.Field cache = GiftManager.class.getDeclaredField("instance");
		// The static field is made accessible and set to null, so the next GiftManager use builds
		// a new instance.
		cache.setAccessible(true);
		cache.set(null, null);
		// The starting score applies only to this registration and is set back to 1000 before the
		// friend registers.
		BackendServer.initialScore = score;
		TestBackend.Peer mine = TestBackend.registerPeer(me + "@h6.example.com", me, "secret1");
		BackendServer.initialScore = 1000;
		friend[0] = TestBackend.registerPeer(me + "-pal@h6.example.com", me + "-pal", "secret1");
		TestBackend.befriend(friend[0], mine);
		mine.im.logout();
		// The friend's actions get the user's uid and run while the app is still logged out.
		friendDoes.accept(mine.user.getUser_uid());

		MainActivity home = TestBackend.openMainScreenWithFriendListed(me + "@h6.example.com", "secret1", friend[0].user.getUser_uid());
		home.findViewById(R.id.main_bottom_nav_friends).performClick();
		androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.usersRecyclerView);
		View[] row = new View[1];
		waitFor(() -> {
			list.measure(0, 0);
			// The same forced layout as in FriendChatTest, so that the friend rows are bound.
			list.layout(0, 0, 480, 2000);
			for (TextView name : find(list, TextView.class, new java.util.ArrayList<>()))
				if (name.getId() == R.id.contact_item_friend_nameView && name.getText().toString().equals(me + "-pal"))
					row[0] = (View) name.getParent();
			return row[0] != null;
		});
		while (row[0].getParent() != list)
			row[0] = (View) row[0].getParent();
		row[0].performClick();
		FriendInfoActivity info = openStartedActivity(FriendInfoActivity.class, TestBackend.nextStartedActivity(home));
		info.findViewById(R.id.sns_friend_info_form_temporay_chat_ex_btn).performClick();
		FriendChattingActivity chat = openStartedActivity(FriendChattingActivity.class, shadowOf(info).getNextStartedActivity());

		chat.findViewById(R.id.chatting_list_view_plusBtn).performClick();
		// 100 ms of the main looper's clock lets the "+" panel open before its grids are searched.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		GridView[] tools = new GridView[1];
		waitFor(() -> {
			for (GridView g : find(chat.getWindow().getDecorView(), GridView.class, new java.util.ArrayList<>()))
				if (g.getAdapter() != null && g.getAdapter().getCount() == 10)
					tools[0] = g;
			return tools[0] != null;
		});
		// Item 4 of the tool grid opens the gift popup, which then becomes the application's
		// latest popup window.
		tools[0].performItemClick(null, 4, 4);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View panel = popup.getContentView();
		// The panel counts as ready once its score view shows the starting score, e.g. "100" for a
		// score of 100.
		waitFor(() -> String.valueOf(score).equals(((TextView) panel.findViewById(R.id.chatting_gift_main_popup_scoreView)).getText().toString()));
		return panel;
	}

	/** The first page's grid of one of the panel's tabs (0 send, 1 want, 2 package). */
	private static GridView tab(View panel, int index, int gridId, int count)
	{
		((RadioButton) panel.findViewById(new int[]{R.id.radio0, R.id.radio1, R.id.radio2}[index])).setChecked(true);
		// The pagers are the children of the bottom content frame in tab order, so index picks the
		// pager of the checked tab.
		SimpleViewPager pager = (SimpleViewPager) ((ViewGroup) panel.findViewById(R.id.chatting_gift_main_popup_bottomContentFL)).getChildAt(index);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Waits until the first page exists and its adapter holds count items, since the tab's
		// data arrives asynchronously.
		waitFor(() -> pager.getViews() != null && pager.getViews().size() > 0
				&& ((PageGridView) pager.getViews().get(0)).getGridViewAdapter().getCount() == count);
		return ((PageGridView) pager.getViews().get(0)).findViewById(gridId);
	}

	@Test
	public void sendingAGiftTakesTheScoreAndThePeerGetsIt() throws Exception
	{
		TestBackend.Peer[] pal = new TestBackend.Peer[1];
		View panel = giftPanel("gina", 100, pal, me -> {});
		GridView gifts = tab(panel, 0, R.id.chatting_gift_forsend_gridview_id, BackendServer.GIFTS.length);
		// The send tab's grid lists every BackendServer gift, with "Cake" at position 1.
		assertEquals("Cake", ((TextView) gifts.getAdapter().getView(1, null, gifts).findViewById(R.id.chatting_gift_forsend_gridview_item_nameView)).getText().toString());

		gifts.performItemClick(null, 1, 1);
		// Picking a gift asks for confirmation before it is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2", new Gson().fromJson(pal[0].nextMessage(3)[1], com.google.gson.JsonObject.class).get("m").getAsString());
		// Sending the cake drops the server's score from 100 to 50, and the panel's score view
		// follows.
		assertEquals("50", HttpRestHelper.queryScore(null).getReturnValue());
		waitFor(() -> "50".equals(((TextView) panel.findViewById(R.id.chatting_gift_main_popup_scoreView)).getText().toString()));

		// not enough score for the car: the recharge screen is offered
		gifts.performItemClick(null, 2, 2);
		// Confirming the car leads to a second dialog, the recharge offer, which replaces the
		// first; the test waits for it before confirming.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity chat = (Activity) gifts.getContext();
		// started() polls the record until a RechargeActivity intent shows up, and the server's
		// score must still be 50.
		waitFor(() -> started(chat, RechargeActivity.class) != null);
		assertEquals("50", HttpRestHelper.queryScore(null).getReturnValue());
	}

	@Test
	public void packageTabShowsOwnedGiftsAndTheirHistory() throws Exception
	{
		TestBackend.Peer[] pal = new TestBackend.Peer[1];
		// the friend sends a rose through the server before the app logs in
		View panel = giftPanel("hana", 1000, pal, me -> HttpRestHelper.sendGift(pal[0].user.getUser_uid(), me, "1"));
		// The rose the friend sent before login is the package tab's only item, with a count of 1.
		GridView owned = tab(panel, 2, R.id.chatting_gift_package_gridview_id, 1);
		View rose = owned.getAdapter().getView(0, null, owned);
		assertEquals("Rose", ((TextView) rose.findViewById(R.id.chatting_gift_package_gridview_item_nameView)).getText().toString());
		assertEquals("1", ((TextView) rose.findViewById(R.id.chatting_gift_package_gridview_item_countView)).getText().toString());

		// while the panel is open the friend's device sends another rose (its REST call, then its IM gift message)
		String me = MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid();
		// The second rose is sent as the friend through REST, then announced by an IM friend
		// message of type 3 whose body is "1".
		pal[0].restCall(() -> HttpRestHelper.sendGift(pal[0].user.getUser_uid(), me, "1"));
		pal[0].im.send(new Gson().toJson(com.selvanor.chat.im.dto.MsgBody4Friend.constructFriendChatMsgBody(pal[0].user.getUser_uid(), me, "1", 3)), me, true, null, 3);
		// The panel's count view reaching "2" shows that the IM message made the panel refresh.
		waitFor(() -> "2".equals(((TextView) panel.findViewById(R.id.chatting_gift_main_popup_countView)).getText().toString()));

		// The grid is looked up again after the refresh instead of reusing the earlier reference.
		owned = tab(panel, 2, R.id.chatting_gift_package_gridview_id, 1);
		owned.performItemClick(null, 0, 0);
		Activity chat = (Activity) panel.getContext();
		// Clicking an owned gift opens its history, which lists both roses with the friend as
		// sender.
		GiftsHistoryActivity history = openStartedActivity(GiftsHistoryActivity.class, shadowOf(chat).getNextStartedActivity());
		ListView rows = history.findViewById(R.id.chatting_gift_history_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("hana-pal", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.chatting_gift_history_list_item_nickname)).getText().toString());
	}

	@Test
	public void rechargeScreenShowsTheServersScoreAndHistory() throws Exception
	{
		TestBackend.Peer[] pal = new TestBackend.Peer[1];
		View panel = giftPanel("ivan", 100, pal, me -> {});
		// a recharge the server already holds
		TokenRechangeHistory paid = new TokenRechangeHistory();
		// A recharge of 500 for 5.00 is stored directly through the mall controller before the
		// recharge screen opens.
		paid.setUser_uid(MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid());
		paid.setHistory_token("500");
		paid.setHistory_amount("5.00");
		assertTrue(MallServiceManager.getInstance().getDefaultController().sendRequest(DataFromClient.n()
				.setProcessorId(8001).setJobDispatchId(1).setActionId(0).setNewData(paid)).isSuccess());

		panel.findViewById(R.id.chatting_gift_main_popup_chongzhiBtn).performClick();
		Activity chat = (Activity) panel.getContext();
		RechargeActivity recharge = openStartedActivity(RechargeActivity.class, started(chat, RechargeActivity.class));
		TextView score = recharge.findViewById(R.id.common_mall_main_layout_entrance_score_scoreAmountView);
		ListView recent = recharge.findViewById(R.id.rechange_history_list_view);
		// The screen shows the starting 100 plus the recharged 500, 600 in total, along with the
		// one recharge row.
		waitFor(() -> "600".equals(score.getText().toString()) && recent.getAdapter().getCount() == 1);

		recharge.findViewById(R.id.common_mall_main_layout_entrance_score_goToChongZhiHistoryBtn).performClick();
		RechargeHistoryActivity all = openStartedActivity(RechargeHistoryActivity.class, shadowOf(recharge).getNextStartedActivity());
		ListView rows = all.findViewById(R.id.rechange_history_list_view);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("5.00", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.common_mall_score_layout_charge_history_amount)).getText().toString());

		// buying stays closed: a notice, no payment
		((TextView) recharge.findViewById(R.id.recharge_score_count_text)).setText("250");
		// No activity has the class Void, so this drains every pending start record; the null
		// check after the buy click then sees only what that click started.
		started(recharge, Void.class);
		recharge.findViewById(R.id.recharge_buy_btn).performClick();
		android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The buy click only shows an AppCompat alert dialog, and no activity is started.
		assertTrue(notice instanceof androidx.appcompat.app.AlertDialog && notice.isShowing());
		assertEquals(null, started(recharge, null));
	}
}
