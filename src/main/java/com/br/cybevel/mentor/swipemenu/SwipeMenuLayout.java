/*
 * Builds a horizontal row with two children: the adapter's view, then a container holding one view
 * per menu item, which stays hidden until opened. Opening and closing only toggle that container's
 * visibility, so the content keeps its place and the menu appears on its right. A click on an
 * action goes to the list through menuItemClicked, together with the row's current position, which
 * the list updates each time the row is reused.
 */
package com.br.cybevel.mentor.swipemenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a SwipeMenuListView: the adapter's own view, followed by the row's menu, which stays
 * hidden until openMenu.
 */
public class SwipeMenuLayout extends LinearLayout {

    private View contentView;
    private final LinearLayout menuView;
    private int position;

    public SwipeMenuLayout(View contentView, final SwipeMenu menu, final SwipeMenuListView listView) {
        super(menu.getContext());
        setOrientation(HORIZONTAL);
        menuView = new LinearLayout(menu.getContext());
        // GONE rather than INVISIBLE, so a closed menu takes no width and the content fills the
        // whole row.
        menuView.setVisibility(GONE);
        for (int index = 0; index < menu.getMenuItems().size(); index++) {
            // Copied to a final local so that each click listener keeps its own index; the loop
            // variable itself changes on every pass.
            final int itemIndex = index;
            SwipeMenuItem item = menu.getMenuItems().get(index);
            View itemView = createItemView(menu.getContext(), item);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is read when the click happens, not captured here, so a reused row
                    // reports the value from its latest setPosition. When the listener returns
                    // true the menu stays open; when it returns false, or no listener is set, the
                    // menu closes.
                    if (!listView.menuItemClicked(position, menu, itemIndex)) {
                        closeMenu();
                    }
                }
            });
            menuView.addView(itemView, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        // setContentView inserts at index 0, so the content sits to the left of the menu even
        // though the menu is added after it.
        setContentView(contentView);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private View createItemView(Context context, SwipeMenuItem item) {
        View itemView;
        // An icon takes priority over a title: when both are set, only the icon is shown.
        if (item.getIcon() != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(item.getIcon());
            image.setScaleType(ImageView.ScaleType.CENTER);
            itemView = image;
        } else {
            TextView text = new TextView(context);
            text.setText(item.getTitle());
            text.setTextSize(item.getTitleSize());
            text.setTextColor(item.getTitleColor());
            text.setGravity(Gravity.CENTER);
            itemView = text;
        }
        // A null background leaves the action view with no background.
        itemView.setBackground(item.getBackground());
        return itemView;
    }

    public View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        // Removes the old content before adding the new one, so a reused row never holds two
        // content views.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        // Width 0 with weight 1 gives the content all the width the menu leaves free. For example,
        // a 400 px row with a 120 px open menu gives the content 280 px.
        addView(view, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    void setPosition(int position) {
        this.position = position;
    }

    public boolean isOpen() {
        return menuView.getVisibility() == VISIBLE;
    }

    public void openMenu() {
        menuView.setVisibility(VISIBLE);
    }

    public void closeMenu() {
        menuView.setVisibility(GONE);
    }
}
