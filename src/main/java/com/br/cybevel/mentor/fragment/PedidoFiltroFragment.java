package com.br.cybevel.mentor.fragment;

import androidx.fragment.app.Fragment;

/**
 * The screen that the order list's menu item opens in Home's content area. Its one caller,
 * PedidoListarFragment.onOptionsItemSelected, only creates it.
 */
public class PedidoFiltroFragment extends Fragment {
}
