/*
 * Filter base for group items, applied by TargetChooseActivity when it loads the groups source.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import com.selvanor.chat.http.logic.dto.GroupEntity;

public abstract class TargetSourceFilter4Group extends TargetSourceFilter<GroupEntity> {
    @Override
    public abstract boolean allow(GroupEntity o);
}
