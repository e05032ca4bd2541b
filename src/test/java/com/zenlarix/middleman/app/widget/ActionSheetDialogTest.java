/*
 * Checks that ActionSheetDialog passes sheet items to its listener numbered from 1 and closes
 * itself after a click.
 */
package com.zenlarix.middleman.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetDialogTest {

    @Test
    public void itemsAreNumberedFromOne() {
        final List<Integer> clicked = new ArrayList<>();
        ActionSheetDialog.OnSheetItemClickListener listener = new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                clicked.add(which);
            }
        };
        new ActionSheetDialog(RuntimeEnvironment.getApplication()).builder()
                .addSheetItem("a", ActionSheetDialog.SheetItemColor.Red, listener)
                .addSheetItem("b", ActionSheetDialog.SheetItemColor.Blue, listener).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the content frame is the sheet's root layout, whose children are its
        // rows.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // The click on child 2 must reach the listener as 2, which names the second item added,
        // "b", and it must dismiss the dialog.
        rows.getChildAt(2).performClick();
        assertEquals(2, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }
}
