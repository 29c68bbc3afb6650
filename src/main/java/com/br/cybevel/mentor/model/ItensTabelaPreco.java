package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Price of one product in one price table, stored by Sugar ORM.
 */
public class ItensTabelaPreco extends SugarRecord<ItensTabelaPreco> {

    long fk_tabelapreco;
    long fk_produto;
    double valor;

    public void setFk_tabelapreco(long fk_tabelapreco) {
        this.fk_tabelapreco = fk_tabelapreco;
    }

    public void setFk_produto(long fk_produto) {
        this.fk_produto = fk_produto;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }
}
