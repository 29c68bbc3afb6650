package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The entries of Home's drawer menu, one text row each; the row's position picks the screen.
 */
public class MenuPrincipalAdapter extends ArrayAdapter<String> {

    public MenuPrincipalAdapter(Context context, String[] menu) {
        super(context, android.R.layout.simple_list_item_1, menu);
    }
}
