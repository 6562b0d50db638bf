/*
 * Runs a location message end to end against the test backend: one account is logged into the app
 * with the other as a friend peer, a GPS fix feeds the picker, and a plus-panel tool in the chat
 * starts the picker for a result. The picker's result is handed back to the chat by hand with
 * receiveResult, and the chat sends the message, which bob's peer connection then receives. The
 * test decodes the LocationMeta from that message and opens it in ViewLocationActivity through the
 * app's own intent builder, checking that the picked place's title is the same at each step.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import static backend.TestBackend.loginAppWithFriend;
import static backend.TestBackend.openFriendChat;
import static backend.TestBackend.tapPlusPanelTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServerTestBase;
import backend.TestBackend;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selsatec.chat.R;
import com.selsatec.chat.app.YourApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.intent.ActivityIntents;

/** A location picked on the location screen from the chat is sent; the friend opens it on the view-location screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class LocationMessageTest extends BackendServerTestBase
{
	@Test
	public void pickedPlaceIsSentAndOpensOnTheFriendsViewScreen() throws Exception
	{
		// The first address is logged into the app and the second comes back as a peer, whose
		// connection later receives what the chat sends.
		TestBackend.Peer bob = loginAppWithFriend("loc-amy@example.com", "loc-bob@example.com");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9163);
		fix.setLongitude(116.3972);
		fix.setTime(System.currentTimeMillis());
		// The fix goes in before the chat opens, so it is in place whenever the picker asks for
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		FriendChattingActivity chat = openFriendChat(bob.user.getUser_uid());

		tapPlusPanelTool(chat, 7);
		shadowOf(Looper.getMainLooper()).idle();
		// The intent is kept because receiveResult later needs this same intent to route the
		// picker's result back to the chat.
		ShadowActivity.IntentForResult picking = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(1015, picking.requestCode);

		// The picker is built from the intent the chat started, so it gets whatever extras the
		// chat put in it.
		GetLocationActivity screen = Robolectric.buildActivity(GetLocationActivity.class, picking.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView places = screen.findViewById(R.id.chatting_get_location_activity_data_recyclerview);
		// At least two rows are needed because row 1, the first one after the user's own position,
		// is the row picked.
		assertTrue(places.getAdapter().getItemCount() >= 2);
		// RecyclerView creates view holders only after a measure and layout pass, so without this
		// findViewHolderForAdapterPosition would return null; 480 by 2000 pixels leaves room for
		// row 1.
		places.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		places.layout(0, 0, 480, 2000);
		// The title is read from the row before the click so it can be compared with what arrives
		// at bob and what the viewer shows.
		String placeName = ((TextView) places.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chatting_get_location_pio_item_tv_title)).getText().toString();
		places.findViewHolderForAdapterPosition(1).itemView.performClick();
		screen.getTitleBar().getRightGeneralButton().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivering the picker's result intent to the chat is what makes the chat send the
		// message.
		shadowOf(chat).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

		// on bob's device the message's bubble opens the view-location screen
		String body = JsonParser.parseString(bob.nextMessage(3)[1]).getAsJsonObject().get("m").getAsString();
		// The envelope's "m" field is itself a JSON string, so the location needs a second parse,
		// this time into LocationMeta with Gson.
		LocationMeta sent = new Gson().fromJson(body, LocationMeta.class);
		assertEquals(placeName, sent.getLocationTitle());
		// The intent comes from the app's own ActivityIntents helper, so the viewer receives the
		// location in the same form the app would pass it.
		Intent view = ActivityIntents.createViewLocationIntent(RuntimeEnvironment.getApplication(), sent);
		ViewLocationActivity viewer = Robolectric.buildActivity(ViewLocationActivity.class, view).setup().get();
		assertEquals(placeName, ((TextView) viewer.findViewById(R.id.chatting_view_location_activity_tv_title)).getText().toString());
	}
}
