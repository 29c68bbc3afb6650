package com.br.cybevel.mentor.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one row, in the order they were added; that order is the index handed to
 * SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
