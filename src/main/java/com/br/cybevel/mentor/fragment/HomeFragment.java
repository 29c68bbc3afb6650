/*
 * Builds the home screen. It shows the first stored Empresa's image, decoded from Base64, above a
 * list of every stored Pedidos. onCreateView loads the orders into aaData and queues a message to
 * handOk. The handler then builds the PedidosAdapter and attaches it to the list in single-choice
 * mode.
 */
package com.br.cybevel.mentor.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.PedidosAdapter;
import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.Pedidos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.iharder.Base64;

public class HomeFragment extends Fragment {
    private ListView lv_listagemHome;
    private PedidosAdapter adapter;
    List<Pedidos> aaData = new ArrayList<>();

    /**
     * This handler is bound to the looper of the thread that creates the fragment. The message is
     * handled only after onCreateView returns, so lv_listagemHome has been assigned by the time it
     * is used.
     */
    Handler handOk = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter = new PedidosAdapter(getActivity(), aaData, 100);
            lv_listagemHome.setAdapter(adapter);
            lv_listagemHome.setItemsCanFocus(false);
            lv_listagemHome.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.home, container, false);

        List<Empresa> lstEmp = Empresa.listAll(Empresa.class);
        // Only the first Empresa is used. With none stored, the image keeps its layout default.
        Empresa emp = lstEmp.isEmpty() ? null : lstEmp.get(0);
        if (emp != null) {
            Log.v("Script", "emp == null");
            ImageView imgHome = (ImageView) layout.findViewById(R.id.imgHome);
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(Base64.decode(emp.getImagem_base64()));
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap btm = BitmapFactory.decodeStream(is);
            imgHome.setImageBitmap(btm);
        }
        aaData = Pedidos.listAll(Pedidos.class);
        // This must come after aaData is loaded, because the handler wraps whatever list aaData
        // holds when it runs.
        handOk.sendMessage(handOk.obtainMessage());

        this.lv_listagemHome = (ListView) layout.findViewById(R.id.lstPedidos);

        return layout;
    }
}
