package com.selsatec.chat.logic.main.mainimpl;

import com.selsatec.android.widget.ActivityRoot;

/**
 * 首页的基类（标题栏、返回键回到桌面等由ActivityRoot提供）。
 */
public abstract class AbstractMainActivity extends ActivityRoot
{
}
