/*
 * Holds one client address as a flat record that Sugar ORM saves as a row and Gson turns into JSON
 * for the server. The address points at its client through fk_cliente and cli_codigo and at a city
 * through fk_cidade, and it also stores the city name and state as text. No method here checks,
 * converts or cross-references what it stores. Each String stays null until its setter is called,
 * and each long stays 0.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Client address stored by Sugar ORM and sent to the server through Gson, so the field names are
 * also the JSON keys (defgault_entrega is spelled as the server spells it).
 */
public class EnderecosCliente extends SugarRecord<EnderecosCliente> {

    /**
     * Server key of the address. It is a plain long, so it reads 0 until it is set, and it is
     * separate from the row id that Sugar ORM assigns.
     */
    long pk_endereco_cliente;
    /**
     * Both links start at 0. cli_codigo backs the clicodigo column that ClientesTab deletes by.
     */
    long fk_cliente = 0;
    /**
     * It can only be written here, through setCli_codigo, because the class has no getter for it.
     */
    long cli_codigo = 0;
    /**
     * Key of the Cidades row; cidade and uf keep the city's name and state as text.
     */
    long fk_cidade;
    String logradouro;
    String nro_logradouro;
    String complemento;
    String bairro;
    /**
     * Kept as text, so leading zeros and any formatting pass through unchanged.
     */
    String cep;
    String caixa_postal;
    String telefone;
    String fax;
    /**
     * The three tipo_ fields and the three default fields below are free text. Nothing in this
     * class limits their values.
     */
    String tipo_cobranca;
    String tipo_entrega;
    String tipo_faturamento;
    String default_cobranca;
    /**
     * This name is both the Sugar ORM column and the Gson key. Renaming the field changes both, so
     * the key would no longer match the one the server uses.
     */
    String defgault_entrega;
    String default_faturamento;
    String cidade;
    String uf;
    /**
     * Has no initial value, so it stays null until setAtivo_inativo is called. Clientes differs:
     * it starts at "N".
     */
    String ativo_inativo;

    public long getPk_endereco_cliente() {
        return pk_endereco_cliente;
    }

    public void setPk_endereco_cliente(long pk_endereco_cliente) {
        this.pk_endereco_cliente = pk_endereco_cliente;
    }

    public long getFk_cliente() {
        return fk_cliente;
    }

    public void setFk_cliente(long fk_cliente) {
        this.fk_cliente = fk_cliente;
    }

    public void setCli_codigo(long cli_codigo) {
        this.cli_codigo = cli_codigo;
    }

    public long getFk_cidade() {
        return fk_cidade;
    }

    public void setFk_cidade(long fk_cidade) {
        this.fk_cidade = fk_cidade;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNro_logradouro() {
        return nro_logradouro;
    }

    public void setNro_logradouro(String nro_logradouro) {
        this.nro_logradouro = nro_logradouro;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setCaixa_postal(String caixa_postal) {
        this.caixa_postal = caixa_postal;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setTipo_cobranca(String tipo_cobranca) {
        this.tipo_cobranca = tipo_cobranca;
    }

    public void setTipo_entrega(String tipo_entrega) {
        this.tipo_entrega = tipo_entrega;
    }

    public void setTipo_faturamento(String tipo_faturamento) {
        this.tipo_faturamento = tipo_faturamento;
    }

    public void setDefault_cobranca(String default_cobranca) {
        this.default_cobranca = default_cobranca;
    }

    public void setDefgault_entrega(String defgault_entrega) {
        this.defgault_entrega = defgault_entrega;
    }

    public void setDefault_faturamento(String default_faturamento) {
        this.default_faturamento = default_faturamento;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
