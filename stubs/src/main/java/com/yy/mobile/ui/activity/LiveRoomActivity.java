// Stand-in for the host app's live room screen: a support FragmentActivity that holds the room
// components in its content view and reports its multi-window changes to MultiWindowViewModel.
package com.yy.mobile.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LiveRoomActivity extends FragmentActivity {
    /** Puts a room component on the screen. */
    public void addComponent(Fragment component) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, component).commitNow();
    }

    /** What the screen shows: a line for each shown component, with the texts of its visible views. */
    public String screenText() {
        StringBuilder screen = new StringBuilder();
        for (Fragment component : getSupportFragmentManager().getFragments()) {
            if (component.getView() != null && component.getView().isShown()) {
                screen.append(component.getClass().getSimpleName()).append(':');
                appendTexts(component.getView(), screen);
                screen.append('\n');
            }
        }
        return screen.toString();
    }

    private static void appendTexts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            screen.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MultiWindowViewModel.get(this).onMultiWindowModeChanged(isInMultiWindowMode);
    }
}
