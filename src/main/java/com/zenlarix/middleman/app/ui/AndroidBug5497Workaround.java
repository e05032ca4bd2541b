/*
 * Resizes an activity's content root by hand as the soft keyboard opens or closes. It listens for
 * global layout passes and compares the visible window frame with the root view height.
 */
package com.zenlarix.middleman.app.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {

    // 全屏模式下 adjustResize 不生效，键盘弹出时手动调整内容高度
    public static void assistActivity(Activity activity) {
        // Call after setContentView, because child is the first view placed in the content frame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last visible height seen; it starts at 0, so the first layout pass always sets a
            // height.
            private int previousHeight;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                child.getWindowVisibleDisplayFrame(frame);
                int usableHeight = frame.height();
                if (usableHeight != previousHeight) {
                    int fullHeight = child.getRootView().getHeight();
                    // 高度差超过四分之一屏认为键盘弹出
                    child.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : fullHeight;
                    child.requestLayout();
                    previousHeight = usableHeight;
                }
            }
        });
    }
}
