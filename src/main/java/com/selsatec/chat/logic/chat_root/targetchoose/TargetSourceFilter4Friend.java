/*
 * Filter base for friend-list items, applied by TargetChooseActivity when it loads the friends
 * source.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import com.selvanor.chat.http.logic.dto.UserEntity;

public abstract class TargetSourceFilter4Friend extends TargetSourceFilter<UserEntity> {
    @Override
    public abstract boolean allow(UserEntity o);
}
