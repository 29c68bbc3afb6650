/*
 * Feeds a list with one row per order, building each row from the order itself plus lookups of its
 * customer, price table, payment condition and line items through the ORM's Select queries. The
 * row whose position equals the index given at construction gets a pale highlight background.
 * Total value and quantity come from the order when they are non-zero; otherwise they are rebuilt
 * from the order's items. A coloured status marker is chosen from the order's status code. Every
 * row is inflated through the held Context, so replacing it with setContext affects only rows
 * built afterwards.
 */
package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.CondicaoPagamento;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.utils.FloatUtils;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class PedidosAdapter extends BaseAdapter {
                	private List<Pedidos> aaData;
	                private Context context;

	                /**
	                 * Position of the row to highlight; a value that matches no position, such as
	                 * a negative one, leaves every row unhighlighted.
	                 */
	                int index;

	                //Construtor
	                public PedidosAdapter(Context _context, List<Pedidos> _aaData, int index) {
	                                aaData  = _aaData;
	                                context = _context;
	                                this.index = index;
	                }

	                @Override
	                public int getCount() {
	                        return aaData.size();
	                }

	                @Override
	                public Object getItem(int position) {
	                        return aaData.get(position);
	                }

	                @Override
	                public long getItemId(int position) {
	                        // The row position doubles as the id, so ids are not database keys and
	                        // shift whenever the list order changes.
	                        return position;
	                }

	                @Override
	                public View getView(int position, View convertView, ViewGroup parent)
	                {
	                        final Pedidos dados = aaData.get(position);
	                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	                        // A fresh row is inflated on every call and the recycled convertView
	                        // is discarded, so the highlight colour set below never carries over
	                        // to another row; with a null root, the layout params declared on the
	                        // cell's root element are not applied.
	                        convertView = inflater.inflate(R.layout.pedido_cell, null);
	                        
	                        if(index == position){
	                            convertView.setBackgroundColor(Color.parseColor("#ffffe6"));
	                        }

	                        TextView txtItemCod = (TextView) convertView.findViewById(R.id.txtItem0);
	                        txtItemCod.setText(String.valueOf(dados.getPed_codigo()));
	                        
	                        TextView txtItemSituacao = (TextView) convertView.findViewById(R.id.txtItem6);
	                        txtItemSituacao.setText(String.valueOf(dados.getSituacao()));
	                        
	                        TextView txtCodPedido = (TextView) convertView.findViewById(R.id.txtItemCod);
	                        txtCodPedido.setText(String.valueOf(dados.getcod_pedido_km()));

	                        // Each lookup runs its own query for every displayed row. Only the
	                        // first match is used, and when nothing matches the fallback text is
	                        // shown instead of the layout's default.
	                        List<Clientes> lstCliente = Select.from(Clientes.class).where(Condition.prop("pkcliente").eq(dados.getpK_cliente())).list();
	                        TextView txtCliente = (TextView) convertView.findViewById(R.id.txtItem1);

	                        if(lstCliente.size() > 0){
	                            txtCliente.setText(lstCliente.get(0).getRazao());
	                        }else{
	                            txtCliente.setText("N\u00E3o encontrado");
	                        }
	                        
	                        List<Tabela> lstTabela = Select.from(Tabela.class).where(Condition.prop("pktabelapreco").eq(dados.getTab_codigo())).list();
	                        TextView txtTabela = (TextView)  convertView.findViewById(R.id.txtItem2);
	                        
	                        if(lstTabela.size() > 0){
	                        	txtTabela.setText(lstTabela.get(0).getDescricao());
	                        }else{
	                        	txtTabela.setText("N\u00E3o encontrado");
	                        }
	                        
	                        List<CondicaoPagamento> lstCondicao = Select.from(CondicaoPagamento.class).where(Condition.prop("pkcondicaopagamento").eq(dados.getPk_condicao_pagamento())).list();
	                        TextView txtCondicao = (TextView)  convertView.findViewById(R.id.txtItem3);
	                        
	                        if(lstCondicao.size() > 0){
	                        	txtCondicao.setText(lstCondicao.get(0).getDescricao());
	                        }else{
	                        	txtCondicao.setText("N\u00E3o encontrado");
	                        }
		                        
	                        TextView txtData = (TextView)  convertView.findViewById(R.id.txtItem4);
	                        
	                        // A missing issue date shows as "--"; otherwise the stored string is
	                        // displayed unformatted.
	                        if(dados.getPed_dtemissao() == null)
	                            txtData.setText("--");
	                        else
	                            txtData.setText(dados.getPed_dtemissao());
	                        
	                        double valor = 0;
	                        // A stored value of exactly zero is treated as not yet computed, so
	                        // the total is rebuilt from the items as price times quantity minus
	                        // the percentage discount. For price 10.0, quantity 3 and discount 20,
	                        // the item adds 30 - (20 * 30 / 100) = 24. An order whose real total
	                        // is zero also takes this path, and it stays zero if the order has no
	                        // items.
	                        if(dados.getValor() == 0){
	                        	List<PedidosItens> lstItens = Select.from(PedidosItens.class).where(Condition.prop("pedcodigo").eq(dados.getPed_codigo())).list();
	                            
	                        	for (PedidosItens itens : lstItens) {
	                            	double totalProduto = itens.getPedi_precovenda() * itens.getPedi_quantidade();
	                            	//Realiza os calculos caso tenha desconto
	                            	totalProduto = totalProduto - ((itens.getPedi_porcdesconto() * totalProduto) / 100);
	                            	
	                            	valor =  valor + totalProduto;
	                            }
	                        }else{
	                        	valor = dados.getValor();
	                        }
	                        
	                        double qtde = 0;
	                        // Quantity follows the same zero-means-missing rule and is summed from
	                        // a second query over the same items; item quantities 2 and 3 give 5.
	                        if(dados.getQtde() == 0){
	                        	List<PedidosItens> lstItens = Select.from(PedidosItens.class).where(Condition.prop("pedcodigo").eq(dados.getPed_codigo())).list();
	                        	for (PedidosItens itens : lstItens) {
	                        		qtde = qtde + (double)itens.getPedi_quantidade();
	                        	}
	                        }else{
	                        	qtde = dados.getQtde();
	                        }
	                        
	                        TextView txtValor = (TextView)  convertView.findViewById(R.id.txtItem5);
	                        TextView txtQuantidade = (TextView)  convertView.findViewById(R.id.txtItem7);
	                        
	                        // Formatting is left to FloatUtils: a currency format for the total
	                        // and a decimal format for the quantity.
	                        txtValor.setText(FloatUtils.formataMoeda(valor));
	                        txtQuantidade.setText(FloatUtils.formatDecimal(qtde));
	                        
	                        ImageView imgStatus = (ImageView) convertView.findViewById(R.id.lblStatus);

	                        // Status A and any unrecognised code both get yellow, M gets
	                        // red-orange and V gets dark green.
	                        if (dados.getStatus().equals("A")) {
	                                imgStatus.setBackgroundColor(Color.parseColor("#ffff00"));
	                        } else if (dados.getStatus().equals("M")) {
	                                imgStatus.setBackgroundColor(Color.parseColor("#ff3300"));
	                        } else if (dados.getStatus().equals("V")) {
	                                imgStatus.setBackgroundColor(Color.parseColor("#006600"));
	                        }else{
	                                imgStatus.setBackgroundColor(Color.parseColor("#ffff00"));
	                        }
		                    return convertView;
	                }

	                public Context getContext() {
		         			return this.context;
		         	}

	                /**
	                 * Replaces the Context used to obtain the inflater for rows built after this
	                 * call.
	                 */
	                public void setContext(Context context) {
		         			this.context = context;
		         	}
                }
