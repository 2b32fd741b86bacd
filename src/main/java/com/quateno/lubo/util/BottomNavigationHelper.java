/*
 * Turns off the shifting animation of a support-library bottom navigation bar. It writes the
 * private mShiftingMode flag of the bar's menu view through reflection, then turns shifting off on
 * each item and re-applies its checked state.
 */
package com.quateno.lubo.util;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import com.cydario.Logger;

import java.lang.reflect.Field;

public class BottomNavigationHelper {

    public static void disableShiftMode(BottomNavigationView view) {
        // The first child is cast to BottomNavigationMenuView, so it must be the menu view.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftMode.setAccessible(true);
            shiftMode.setBoolean(menuView, false);
            shiftMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }
        }catch (NoSuchFieldException e) {
            // Reflection failures are only logged, and the bar keeps its shifting behaviour.
            Logger.errorWithTag("BNVHelper", "Unable to get shift mode field");
        }catch (IllegalAccessException e) {
            Logger.errorWithTag("BNVHelper", "Unable to change value of shift mode");
        }
    }
}
