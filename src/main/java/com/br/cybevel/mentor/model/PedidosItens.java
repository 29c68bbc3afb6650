/*
 * An order line stored locally by Sugar ORM through SugarRecord, with product, quantity, price and
 * discount, plus an in-memory list of PedidosItensGrade rows set by the caller.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

import java.util.List;

public class PedidosItens extends SugarRecord<PedidosItens> {

    long pedi_codigo;
    /**
     * Holds the same kind of long key as Pedidos.ped_codigo; nothing in this class checks that
     * such an order exists.
     */
    long ped_codigo;
    long pk_produto;
    String pedi_descricao;
    /**
     * A long, so quantities are whole numbers only.
     */
    long pedi_quantidade;
    /**
     * Price and discount are boxed Doubles that read null until set, so callers that unbox them
     * must set them first.
     */
    Double pedi_precovenda;
    Double pedi_porcdesconto;
    long tab_codigo;
    /**
     * The getter returns and the setter stores the same list object, so any change made through
     * either reference is seen by the other; it is null until set.
     */
    List<PedidosItensGrade> lstPIG;

    public long getTab_codigo() {
        return tab_codigo;
    }

    public void setTab_codigo(long tab_codigo) {
        this.tab_codigo = tab_codigo;
    }

    public List<PedidosItensGrade> getLstPIG() {
        return lstPIG;
    }

    public void setLstPIG(List<PedidosItensGrade> lstPIG) {
        this.lstPIG = lstPIG;
    }

    public long getPedi_codigo() {
        return pedi_codigo;
    }

    public void setPedi_codigo(long pedi_codigo) {
        this.pedi_codigo = pedi_codigo;
    }

    public long getPed_codigo() {
        return ped_codigo;
    }

    public void setPed_codigo(long ped_codigo) {
        this.ped_codigo = ped_codigo;
    }

    public long getPk_produto() {
        return pk_produto;
    }

    public void setPk_produto(long pk_produto) {
        this.pk_produto = pk_produto;
    }

    public String getPedi_descricao() {
        return pedi_descricao;
    }

    public void setPedi_descricao(String pedi_descricao) {
        this.pedi_descricao = pedi_descricao;
    }

    public long getPedi_quantidade() {
        return pedi_quantidade;
    }

    public void setPedi_quantidade(long pedi_quantidade) {
        this.pedi_quantidade = pedi_quantidade;
    }

    public Double getPedi_precovenda() {
        return pedi_precovenda;
    }

    public void setPedi_precovenda(Double pedi_precovenda) {
        this.pedi_precovenda = pedi_precovenda;
    }

    public Double getPedi_porcdesconto() {
        return pedi_porcdesconto;
    }

    public void setPedi_porcdesconto(Double pedi_porcdesconto) {
        this.pedi_porcdesconto = pedi_porcdesconto;
    }
}
