package app.im;

import android.content.Context;

import app.callback.MessageCallback2;
import app.config.AppComponents;
import app.intent.BroadcastHelper;
import app.voice.RevokeManager;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.im.dto.RevokedMeta;

import java.util.ArrayList;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * QoS of the messages this user sent: an acknowledged message becomes "received", one given up
 * after all resends becomes "failed" (the chat then offers to resend it). Either way it leaves the
 * ghost queue of its message cache and the chat screens are refreshed. An acknowledged recall
 * command is then applied to the recalled message and broadcast to the chat screen.
 */
public class MessageQoSHandler implements MessageCallback2
{
	private final Context context;

	public MessageQoSHandler(Context context)
	{
		this.context = context;
	}

	@Override
	public void onMessage(String fingerPrint)
	{
		// The message is marked received before any recall is applied to it.
		update(fingerPrint, Message.SendStatus.beReceived);
		// remove() makes each recall apply at most once. A second acknowledgement for the same
		// fingerprint finds nothing.
		RevokeManager.PendingRevoke revoke = MyApplication.from(context).getAppComponent().getPendingRevokes().remove(fingerPrint);
		if (revoke != null)
		{
			RevokedMeta meta = revoke.buildRevokeMeta();
			RevokeManager.applyRevoke(context, revoke.getChatType(), revoke.getChatId(), meta);
			// the chat screen closes its revoke progress dialog
			BroadcastHelper.sendRevokeCommand(context, fingerPrint, meta.getFpForMessage());
		}
	}

	@Override
	public void onMessages(ArrayList<Protocal> lostMessages)
	{
		for (Protocal p : lostMessages)
		{
			update(p.getFp(), Message.SendStatus.sendFaild);
			// A recall whose command was lost is dropped, so it is never applied locally.
			MyApplication.from(context).getAppComponent().getPendingRevokes().remove(p.getFp());
		}
	}

	private void update(String fingerPrint, int sendStatus)
	{
		AppComponents app = MyApplication.from(context).getAppComponent();
		// Both caches are searched because the fingerprint alone does not tell single from group
		// chat.
		for (MessageCache cache : new MessageCache[]{app.getSingleChatMessages(), app.getGroupChatMessages()})
		{
			Message m = cache.getGhostMessages().get(fingerPrint);
			if (m == null)
				continue;
			m.setSendStatus(sendStatus);
			// Acknowledged and given-up ghosts leave the queue by different cache methods.
			if (sendStatus == Message.SendStatus.beReceived)
				cache.removeGhost(fingerPrint);
			else
				cache.removeTimedOutGhost(fingerPrint);
			// Only a cache that held the message notifies its observers.
			cache.notifyAllObservers();
		}
	}
}
