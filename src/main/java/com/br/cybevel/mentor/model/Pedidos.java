/*
 * An order header stored locally by Sugar ORM through SugarRecord. Most links to other records are
 * kept as boxed Long values, and dates are kept as text.
 */
package com.br.cybevel.mentor.model;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class Pedidos extends SugarRecord<Pedidos> {

    /**
     * Gson reads and writes this field under the JSON key PED_CODIGO; every other field uses its
     * own name as the key, including the mixed-case pK_cliente.
     */
    @SerializedName("PED_CODIGO")
    long ped_codigo;
    /**
     * The boxed Long fields read null until set, and unboxing that null into a long throws
     * NullPointerException, unlike the primitive ped_codigo, valor and qtde, which default to 0.
     */
    Long cod_pedido;
    Long pK_cliente;
    /**
     * The dates are plain Strings; nothing here parses them or checks their format.
     */
    String ped_dtemissao;
    String ped_dtdespacho;
    Long pk_condicao_pagamento;
    Long pk_tipopedido;
    Long tab_codigo;
    Long pk_representante;
    String ped_observacoes;
    Long pk_endereco_entrega;
    Long pk_endereco_cobranca;
    Long pk_endereco_faturamento;
    Long pk_usuario;
    String tipofrete;
    /**
     * valor and qtde are doubles, so binary rounding applies to them; for example, 0.1 + 0.2 is
     * not exactly 0.3.
     */
    double valor;
    String status;
    String situacao;
    double qtde;
    /**
     * Read and written through getcod_pedido_km and setcod_pedido_km, whose names do not follow
     * the get/set-plus-capital pattern of the other accessors.
     */
    Long cod_pedido_km;

    public long getPed_codigo() {
        return ped_codigo;
    }

    public void setPed_codigo(long ped_codigo) {
        this.ped_codigo = ped_codigo;
    }

    public Long getCod_pedido() {
        return cod_pedido;
    }

    public void setCod_pedido(Long cod_pedido) {
        this.cod_pedido = cod_pedido;
    }

    public Long getpK_cliente() {
        return pK_cliente;
    }

    public void setpK_cliente(Long pK_cliente) {
        this.pK_cliente = pK_cliente;
    }

    public String getPed_dtemissao() {
        return ped_dtemissao;
    }

    public void setPed_dtemissao(String ped_dtemissao) {
        this.ped_dtemissao = ped_dtemissao;
    }

    public String getPed_dtdespacho() {
        return ped_dtdespacho;
    }

    public void setPed_dtdespacho(String ped_dtdespacho) {
        this.ped_dtdespacho = ped_dtdespacho;
    }

    public Long getPk_condicao_pagamento() {
        return pk_condicao_pagamento;
    }

    public void setPk_condicao_pagamento(Long pk_condicao_pagamento) {
        this.pk_condicao_pagamento = pk_condicao_pagamento;
    }

    public Long getPk_tipopedido() {
        return pk_tipopedido;
    }

    public void setPk_tipopedido(Long pk_tipopedido) {
        this.pk_tipopedido = pk_tipopedido;
    }

    public Long getTab_codigo() {
        return tab_codigo;
    }

    public void setTab_codigo(Long tab_codigo) {
        this.tab_codigo = tab_codigo;
    }

    public Long getPk_representante() {
        return pk_representante;
    }

    public void setPk_representante(Long pk_representante) {
        this.pk_representante = pk_representante;
    }

    public String getPed_observacoes() {
        return ped_observacoes;
    }

    public void setPed_observacoes(String ped_observacoes) {
        this.ped_observacoes = ped_observacoes;
    }

    public Long getPk_endereco_entrega() {
        return pk_endereco_entrega;
    }

    public void setPk_endereco_entrega(Long pk_endereco_entrega) {
        this.pk_endereco_entrega = pk_endereco_entrega;
    }

    public Long getPk_endereco_cobranca() {
        return pk_endereco_cobranca;
    }

    public void setPk_endereco_cobranca(Long pk_endereco_cobranca) {
        this.pk_endereco_cobranca = pk_endereco_cobranca;
    }

    public Long getPk_endereco_faturamento() {
        return pk_endereco_faturamento;
    }

    public void setPk_endereco_faturamento(Long pk_endereco_faturamento) {
        this.pk_endereco_faturamento = pk_endereco_faturamento;
    }

    public Long getPk_usuario() {
        return pk_usuario;
    }

    public void setPk_usuario(Long pk_usuario) {
        this.pk_usuario = pk_usuario;
    }

    public String getTipofrete() {
        return tipofrete;
    }

    public void setTipofrete(String tipofrete) {
        this.tipofrete = tipofrete;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Long getcod_pedido_km() {
        return cod_pedido_km;
    }

    public void setcod_pedido_km(Long cod_pedido_km) {
        this.cod_pedido_km = cod_pedido_km;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }
}
