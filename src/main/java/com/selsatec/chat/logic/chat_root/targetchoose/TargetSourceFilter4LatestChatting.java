/*
 * Filter base for recent-chat alarm items, applied by TargetChooseActivity while loading that
 * source.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import alarm.AlarmItem;

public abstract class TargetSourceFilter4LatestChatting extends TargetSourceFilter<AlarmItem> {
    @Override
    public abstract boolean allow(AlarmItem o);
}
