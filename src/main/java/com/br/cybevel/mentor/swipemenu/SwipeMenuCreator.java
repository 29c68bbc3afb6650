package com.br.cybevel.mentor.swipemenu;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when it is swiped or opened.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
