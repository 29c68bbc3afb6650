/*
 * Wraps any adapter it is given so that each row becomes a SwipeMenuLayout with a menu built by
 * the creator. It also tracks, in mTouchView, the row last touched or clicked. A down touch
 * records the x position and the row under the finger; a move more than the touch slop to the left
 * then opens that row's menu. Menu clicks reach the listener through menuItemClicked, and its
 * result decides whether the menu stays open. The creator must be set before rows are first built,
 * because a menu is created only for a new row.
 */
package com.br.cybevel.mentor.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows carry the menu built by its SwipeMenuCreator: a swipe to the left over a
 * row opens that row's menu, and the row last touched is getmTouchView().
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * Returns true to keep the row's menu open after the click, or false to close it.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Null until the first touch or click on a row. It keeps pointing at that row view even after
     * the view scrolls away or is reused for another position.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * x position of the latest down event; moves are measured against it.
     */
    private float downX;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public SwipeMenuLayout getmTouchView() {
        return mTouchView;
    }

    boolean menuItemClicked(int position, SwipeMenu menu, int index) {
        // Returns false when no listener is set, which makes the row close its menu.
        return onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(position, menu, index);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Only SwipeMenuLayout rows update mTouchView; any other view leaves it unchanged.
        if (view instanceof SwipeMenuLayout) {
            mTouchView = (SwipeMenuLayout) view;
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index: position 12 with 10 first visible gives child
            // 2. Over empty space pointToPosition returns -1, so the index is negative and
            // getChildAt returns null, which fails the instanceof check.
            View row = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
            if (row instanceof SwipeMenuLayout) {
                mTouchView = (SwipeMenuLayout) row;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchView != null
                && downX - ev.getX() > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // Opens only on a leftward drag wider than the system touch slop. With a slop of 16 px
            // and a down at x=300, the menu opens at x=283 but not at x=290.
            mTouchView.openMenu();
        }
        // The event is always passed on to ListView, so scrolling and item clicks keep working
        // alongside the swipe.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            {
                // Forwards change notices from the caller's adapter, so the wrapper's own
                // observers, including this ListView, refresh as well.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SwipeMenuLayout row;
                // A recycled row keeps the menu views it was built with. Only its content is
                // refreshed and its menu closed, so a creator set later never reaches recycled
                // rows.
                if (convertView instanceof SwipeMenuLayout) {
                    row = (SwipeMenuLayout) convertView;
                    View content = adapter.getView(position, row.getContentView(), parent);
                    // The wrapped adapter may reuse the old content view or return a new one; the
                    // row swaps in only a new one.
                    if (content != row.getContentView()) {
                        row.setContentView(content);
                    }
                    row.closeMenu();
                } else {
                    // With no creator set the menu stays empty, and the row shows no actions even
                    // when opened.
                    SwipeMenu menu = new SwipeMenu(getContext());
                    if (menuCreator != null) {
                        menuCreator.create(menu);
                    }
                    row = new SwipeMenuLayout(adapter.getView(position, null, parent), menu, SwipeMenuListView.this);
                }
                // Set on both paths, so the row's click handler reports the position the row shows
                // now.
                row.setPosition(position);
                return row;
            }
        });
    }
}
