/*
 * Holds the look of one swipe menu action. SwipeMenuLayout reads these values once, when it builds
 * a row, and shows an icon view when an icon is set or a text view otherwise. Changing an item
 * after its row is built has no effect on that row.
 */
package com.br.cybevel.mentor.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action of a row's swipe menu: a title or an icon on a coloured background, width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private String title;
    /**
     * Passed to TextView.setTextSize, which reads it in scaled pixels.
     */
    private int titleSize;
    private int titleColor;
    /**
     * Used as the action's layout width in pixels. A value of 0, the default, gives the action no
     * width at all.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Loads the drawable from the context's resources at once. An unknown id makes getDrawable
     * throw.
     */
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
