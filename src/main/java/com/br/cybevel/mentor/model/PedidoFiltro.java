/*
 * A plain holder for order filter values; it does not extend SugarRecord, so Sugar ORM does not
 * store it, and it only carries the values between the code that sets them and the code that reads
 * them.
 */
package com.br.cybevel.mentor.model;

public class PedidoFiltro {

    String origem_pedido;
    String referencia;
    String eac;
    /**
     * classificacao and empresa are primitive longs, so an unset value reads 0 and cannot be told
     * apart from a real 0; the String fields read null until set.
     */
    long classificacao;
    String codcom;
    String sepano;
    String ano;
    long empresa;

    public String getOrigem_pedido() {
        return origem_pedido;
    }

    public void setOrigem_pedido(String origem_pedido) {
        this.origem_pedido = origem_pedido;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getEac() {
        return eac;
    }

    public void setEac(String eac) {
        this.eac = eac;
    }

    public long getClassificacao() {
        return classificacao;
    }

    public void setClassificacao(long classificacao) {
        this.classificacao = classificacao;
    }

    public String getCodcom() {
        return codcom;
    }

    public void setCodcom(String codcom) {
        this.codcom = codcom;
    }

    public String getSepano() {
        return sepano;
    }

    public void setSepano(String sepano) {
        this.sepano = sepano;
    }

    public String getAno() {
        return ano;
    }

    public void setAno(String ano) {
        this.ano = ano;
    }

    public long getEmpresa() {
        return empresa;
    }

    public void setEmpresa(long empresa) {
        this.empresa = empresa;
    }
}
