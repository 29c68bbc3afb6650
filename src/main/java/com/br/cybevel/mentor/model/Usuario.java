/*
 * Holds the representative's account, permission flags and sync settings as one Sugar ORM row.
 * Values come in through the setters and are read back only through the getters that exist;
 * several flags have setters only. No method checks or converts what it stores, so each String
 * flag holds whatever text it was given.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Logged-in sales representative stored by Sugar ORM. Only the first row is used; pk_usuario is
 * the id sent with every server request.
 */
public class Usuario extends SugarRecord<Usuario> {

    /**
     * Server id of the user, separate from the row id that Sugar ORM assigns on save.
     */
    long pk_usuario;
    String nome;
    String login;
    String senha;
    /**
     * The permission flags hold "S" when allowed.
     */
    String permite_incluir_cliente;
    String permite_alterar_cliente;
    /**
     * Only this flag and the next have getters. permite_incluir_cliente and
     * permite_alterar_cliente can be set but cannot be read back through this class.
     */
    String permite_alterar_tabpreco_item;
    String permite_alterar_preco_item;
    String ativo_inativo;
    /**
     * The two utiliza_ flags are write-only here as well.
     */
    String utiliza_classificacao_financeira;
    String utiliza_limite_credito;
    /**
     * Days added to today for the default dispatch date of a new order.
     */
    long nrodias_despacho;
    /**
     * Time of the last sync, as the server's dt_sincronizacao text.
     */
    String ult_atualizacao;

    public long getPk_usuario() {
        return pk_usuario;
    }

    public void setPk_usuario(long pk_usuario) {
        this.pk_usuario = pk_usuario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setPermite_incluir_cliente(String permite_incluir_cliente) {
        this.permite_incluir_cliente = permite_incluir_cliente;
    }

    public void setPermite_alterar_cliente(String permite_alterar_cliente) {
        this.permite_alterar_cliente = permite_alterar_cliente;
    }

    public String getPermite_alterar_tabpreco_item() {
        return permite_alterar_tabpreco_item;
    }

    public void setPermite_alterar_tabpreco_item(String permite_alterar_tabpreco_item) {
        this.permite_alterar_tabpreco_item = permite_alterar_tabpreco_item;
    }

    public String getPermite_alterar_preco_item() {
        return permite_alterar_preco_item;
    }

    public void setPermite_alterar_preco_item(String permite_alterar_preco_item) {
        this.permite_alterar_preco_item = permite_alterar_preco_item;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }

    public void setUtiliza_classificacao_financeira(String utiliza_classificacao_financeira) {
        this.utiliza_classificacao_financeira = utiliza_classificacao_financeira;
    }

    public void setUtiliza_limite_credito(String utiliza_limite_credito) {
        this.utiliza_limite_credito = utiliza_limite_credito;
    }

    /**
     * Example: with 3 here and today being the 10th, a new order's default dispatch date is the
     * 13th. A value of 0 keeps it on today.
     */
    public long getNrodias_despacho() {
        return nrodias_despacho;
    }

    public void setNrodias_despacho(long nrodias_despacho) {
        this.nrodias_despacho = nrodias_despacho;
    }

    /**
     * Write-only: ult_atualizacao has no getter, so the last sync time is saved with the row but
     * not read back through this class.
     */
    public void setUlt_atualizacao(String ult_atualizacao) {
        this.ult_atualizacao = ult_atualizacao;
    }
}
