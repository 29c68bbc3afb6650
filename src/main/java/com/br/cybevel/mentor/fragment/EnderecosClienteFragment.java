/*
 * Shows and edits one client's address. onCreateView inflates the form, masks the CEP field and
 * caps the number field at 10 characters; when the hosting ClientesTab carries a bundle, it fills
 * the fields from the first stored EnderecosCliente whose fkcliente matches the bundle's
 * "pK_cliente". The city is set in one of two ways: picked in CidadesAuxiliar, with the result
 * arriving in onActivityResult under request code 1, or found by the CEP button, which fetches the
 * address from viacep.com.br on a worker thread and matches the returned city name against stored
 * Cidades. Both ways update pK_cidade, which getpK_cidade exposes.
 */
package com.br.cybevel.mentor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.ClientesTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.auxiliares.CidadesAuxiliar;
import com.br.cybevel.mentor.model.Cidades;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.utils.Mask;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;
import java.util.Map;

public class EnderecosClienteFragment extends Fragment implements View.OnClickListener {
    Bundle b;
    /**
     * Key of the selected city. It stays 0 until it is loaded from a stored address, picked in
     * CidadesAuxiliar or matched from a CEP lookup.
     */
    long pK_cidade;
    /**
     * First stored address of the client; stays null when there is no bundle or no matching
     * record.
     */
    EnderecosCliente end;
    /**
     * Busy dialog for the CEP lookup, shown on the UI thread and dismissed from the worker thread
     * whether the lookup succeeds or fails.
     */
    ProgressDialog progress;
    View rootview;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.cliente_enderecos, container, false);

        TextView txtCidade = (TextView) rootview.findViewById(R.id.txtCidade);
        txtCidade.setText("Selecione a Cidade");
        txtCidade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent openCidade = new Intent(getActivity(), CidadesAuxiliar.class);
                // Request code 1 must match the check in onActivityResult, or the picked city is
                // ignored.
                startActivityForResult(openCidade, 1);
            }
        });

        EditText cepTextBox = (EditText) rootview.findViewById(R.id.txtCEP);
        cepTextBox.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The pattern groups eight digits as 12.345-678; the lookup strips the dot and hyphen
        // again before building its URL.
        cepTextBox.addTextChangedListener(Mask.insert("##.###-###", cepTextBox));

        EditText txtNumero = (EditText) rootview.findViewById(R.id.txtNumero);
        txtNumero.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        Button btnRefreshCep = (Button) rootview.findViewById(R.id.btnCep);
        btnRefreshCep.setOnClickListener(this);

        ClientesTab father = (ClientesTab) getActivity();
        // Without a bundle the form stays blank and pK_cidade stays 0.
        if (father.getBundle() != null) {
            b = father.getBundle();

            // When a client has several stored addresses, only the first one returned is shown.
            List<EnderecosCliente> examplesResult = Select.from(EnderecosCliente.class).where(Condition.prop("fkcliente").eq(b.getString("pK_cliente"))).list();
            if (examplesResult.size() > 0) {
                end = examplesResult.get(0);
                pK_cidade = end.getFk_cidade();
                EditText txtL1 = (EditText) rootview.findViewById(R.id.txtLogradouro);
                txtL1.setText(end.getLogradouro());

                EditText txtL2 = (EditText) rootview.findViewById(R.id.txtComplemento);
                txtL2.setText(end.getComplemento());

                txtNumero = (EditText) rootview
                        .findViewById(R.id.txtNumero);
                txtNumero.setText(end.getNro_logradouro());

                cepTextBox = (EditText) rootview.findViewById(R.id.txtCEP);
                cepTextBox.setText(end.getCep());

                EditText textBairro = (EditText) rootview.findViewById(R.id.txtBairro);
                textBairro.setText(end.getBairro());

                txtCidade = (TextView) rootview.findViewById(R.id.txtCidade);
                // Replaces the "Selecione a Cidade" placeholder with the stored city name.
                txtCidade.setText(end.getCidade());

                TextView txtUF = (TextView) rootview.findViewById(R.id.txtUF);
                txtUF.setText(end.getUf());

            }
        }

        return rootview;
    }
    @Override
    public void onClick(View view) {
        // Only btnCep registers this listener, so the cast holds. This local b hides the Bundle
        // field of the same name.
        Button b = (Button) view;
        // These views are final so that the worker and UI-thread runnables below can reach them.
        final EditText txtLogradouro = (EditText) rootview.findViewById(R.id.txtLogradouro);
        final EditText txtComplemento = (EditText) rootview.findViewById(R.id.txtComplemento);
        final EditText txtCep = (EditText) rootview.findViewById(R.id.txtCEP);
        final EditText txtBairro = (EditText) rootview.findViewById(R.id.txtBairro);
        final TextView txtCidade = (TextView) rootview.findViewById(R.id.txtCidade);
        final TextView txtUF = (TextView) rootview.findViewById(R.id.txtUF);

        switch (b.getId()) {
            case R.id.btnCep:
                progress = new ProgressDialog(getActivity());
                progress.setMessage("Aguarde...");
                progress.setIndeterminate(false);
                progress.show();

                // The HTTP call runs off the main thread. Only the view updates are posted back
                // through runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URLDatagram link = new URLDatagram();
                            String html = link.getExternConection("https://viacep.com.br/ws/"+txtCep.getText().toString().replace(".","").replace("-","")+"/json/");

                            Gson gson = new Gson();
                            // The JSON object is read into a plain Map, so each field is looked up
                            // by its key.
                            final Map<String,Object> map = gson.fromJson(html, Map.class);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A field is overwritten only when its key is present;
                                    // otherwise it keeps what the user typed.
                                    if (map.get("complemento") != null)
                                        txtComplemento.setText(map.get("complemento").toString().toUpperCase());
                                    if (map.get("bairro") != null)
                                        txtBairro.setText(map.get("bairro").toString().toUpperCase());
                                    String cidade = "";
                                    if (map.get("localidade") != null)
                                        cidade = map.get("localidade").toString().toUpperCase();
                                    String uf = "";
                                    if (map.get("uf") != null)
                                        uf = map.get("uf").toString().toUpperCase();
                                    if (map.get("logradouro") != null)
                                        txtLogradouro.setText(map.get("logradouro").toString().toUpperCase());
                                    if (map.get("cep") != null)
                                        map.get("cep").toString().toUpperCase();

                                    // No wildcard is added to the uppercased city name, so the
                                    // pattern matches only a whole descricao.
                                    List<Cidades> examplesResult = Select.from(Cidades.class)
                                            .where(Condition.prop("descricao")
                                                    .like(cidade)).list();
                                    // When no stored city matches, pK_cidade and the city and UF
                                    // texts keep their previous values.
                                    if (examplesResult.size() > 0) {
                                        Cidades cid = examplesResult.get(0);
                                        pK_cidade = cid.getPk_cidade();
                                        txtCidade.setText(cid.getDescricao());
                                        txtUF.setText(cid.getUf());
                                    }

                                }
                            });
                            progress.dismiss();
                        }
                        catch (Exception e) {
                            // Network or parsing failures end up here, and the user is only told
                            // through a toast.
                            Log.v("Erro", "Erro=" + e);
                            progress.dismiss();
                            // Posted through the fragment's view, as getActivity() is null once it is detached.
                            rootview.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(rootview.getContext(), "Erro ao buscar o CEP!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                thread.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // data is null when the picker closes without returning an Intent; the current city is
        // then kept.
        if(data!=null) {
            try {
                Bundle extras = data.getExtras();
                if (requestCode==1) {
                    // The code arrives as a string that may carry a decimal part, e.g. "42.0"
                    // parses to 42.0 and casts to 42. A missing or malformed extra lands in the
                    // empty catch and leaves the earlier city in place.
                    pK_cidade = (long) Double.parseDouble(extras.getString("cid_codigo"));
                    String nome_cidade = extras.getString("cid_nome");
                    String uf = extras.getString("cid_uf");
                    TextView txtCidade = (TextView) rootview
                            .findViewById(R.id.txtCidade);
                    txtCidade.setText(nome_cidade);
                    TextView txtUF = (TextView) rootview.findViewById(R.id.txtUF);
                    txtUF.setText(uf);
                }
            }
            catch (Exception e) {
            }
        }
    }
    /**
     * Key of the city currently shown, or 0 if none was set.
     */
    public long getpK_cidade() {
        return pK_cidade;
    }

    public void setpK_cidade(long pK_cidade) {
        this.pK_cidade = pK_cidade;
    }

}
