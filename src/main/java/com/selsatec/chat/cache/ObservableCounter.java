/*
 * Integer counter backed by an AtomicInteger, with an ObserverList told the new value after a
 * change. Every mutator takes a flag that decides whether observers are notified. getCount never
 * reports a negative value, but the mutators return and send the raw value.
 */
package com.selsatec.chat.cache;

import app.common.ObserverList;

import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public class ObservableCounter
{
    // 底层数值原子性
    private final AtomicInteger counter = new AtomicInteger(0);
    
    // 观察者管理逻辑
    private final ObserverList observers = new ObserverList();

    /**
     * 注册观察者.
     * @param observer
     */
    public void addObserver(Observer observer)
    {
        observers.addObserver(observer);
    }

    /**
     * 加数并通知观察者.
     * @param count
     * @param isNeedNotifyObservers
     */
    public int addAndNotify(int count, boolean isNeedNotifyObservers)
    {
        // Observers get the raw new value. For example, starting at 1, addAndNotify(-3) returns
        // and sends -2, while getCount then reads 0.
        int r = counter.addAndGet(count);
        if(isNeedNotifyObservers)
        {
            observers.notifyObservers(r);
        }
        return r;
    }
    
    /**
     * 重置(reset)数值，并通知观察者.
     */
    public void resetCount(boolean isNeedNotifyObservers)
    {
        setCount(0, isNeedNotifyObservers);
    }
    
    /**
     * 读取当前计数器指示的数值（负数按0返回）.
     */
    public int getCount()
    {
        int count = counter.get();
        // Clamped only on read; the stored value can stay negative.
        return count < 0 ? 0 : count;
    }
    
    /**
     * 自动加1后，通知观察者.
     * <p>
     * 返回自加后的新值。
     */
    public int incrementCount(boolean isNeedNotifyObservers)
    {
        int newCount = counter.incrementAndGet();
        if(isNeedNotifyObservers)
        {
            observers.notifyObservers(newCount);
        }
        return newCount;
    }
    
    /**
     * 取消注册观察者. 
     * @param observer
     */
    public void removeObserver(Observer observer)
    {
        observers.removeObserver(observer);
    }
    
    /**
     * 设置计数器值后、通知观察此计数器的对象们.
     */
    public void setCount(int count, boolean isNeedNotifyObservers)
    {
        // Observers receive the value passed in, even a negative one that getCount would report as
        // 0.
        counter.set(count);
        // 通知观察者
        if(isNeedNotifyObservers)
        {
            observers.notifyObservers(count);
        }
    }
}
