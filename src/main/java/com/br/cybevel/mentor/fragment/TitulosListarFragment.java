/*
 * Shows a list of Titulos fetched from a server, filtered by a customer search text and a start
 * and end date. onCreateView builds the view, hides the filter panel and fills the dates with ten
 * days ago and today. onResume then presses the filter button in code, so every resume reloads the
 * list. A filter run shows a progress dialog and starts a worker thread that reads the first
 * stored Usuario, builds a query from the filter fields, posts it through URLDatagram and parses
 * the JSON reply with Gson. The worker hands back results only through aaData and two handlers:
 * handOk shows the list, handErro shows a toast.
 */
package com.br.cybevel.mentor.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.TitulosAdapter;
import com.br.cybevel.mentor.model.Titulos;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves the three filter buttons and tells them apart by view id.
 */
public class TitulosListarFragment extends Fragment implements View.OnClickListener{

    /**
     * Replaced by the worker with the list it filled, once complete, on every filter run. The
     * handler wraps it in a new adapter.
     */
    List<Titulos> aaData = new ArrayList<Titulos>();
    /**
     * Rebuilt from aaData on each successful run rather than updated in place.
     */
    private TitulosAdapter adapter;
    private ListView lv_listagem;
    LinearLayout lnlFiltros;
    /**
     * A new dialog is made on each filter run, so this holds only the latest one, and only that
     * one is dismissed by the handlers and onDestroy.
     */
    ProgressDialog progress;
    /**
     * Set in onCreateView; the handlers, date listeners and onResume all look up views through it,
     * so they need onCreateView to have run first.
     */
    View rootview;
    private EditText txtCliente;
    private EditText txtDtInicial;
    private EditText txtDtFinal;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so this
     * view work runs there and not on the worker thread that sends the message.
     */
    Handler handOk = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message carries no data; the list comes from aaData, which the worker assigns
            // just before sending.
            adapter = new TitulosAdapter(getActivity(), aaData);
            // Looked up through rootview, so a message that arrives after the fragment has left
            // its activity still finds its list.
            lv_listagem = rootview.findViewById(R.id.lstPedidos);
            lv_listagem.setAdapter(adapter);
            lv_listagem.setItemsCanFocus(false);
            lv_listagem.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            if (progress != null) {
                progress.dismiss();
            }
        }
    };

    /** Ends the wait of a failed filter run and says so; the previous list stays on screen. */
    Handler handErro = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progress.dismiss();
            Toast.makeText(rootview.getContext(), "Erro ao listar os títulos!", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asks the host activity to include this fragment's items in the options menu.
        setHasOptionsMenu(true);
        rootview = inflater.inflate(R.layout.titulos_lista, container, false);
        lnlFiltros = rootview.findViewById(R.id.lnlFiltros);
        // The panel starts hidden; only btnOpenFiltrar shows it, and both btnFiltrar and
        // btnFecharFiltrar hide it.
        lnlFiltros.setVisibility(View.GONE);
        Button btnFitrar = rootview.findViewById(R.id.btnFiltrar);
        btnFitrar.setOnClickListener(this);
        Button btnFitrarFechar = rootview.findViewById(R.id.btnFecharFiltrar);
        btnFitrarFechar.setOnClickListener(this);
        Button btnFitrarOpen = rootview.findViewById(R.id.btnOpenFiltrar);
        btnFitrarOpen.setOnClickListener(this);
        txtCliente = rootview.findViewById(R.id.txtCliente);
        final Calendar c = Calendar.getInstance();
        // Calendar.add crosses month and year borders, so the 5th of a month that follows a 30-day
        // month becomes the 25th of that earlier month.
        c.add(Calendar.DATE, -10);
        txtDtInicial = rootview.findViewById(R.id.txtDtInicial);
        // Written as d/M/yyyy with no zero padding; Calendar.MONTH counts from 0, hence the +1, so
        // day 5 of month 0 is written as "5/1/" followed by the year.
        txtDtInicial.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        txtDtInicial.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker opens on the date held in c, and mDateSetListenerIni writes only to
                // the text field, so reopening it shows the default date again, not the last one
                // picked.
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(getActivity(), R.style.AlertDialogTheme, mDateSetListenerIni, mYear, mMonth, mDay).show();
            }
        });
        // Holds today's date, the default end of the range.
        final Calendar cal2 = Calendar.getInstance();
        txtDtFinal = rootview.findViewById(R.id.txtDtFinal);
        txtDtFinal.setText(cal2.get(Calendar.DAY_OF_MONTH) + "/" + (cal2.get(Calendar.MONTH) + 1) + "/" + cal2.get(Calendar.YEAR));
        txtDtFinal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int mYear = cal2.get(Calendar.YEAR);
                int mMonth = cal2.get(Calendar.MONTH);
                int mDay = cal2.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(getActivity(), R.style.AlertDialogTheme, mDateSetListenerFim, mYear, mMonth, mDay).show();
            }
        });
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        Button btnFitrar = rootview.findViewById(R.id.btnFiltrar);
        // Starts a load on every resume, including the first one after onCreateView; each call
        // opens its own dialog and starts its own thread.
        onClick(btnFitrar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only the latest dialog; a worker still running may later send a message to the
        // handlers.
        if (progress != null) {
            progress.dismiss();
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListenerIni =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Same d/M/yyyy form as the defaults; monthOfYear counts from 0, so picking
                    // January gives month 1.
                    String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    EditText txtDtStart = rootview.findViewById(R.id.txtDtInicial);
                    txtDtStart.setText(date);
                }
            };

    private DatePickerDialog.OnDateSetListener mDateSetListenerFim =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    EditText txtDtEnd = rootview.findViewById(R.id.txtDtFinal);
                    txtDtEnd.setText(date);
                }
            };

    /**
     * Parses the object's text as a double and truncates it toward zero when casting, so "12.9"
     * gives 12 and "-3.7" gives -3; null gives 0, and text that is not a number throws
     * NumberFormatException.
     */
    public long doubleNull(Object object) {
        if (object != null) {
            return (long) Double.parseDouble(object.toString());
        }
        return 0;
    }

    /**
     * Returns "" for null, otherwise the object's toString().
     */
    public String stringNull(Object object) {
        if (object != null) {
            return object.toString();
        }
        return "";
    }

    @Override
    public void onClick(View view) {
        // The cast holds because only the three Buttons registered in onCreateView use this
        // listener.
        Button btnProcessar = (Button) view;
        if (btnProcessar.getId() == R.id.btnFiltrar) {
            lnlFiltros.setVisibility(View.GONE);
            // A fresh list rather than clear(), so the adapter from the previous run keeps its own
            // list while this run fills the new one, and a run still loading fills only its own.
            final List<Titulos> lista = new ArrayList<Titulos>();
            progress = new ProgressDialog(getActivity());
            progress.setMessage("Aguarde...");
            progress.setIndeterminate(false);
            progress.show();
            final Thread t1 = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Uses the first stored Usuario; with none stored, get(0) throws and the
                        // catch below reports the error.
                        List<Usuario> lst =  Usuario.listAll(Usuario.class);
                        String urlParameters = "titulos/list.json?id=" + String.valueOf(lst.get(0).getPk_usuario());
                        // Only the search text is URL-encoded; the dates are added as typed, in
                        // d/M/yyyy form.
                        urlParameters += "&search=" + URLEncoder.encode(txtCliente.getText().toString(), "UTF-8");
                        // An empty date field leaves its parameter out of the query.
                        if (!txtDtInicial.getText().toString().equals("")) {
                            urlParameters += "&dtinicial=" + txtDtInicial.getText().toString();
                        }
                        if (!txtDtFinal.getText().toString().equals("")) {
                            urlParameters += "&dtfinal=" + txtDtFinal.getText().toString();
                        }
                        URLDatagram jSer = new URLDatagram();
                        String respostaGeral = jSer.postConection(urlParameters, "application/json");
                        Gson gson = new Gson();
                        // Gson turns the JSON object into a Map whose booleans come back as
                        // Boolean, so both true and "true" pass this check; a reply without
                        // "success" throws and ends in handErro.
                        Map mapSucess = gson.fromJson(respostaGeral, Map.class);
                        if (mapSucess.get("success").toString().equals("true")) {
                            List<Map> lst2 = (List<Map>) mapSucess.get("list");
                            for (Map mapItem : lst2) {
                                // Null entries in the list are skipped, but an entry missing any
                                // of the five keys throws, and that run's partial list is never
                                // shown.
                                if (mapItem != null) {
                                    Titulos titulos = new Titulos();
                                    titulos.setCodigo(mapItem.get("codigo").toString());
                                    titulos.setCliente(mapItem.get("fantasia").toString());
                                    titulos.setEmissao(mapItem.get("emissao").toString());
                                    titulos.setVencimento(mapItem.get("vencimento").toString());
                                    // Gson reads JSON numbers into a Map as Double, so a numeric
                                    // valor of 10 is stored as "10.0".
                                    titulos.setValor(mapItem.get("valor").toString());
                                    lista.add(titulos);
                                }
                            }
                            // Assigned before the message is sent, so handOk reads this run's
                            // list.
                            aaData = lista;
                            handOk.sendMessage(handOk.obtainMessage());
                        } else {
                            handErro.sendMessage(handErro.obtainMessage());
                        }
                    } catch (Exception ex) {
                        handErro.sendMessage(handErro.obtainMessage());
                    }
                }});
            t1.start();
        } else if (btnProcessar.getId() == R.id.btnOpenFiltrar) {
            lnlFiltros.setVisibility(View.VISIBLE);
        } else if (btnProcessar.getId() == R.id.btnFecharFiltrar) {
            lnlFiltros.setVisibility(View.GONE);
        }
    }
}
