/*
 * Builds the header form for creating or editing an order: client, order and despatch dates, price
 * table, order type, payment condition, freight type, and the client's delivery, billing and
 * invoicing addresses. Spinners are filled from local tables through listAll, and each selection
 * listener writes the chosen key into a field that the getters expose. Tapping the client opens
 * ClienteAuxiliar for a result; onActivityResult stores the client and its default condition and
 * order type, then setEndCliente rebuilds the address spinners and reselects stored keys. When the
 * hosting PedidosTab has a bundle, the order with that code is loaded and its values are copied
 * into the fields and spinners.
 */
package com.br.cybevel.mentor.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.PedidosTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.auxiliares.ClienteAuxiliar;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.CondicaoPagamento;
import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.model.TipoPedido;
import com.br.cybevel.mentor.model.Usuario;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PedidoCadastroFragment extends Fragment {
    /**
     * Inflated view kept as a field so setEndCliente, onActivityResult and the date listener can
     * look up widgets after onCreateView returns.
     */
    View rootview;

    /**
     * The three address spinners are only bound in setEndCliente, so they are null until a client
     * is chosen or an order with a found client is loaded.
     */
    Spinner spnTabela, spnCondPagamento, spnTipoPedido, spnEntrega, spnCobranca, spnFaturamento, spnTipoFrete;
    /**
     * Keys of the current selections; 0 means nothing chosen, because the placeholder rows write
     * setnull and a freshly cleared address key is 0.
     */
    long pK_cliente, tab_codigo, pk_condicao_pagamento, pk_tipopedido, pk_endereco_entrega, pk_endereco_cobranca, pk_endereco_faturamento;
    /**
     * One-letter freight code, one of C, R, F, T or S, matching positions 0 to 4 of spnTipoFrete.
     */
    String tipofrete;
    /**
     * Held as fields so setEndCliente can map pk_condicao_pagamento and pk_tipopedido back to
     * spinner positions after the client changes.
     */
    List<CondicaoPagamento> lstCondp;
    List<TipoPedido> lstTpped;
    /**
     * Bundle and order read from the host when editing an existing order; both stay null for a new
     * one.
     */
    Bundle b;
    Pedidos ped;
    /**
     * This class never writes setnull, so it keeps Java's default 0 and placeholder selections
     * store 0 as the key.
     */
    long setnull;
    /**
     * Assigned in onCreateView after the despatch click listener; the click reads the field when
     * it runs, so the listener is in place by then.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * Wires every widget and, when editing, fills them from the stored order; steps that set
     * spinner selections must come after the spinner's adapter and listener are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.pedido_cadastro, container, false);
        // Host activity cast to PedidosTab; the bundle, getAaData and atualizaTabelaItens calls
        // below depend on that type.
        final PedidosTab p = (PedidosTab) getActivity();
        final TextView txtCliente = (TextView) rootview.findViewById(R.id.txtCliente);
        txtCliente.setText("Selecione o Cliente");
        txtCliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 1 is what onActivityResult checks to recognise the client picker's
                // answer.
                Intent listp = new Intent(getActivity(), ClienteAuxiliar.class);
                startActivityForResult(listp, 1);
            }
        });

        //Define data atual do pedido e data do despacho.
        final Calendar c = Calendar.getInstance();
        EditText txtDtPedido = (EditText) rootview.findViewById(R.id.txtDtPedido);
        c.setTime(new Date());
        // Calendar.MONTH is zero-based, so 1 is added; dates are written day/month/year with no
        // zero padding, so the first of January shows as 1/1 followed by the year.
        txtDtPedido.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        List<Usuario> lstU = Usuario.listAll(Usuario.class);
        // With at least one Usuario, the despatch date is today plus the first user's
        // getNrodias_despacho days; with none, it stays equal to the order date.
        if (lstU.size() > 0) {
            c.setTime(new Date());
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(String.valueOf(lstU.get(0).getNrodias_despacho())));
        }
        final EditText txtDtDespacho = (EditText) rootview.findViewById(R.id.txtDtDespacho);
        txtDtDespacho.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        // The picker opens on the calendar c, which holds the computed despatch date; picking a
        // date only changes the text field, not c.
        txtDtDespacho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding 0 months leaves c unchanged, so year, month and day come straight from
                // the despatch calendar.
                c.add(Calendar.MONTH, 0);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        R.style.AlertDialogTheme,
                        mDateSetListener,
                        year, month, day);
                dialog.show();
            }
        });
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker hands back a zero-based month, so month + 1 keeps this text in the
                // same day/month/year format as the initial values.
                String date = String.valueOf(dayOfMonth) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year);
                EditText txtDtdespacho = (EditText)rootview.findViewById(R.id.txtDtDespacho);
                txtDtdespacho.setText(date);
            }
        };

        //Define os valores para o spinner Tabela de Preço
        final List<Tabela> lstTab = Tabela.listAll(Tabela.class);
        // The price table list has no placeholder row, so spinner position equals the index into
        // lstTab.
        List<String> listaTab = new ArrayList<>();
        for (Tabela Tabs : lstTab) {
            listaTab.add(Tabs.getDescricao());
        }
        ArrayAdapter<String> adapterTab = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listaTab);
        adapterTab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTabela = (Spinner) rootview.findViewById(R.id.spnTabela);
        spnTabela.setAdapter(adapterTab);
        spnTabela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Every selection stores the table key at once; the prompt below only decides
                // whether existing items get it too.
                tab_codigo = lstTab.get(position).getPk_tabelapreco();
                // When the host's getAaData list is not empty, the user is asked whether to push
                // this table onto it; answering No keeps tab_codigo changed for the header only.
                if (p.getAaData().size() > 0) {
                    new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                            .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name)
                            .setMessage("Deseja aplicar a tabela principal do pedido para todos os itens?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reads tab_codigo when the button is pressed, which is the
                                    // table chosen in the selection that opened the dialog.
                                    p.atualizaTabelaItens(tab_codigo);
                                }
                            })
                            .setNegativeButton("Não", null)
                            .show();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Define os tipos de pedidos no spinner tipo de pedido.
        lstTpped = TipoPedido.listAll(TipoPedido.class);
        List<String> listaTpped = new ArrayList<>();
        // A placeholder row at position 0 shifts every real entry by one, so position p maps to
        // lstTpped.get(p - 1).
        listaTpped.add("Selecione um Tipo de Pedido");
        for (TipoPedido Tpped : lstTpped) {
            listaTpped.add(Tpped.getDescricao());
        }
        ArrayAdapter<String> adapterTpped = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listaTpped);
        adapterTpped.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTipoPedido = (Spinner) rootview.findViewById(R.id.spnTipoPedido);
        spnTipoPedido.setAdapter(adapterTpped);
        spnTipoPedido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and stores 0; position 2, for example, stores the
                // key of lstTpped.get(1).
                if (position == 0) {
                    pk_tipopedido = setnull;
                } else {
                    pk_tipopedido = lstTpped.get(position - 1).getPk_tipopedido();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Define as condições de pagmento no spinner.
        lstCondp = CondicaoPagamento.listAll(CondicaoPagamento.class);
        List<String> listaCPg = new ArrayList<>();
        // Same placeholder offset as the order type spinner: position p maps to lstCondp.get(p -
        // 1).
        listaCPg.add("Selecione uma condição");
        for (CondicaoPagamento CPag : lstCondp) {
            listaCPg.add(CPag.getDescricao());
        }
        ArrayAdapter<String> adapterCPg = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listaCPg);
        adapterCPg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCondPagamento = (Spinner) rootview.findViewById(R.id.spnCondPagamento);
        spnCondPagamento.setAdapter(adapterCPg);
        spnCondPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    pk_condicao_pagamento = setnull;
                } else {
                    pk_condicao_pagamento = lstCondp.get(position - 1).getPk_condicao_pagamento();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Define tipos de frete no spinner.
        List<String> listaTpFrete = new ArrayList<>();
        // Label order is fixed; the listener below and both setSelection chains rely on these
        // positions.
        listaTpFrete.add("CIF - Emitente");
        listaTpFrete.add("CIF - Reembolso");
        listaTpFrete.add("FOB - Destinatário");
        listaTpFrete.add("Terceiros");
        listaTpFrete.add("Sem Frete");
        ArrayAdapter<String> adapteTpFrete = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listaTpFrete);
        adapteTpFrete.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTipoFrete = (Spinner) rootview.findViewById(R.id.spnTpFrete);
        spnTipoFrete.setAdapter(adapteTpFrete);
        spnTipoFrete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the position to its code, for example position 2, FOB, to F; positions outside
            // 0 to 4 leave tipofrete unchanged.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    tipofrete = "C";
                } else if (position == 1) {
                    tipofrete = "R";
                } else if (position == 2) {
                    tipofrete = "F";
                } else if (position == 3) {
                    tipofrete = "T";
                } else if (position == 4) {
                    tipofrete = "S";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The company's default freight code preselects the spinner for a new order; when editing,
        // the order's own code further down replaces it.
        List<Empresa> lstE = Empresa.listAll(Empresa.class);
        Empresa emp = lstE.get(0);
        if (emp.getTipofrete().equals("C")) {
            tipofrete = "C";
            spnTipoFrete.setSelection(0);
        } else if (emp.getTipofrete().equals("R")) {
            tipofrete = "R";
            spnTipoFrete.setSelection(1);
        } else if (emp.getTipofrete().equals("F")) {
            tipofrete = "F";
            spnTipoFrete.setSelection(2);
        } else if (emp.getTipofrete().equals("T")) {
            tipofrete = "T";
            spnTipoFrete.setSelection(3);
        } else if (emp.getTipofrete().equals("S")) {
            tipofrete = "S";
            spnTipoFrete.setSelection(4);
        }

        //Se o bundle não estiver vazio, busca o pedido pelo código.
        if (p.getBundle() != null) {
            // The bundle carries ped_codigo as text; parsing through Double accepts values such as
            // 15.0 and truncates them to 15.
            b = p.getBundle();
            long lngpedcodigo = (long) Double.parseDouble(b.getString("ped_codigo"));
            List<Pedidos> lp = Select.from(Pedidos.class)
                    .where(Condition.prop("pedcodigo").eq(lngpedcodigo)).list();
            //Se for encontrado o pedido no banco é setado seus dados nos campos.
            if (lp.size() > 0) {
                ped = lp.get(0);
                // The stored despatch text replaces the date computed from the user's day count.
                txtDtDespacho.setText(ped.getPed_dtdespacho());
                List<Clientes> lstCli = Select.from(Clientes.class)
                        .where(Condition.prop("pKcliente").eq(ped.getpK_cliente())).list();
                if (lstCli.size() > 0) {
                    // The client key is taken from the Clientes row, not the order, and the
                    // fantasia name replaces the placeholder text.
                    pK_cliente = (long) Double.parseDouble(String.valueOf(lstCli.get(0).getPk_cliente()));
                    txtCliente.setText(lstCli.get(0).getFantasia());
                    // Address keys are copied before setEndCliente so that method can move each
                    // address spinner to the saved address.
                    pk_endereco_entrega = ped.getPk_endereco_entrega();
                    pk_endereco_cobranca = ped.getPk_endereco_cobranca();
                    pk_endereco_faturamento = ped.getPk_endereco_faturamento();
                    setEndCliente();
                }
                // No offset here because the price table spinner has no placeholder; each match
                // sets tab_codigo and the selection to i.
                for (int i = 0; i < lstTab.size(); i++) {
                    if (lstTab.get(i).getPk_tabelapreco() == ped.getTab_codigo().longValue()) {
                        tab_codigo = ped.getTab_codigo();
                        spnTabela.setSelection(i);
                    }
                }
                // The order's condition key is compared against each entry; a match at index i
                // selects spinner position i + 1 because of the placeholder.
                for (int i = 0; i < lstCondp.size(); i++) {
                    CondicaoPagamento cp = lstCondp.get(i);
                    if (cp.getPk_condicao_pagamento() == ped.getPk_condicao_pagamento().longValue()) {
                        pk_condicao_pagamento = cp.getPk_condicao_pagamento();
                        spnCondPagamento.setSelection(++i);
                    }
                }
                // Same mapping as the condition loop: a match at list index i selects position i +
                // 1 in the order type spinner.
                for (int i = 0; i < lstTpped.size(); i++) {
                    TipoPedido tp = lstTpped.get(i);
                    if (tp.getPk_tipopedido() == ped.getPk_tipopedido().longValue()) {
                        pk_tipopedido = tp.getPk_tipopedido();
                        spnTipoPedido.setSelection(++i);
                    }
                }
                // The order's freight code is mapped to the same positions as the company default;
                // an unknown code keeps the company's choice.
                if (ped.getTipofrete().equals("C")) {
                    tipofrete = "C";
                    spnTipoFrete.setSelection(0);
                } else if (ped.getTipofrete().equals("R")) {
                    tipofrete = "R";
                    spnTipoFrete.setSelection(1);
                } else if (ped.getTipofrete().equals("F")) {
                    tipofrete = "F";
                    spnTipoFrete.setSelection(2);
                } else if (ped.getTipofrete().equals("T")) {
                    tipofrete = "T";
                    spnTipoFrete.setSelection(3);
                } else if (ped.getTipofrete().equals("S")) {
                    tipofrete = "S";
                    spnTipoFrete.setSelection(4);
                }
                // Observations are filled only when editing; a new order keeps the layout's empty
                // field.
                EditText txtObs = (EditText) rootview.findViewById(R.id.txtObs);
                txtObs.setText(ped.getPed_observacoes());
            }
        }

        return rootview;
    }

    //Método para setar os dados do endereço do cliente nos spinners.
    public void setEndCliente() {
        // Loads all stored addresses and keeps only those whose fk_cliente equals pK_cliente, so
        // pK_cliente must be set before this call.
        List<EnderecosCliente> lstEndCli =
                EnderecosCliente.listAll(EnderecosCliente.class);
        // Two parallel lists: index i of the label list and of lstNewEndCli describe the same
        // address, which lets listeners map a position to its key.
        final List<EnderecosCliente> lstNewEndCli = new ArrayList<>();
        List<String> lstNewEndCliChild = new ArrayList<>();
        for (EnderecosCliente item : lstEndCli) {
            if (item.getFk_cliente() == pK_cliente) {
                lstNewEndCli.add(item);
                lstNewEndCliChild.add(item.getLogradouro());
            }
        }
        // Each spinner gets its own adapter over the shared label list; none has a placeholder, so
        // position equals the index into lstNewEndCli.
        ArrayAdapter<String> adapterNewEndCli = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lstNewEndCliChild);
        adapterNewEndCli.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnEntrega = (Spinner) rootview.findViewById(R.id.spnEntrega);
        spnEntrega.setAdapter(adapterNewEndCli);
        spnEntrega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p stores the key of the p-th address of the current client, for example
                // position 0 stores the first address's key.
                pk_endereco_entrega = lstNewEndCli.get(position).getPk_endereco_cliente();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Billing uses the same filtered list and position mapping as delivery.
        ArrayAdapter<String> adapterNewEndCliC = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lstNewEndCliChild);
        adapterNewEndCliC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCobranca = (Spinner) rootview.findViewById(R.id.spnCobranca);
        spnCobranca.setAdapter(adapterNewEndCliC);
        spnCobranca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pk_endereco_cobranca = lstNewEndCli.get(position).getPk_endereco_cliente();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Invoicing follows the same pattern, so all three spinners can point to the same address.
        ArrayAdapter<String> adapterNewEndCliF = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lstNewEndCliChild);
        adapterNewEndCliF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFaturamento = (Spinner) rootview.findViewById(R.id.spnFaturamento);
        spnFaturamento.setAdapter(adapterNewEndCliF);
        spnFaturamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pk_endereco_faturamento = lstNewEndCli.get(position).getPk_endereco_cliente();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Keys set from the client picker's defaults or from a loaded order are reapplied here;
        // for a condition at list index 3 the spinner moves to position 4. A key of 0 leaves the
        // spinner as it is.
        if (pk_condicao_pagamento > 0) {
            for (int i = 0; i < lstCondp.size(); i++) {
                if (lstCondp.get(i).getPk_condicao_pagamento() == pk_condicao_pagamento) {
                    spnCondPagamento.setSelection(i + 1);
                }
            }
        }
        if (pk_tipopedido > 0) {
            for (int i = 0; i < lstTpped.size(); i++) {
                if (lstTpped.get(i).getPk_tipopedido() == pk_tipopedido) {
                    spnTipoPedido.setSelection(i + 1);
                }
            }
        }
        // Saved address keys are selected by their index in the filtered list; a key not found
        // among this client's addresses leaves the default first entry selected.
        if (pk_endereco_entrega > 0) {
            for (int i = 0; i < lstNewEndCli.size(); i++) {
                if (lstNewEndCli.get(i).getPk_endereco_cliente() == pk_endereco_entrega) {
                    spnEntrega.setSelection(i);
                }
            }
        }
        if (pk_endereco_cobranca > 0) {
            for (int i = 0; i < lstNewEndCli.size(); i++) {
                if (lstNewEndCli.get(i).getPk_endereco_cliente() == pk_endereco_cobranca) {
                    spnCobranca.setSelection(i);
                }
            }
        }
        if (pk_endereco_faturamento > 0) {
            for (int i = 0; i < lstNewEndCli.size(); i++) {
                if (lstNewEndCli.get(i).getPk_endereco_cliente() == pk_endereco_faturamento) {
                    spnFaturamento.setSelection(i);
                }
            }
        }
    }

    /**
     * Receives the client chosen in ClienteAuxiliar. All extras arrive as strings and are parsed
     * through Double, so 42.0 becomes 42. A missing pk_cliente or a parse failure is caught, which
     * ends the update at that step without a message.
     */
    @Override
    public void onActivityResult(int codigo_solicitado, int codigo_resultado, Intent dados) {
        if (dados != null) {
            try {
                Bundle parametros = dados.getExtras();
                // Only request code 1, sent by the client text view's click, is handled; other
                // results are ignored.
                if (codigo_solicitado == 1) {
                    long cliente = (long) Double.parseDouble(parametros.getString("pk_cliente"));
                    // Another client's address keys are cleared; setEndCliente sets them from the
                    // new client's addresses, and a client without any leaves them 0.
                    if (cliente != pK_cliente) {
                        pk_endereco_entrega = pk_endereco_cobranca = pk_endereco_faturamento = 0;
                    }
                    pK_cliente = cliente;
                    // The client's default condition and order type replace the current keys only
                    // when the extras are present; otherwise the user's earlier choices remain and
                    // setEndCliente reselects them.
                    if (parametros.getString("fk_condicao_pagamento") != null) {
                        pk_condicao_pagamento = (long) Double.parseDouble(parametros.getString("fk_condicao_pagamento"));
                    }
                    if (parametros.getString("fk_tipopedido") != null) {
                        pk_tipopedido = (long) Double.parseDouble(parametros.getString("fk_tipopedido"));
                    }
                    String cli_nome = parametros.getString("cli_nome");
                    TextView txtCliente = (TextView) rootview.findViewById(R.id.txtCliente);
                    txtCliente.setText(cli_nome);
                    // Called last, after pK_cliente and the default keys are set, because it
                    // filters addresses and reselects spinners from those fields.
                    setEndCliente();
                }
            } catch (Exception e) {
            }
        }
    }

    //Método para exibir os alerts de erro ou aviso.
    public void setAlerta(String msg) {
        // Warning dialog with a single Ok, Entendi button, which just dismisses it.
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name)
                .setMessage(msg)
                .setNegativeButton("Ok, Entendi", null)
                .show();
    }

    //Método para exibir dialog de informação.
    public void setAlertDialog(String msg) {
        // Information dialog with no buttons; the user closes it with back or a tap outside, as
        // AlertDialog is cancelable by default.
        AlertDialog alert = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).create();
        alert.setTitle(R.string.app_name);
        alert.setMessage(msg);
        alert.show();
    }

    /**
     * Accessors for the selection keys; values are 0 where the matching spinner shows its
     * placeholder or no address has been selected.
     */
    public long getpK_cliente() {
        return pK_cliente;
    }

    public void setpK_cliente(long pK_cliente) {
        this.pK_cliente = pK_cliente;
    }

    public long getTab_codigo() {
        return tab_codigo;
    }

    public void setTab_codigo(long tab_codigo) {
        this.tab_codigo = tab_codigo;
    }

    public long getPk_condicao_pagamento() {
        return pk_condicao_pagamento;
    }

    public void setPk_condicao_pagamento(long pk_condicao_pagamento) {
        this.pk_condicao_pagamento = pk_condicao_pagamento;
    }

    public long getPk_tipopedido() {
        return pk_tipopedido;
    }

    public void setPk_tipopedido(long pk_tipopedido) {
        this.pk_tipopedido = pk_tipopedido;
    }

    public long getPk_endereco_entrega() {
        return pk_endereco_entrega;
    }

    public void setPk_endereco_entrega(long pk_endereco_entrega) {
        this.pk_endereco_entrega = pk_endereco_entrega;
    }

    public long getPk_endereco_cobranca() {
        return pk_endereco_cobranca;
    }

    public void setPk_endereco_cobranca(long pk_endereco_cobranca) {
        this.pk_endereco_cobranca = pk_endereco_cobranca;
    }

    public long getPk_endereco_faturamento() {
        return pk_endereco_faturamento;
    }

    public void setPk_endereco_faturamento(long pk_endereco_faturamento) {
        this.pk_endereco_faturamento = pk_endereco_faturamento;
    }

    /**
     * Returns one of C, R, F, T or S as set by the freight spinner, the company default or the
     * loaded order.
     */
    public String getTipofrete() {
        return tipofrete;
    }

    public void setTipofrete(String tipofrete) {
        this.tipofrete = tipofrete;
    }
}
