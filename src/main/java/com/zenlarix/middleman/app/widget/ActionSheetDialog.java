/*
 * Builds a bottom-anchored option sheet entirely in code: builder() must run first, because it
 * creates the vertical layout, the hidden title row and the Dialog that the other methods use.
 * setTitle reveals the title row. Each addSheetItem appends a centred, coloured row; clicking it
 * dismisses the dialog and passes the row's position to that row's listener. show() then displays
 * the dialog, and every setter returns this so calls can be chained.
 */
package com.zenlarix.middleman.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

//底部弹出的选项菜单, 视图用代码创建
public class ActionSheetDialog {
    private final Context context;
    /**
     * Created in builder(); setCancelable, setCanceledOnTouchOutside, show and item clicks
     * dereference it, so those calls need builder() first.
     */
    private Dialog dialog;
    private LinearLayout layout;
    private TextView titleView;
    /**
     * Row padding in pixels: 15 dp scaled by display density and rounded, e.g. 45 px at density
     * 3.0, shared by the title and every item.
     */
    private int padding;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        padding = Math.round(15 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        // GONE removes the title from layout but not from the child list, so it still holds child
        // index 0.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);

        dialog = new Dialog(context);
        // Must precede setContentView, since a window feature cannot be requested once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        //去掉默认背景的边距, 铺满屏幕宽度并贴底
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The first item gets which = 1 and the second gets 2, whether or not setTitle was ever
     * called.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        //标题占第 0 个子 view, 所以选项的序号从 1 开始
        final int which = layout.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        // color must not be null; its hex string is parsed as #RRGGBB.
        item.setTextColor(Color.parseColor(color.getName()));
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before notifying means the sheet is already closed when the listener
                // runs; a null listener would throw only after the dismissal.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        layout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        /**
         * Hex strings passed straight to Color.parseColor in addSheetItem.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
