package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Price line of a price table, as listed by the server. valor is kept as the server's text.
 */
public class Precos extends SugarRecord<Precos> {

    long pk_tabelapreco;
    String descricao;
    String valor;

    public void setPk_tabelapreco(long pk_tabelapreco) {
        this.pk_tabelapreco = pk_tabelapreco;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
