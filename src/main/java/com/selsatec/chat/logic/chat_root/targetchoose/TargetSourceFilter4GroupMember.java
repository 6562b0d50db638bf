/*
 * Filter base for group members, applied by TargetChooseActivity to the server-returned member
 * list.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import com.selvanor.chat.http.logic.dto.GroupMemberEntity;

public abstract class TargetSourceFilter4GroupMember extends TargetSourceFilter<GroupMemberEntity> {
    @Override
    public abstract boolean allow(GroupMemberEntity o);
}
