/*
 * Detects the soft keyboard opening and closing by watching the global layout of a root view and
 * comparing its full height with the bottom of the visible window frame. The constructor registers
 * with the view tree observer at once, so checks start on the next layout pass. keyboardShown
 * holds the last reported state, so each transition notifies callbacks only once.
 */
package app.intent;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class KeyboardHeightListener
        implements ViewTreeObserver.OnGlobalLayoutListener
{
    private boolean keyboardShown;
    private final View rootView;
    private int keyboardHeight;
    private final List listeners = new LinkedList();

    public KeyboardHeightListener(View rootView)
    {
        this(rootView, false);
    }

    private void notifyKeyboardHidden()
    {
        KeyboardCallback listener;

        for (Iterator iterator = listeners.iterator(); iterator.hasNext();
             )
        {
            listener = (KeyboardCallback) iterator.next();
            // addListener accepts null entries, so they are skipped here.
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int i)
    {
        keyboardHeight = i;

        KeyboardCallback listener;

        for (Iterator iterator = listeners.iterator(); iterator.hasNext();
             )
        {
            listener = (KeyboardCallback) iterator.next();
            if (listener != null)
                listener.onKeyboardShown(i);
        }
    }

    public void addListener(KeyboardCallback listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout()
    {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: a root height of 1920 and a visible bottom of 1100 give 820, which is reported
        // to callbacks as the keyboard height.
        int heightDiff = rootView.getRootView().getHeight() - r.bottom;
        System.out.println("键盘高度：" + heightDiff);

        // 可见区域与根视图的高度差达到260像素即视为软键盘已弹出
        if (!keyboardShown && heightDiff >= 260)
        {
            keyboardShown = true;
            notifyKeyboardShown(heightDiff);
        } else if (keyboardShown && heightDiff < 260)
        {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public KeyboardHeightListener(View rootView, boolean isKeyShow)
    {
        this.rootView = rootView;
        // isKeyShow seeds the state. Passing true when the keyboard is already open avoids a
        // duplicate shown event.
        keyboardShown = isKeyShow;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public interface KeyboardCallback
    {
        void onKeyboardShown(int height);

        void onKeyboardHidden();
    }
}
