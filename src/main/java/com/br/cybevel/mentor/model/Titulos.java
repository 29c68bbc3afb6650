package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Receivable title of a client, as listed by the server. All values are kept as the server's
 * text: emissao and vencimento are dates, valor a number.
 */
public class Titulos extends SugarRecord<Titulos> {

    String codigo;
    String cliente;
    String emissao;
    String vencimento;
    String valor;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getEmissao() {
        return emissao;
    }

    public void setEmissao(String emissao) {
        this.emissao = emissao;
    }

    public String getVencimento() {
        return vencimento;
    }

    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
