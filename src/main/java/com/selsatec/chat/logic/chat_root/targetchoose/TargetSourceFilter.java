package com.selsatec.chat.logic.chat_root.targetchoose;

import java.io.Serializable;

/**
 * The filter is passed through the Intent as Serializable, so subclasses and any state they
 * capture must be serializable.
 */
public abstract class TargetSourceFilter<T> implements Serializable {
    /**
     * 该方法作为过滤器的判断逻辑体。
     *
     * @param o 源对象
     * @return true表示要保留，否则舍弃它
     */
    public abstract boolean allow(T o);
}
