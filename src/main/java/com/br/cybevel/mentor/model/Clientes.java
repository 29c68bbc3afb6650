package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Client stored by Sugar ORM and sent to the server through Gson, so the field names are also the
 * JSON keys. pk_cliente is the server key; a client made on the device gets the same time-based
 * value in pk_cliente and cli_codigo, and its addresses and contacts point at it through
 * fk_cliente.
 */
public class Clientes extends SugarRecord<Clientes> {

    long pk_cliente;
    long cli_codigo;
    long fk_representante;
    String codigo;
    String razao;
    String fantasia;
    String tipo_pessoa;
    String cpf;
    String rg;
    String cnpj;
    String ie;
    /**
     * IE indicator code (1, 2 or 9); 0 when never set.
     */
    long indicador_ie;
    String consumidor_final;
    String telefone;
    String email;
    /**
     * "N" marks a client made on the device: it stays editable and is the one sent to the
     * server on the next sync. Clients imported from the server carry the server's value.
     */
    String ativo_inativo = "N";
    /**
     * The two order defaults read 0 when the client has none.
     */
    long fk_condicao_pagamento;
    long fk_tipopedido;

    public long getPk_cliente() {
        return pk_cliente;
    }

    public void setPk_cliente(long pk_cliente) {
        this.pk_cliente = pk_cliente;
    }

    public long getCli_codigo() {
        return cli_codigo;
    }

    public void setCli_codigo(long cli_codigo) {
        this.cli_codigo = cli_codigo;
    }

    public void setFk_representante(long fk_representante) {
        this.fk_representante = fk_representante;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getRazao() {
        return razao;
    }

    public void setRazao(String razao) {
        this.razao = razao;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public void setTipo_pessoa(String tipo_pessoa) {
        this.tipo_pessoa = tipo_pessoa;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public long getIndicador_ie() {
        return indicador_ie;
    }

    public void setIndicador_ie(long indicador_ie) {
        this.indicador_ie = indicador_ie;
    }

    public void setConsumidor_final(String consumidor_final) {
        this.consumidor_final = consumidor_final;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAtivo_inativo() {
        return ativo_inativo;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }

    public long getFk_condicao_pagamento() {
        return fk_condicao_pagamento;
    }

    public void setFk_condicao_pagamento(long fk_condicao_pagamento) {
        this.fk_condicao_pagamento = fk_condicao_pagamento;
    }

    public long getFk_tipopedido() {
        return fk_tipopedido;
    }

    public void setFk_tipopedido(long fk_tipopedido) {
        this.fk_tipopedido = fk_tipopedido;
    }
}
