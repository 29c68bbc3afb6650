/*
 * A customer contact record kept in a local Sugar ORM table through SugarRecord. Apart from its
 * three longs, it holds only text fields, and each has a plain getter and setter with no checks or
 * conversion.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

public class ContatosCliente extends SugarRecord<ContatosCliente> {

    /**
     * A separate field from the id that SugarRecord manages; nothing here sets it automatically.
     */
    long pk_contato_cliente;
    /**
     * Set to 0 here, which is also Java's default for a long, so a contact with no customer link
     * reads 0, not null.
     */
    long fk_cliente = 0;
    /**
     * Also starts at 0; this class sets it and fk_cliente on their own, and nothing here keeps
     * them equal.
     */
    long cli_codigo = 0;
    String nome;
    String telefone;
    String ramal;
    String nextel;
    /**
     * The celular and operadora fields come in pairs numbered 1 to 3, and only that shared number
     * links them; each one may be null on its own.
     */
    String celular1;
    String operadora1;
    String celular2;
    String operadora2;
    String celular3;
    String operadora3;
    String email_nfe_mais_xml;
    String email_nfe;
    String msn;
    String observacao;
    /**
     * Kept as free text; the class does not limit which values it may hold.
     */
    String ativo_inativo;
    /**
     * The three timestamps and data_nascimento are Strings, so this class does no date parsing or
     * format checks, and the format is whatever the caller stores.
     */
    String datahora_criacao;
    String datahora_alteracao;
    String datahora_exclusao;
    String data_nascimento;

    public String getData_nascimento() {
        return data_nascimento;
    }

    public void setData_nascimento(String data_nascimento) {
        this.data_nascimento = data_nascimento;
    }

    public long getCli_codigo() {
        return cli_codigo;
    }

    public void setCli_codigo(long cli_codigo) {
        this.cli_codigo = cli_codigo;
    }

    public long getPk_contato_cliente() {
        return pk_contato_cliente;
    }

    public void setPk_contato_cliente(long pk_contato_cliente) {
        this.pk_contato_cliente = pk_contato_cliente;
    }

    public long getFk_cliente() {
        return fk_cliente;
    }

    public void setFk_cliente(long fk_cliente) {
        this.fk_cliente = fk_cliente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getRamal() {
        return ramal;
    }

    public void setRamal(String ramal) {
        this.ramal = ramal;
    }

    public String getNextel() {
        return nextel;
    }

    public void setNextel(String nextel) {
        this.nextel = nextel;
    }

    public String getCelular1() {
        return celular1;
    }

    public void setCelular1(String celular1) {
        this.celular1 = celular1;
    }

    public String getOperadora1() {
        return operadora1;
    }

    public void setOperadora1(String operadora1) {
        this.operadora1 = operadora1;
    }

    public String getCelular2() {
        return celular2;
    }

    public void setCelular2(String celular2) {
        this.celular2 = celular2;
    }

    public String getOperadora2() {
        return operadora2;
    }

    public void setOperadora2(String operadora2) {
        this.operadora2 = operadora2;
    }

    public String getCelular3() {
        return celular3;
    }

    public void setCelular3(String celular3) {
        this.celular3 = celular3;
    }

    public String getOperadora3() {
        return operadora3;
    }

    public void setOperadora3(String operadora3) {
        this.operadora3 = operadora3;
    }

    public String getEmail_nfe_mais_xml() {
        return email_nfe_mais_xml;
    }

    public void setEmail_nfe_mais_xml(String email_nfe_mais_xml) {
        this.email_nfe_mais_xml = email_nfe_mais_xml;
    }

    public String getEmail_nfe() {
        return email_nfe;
    }

    public void setEmail_nfe(String email_nfe) {
        this.email_nfe = email_nfe;
    }

    public String getMsn() {
        return msn;
    }

    public void setMsn(String msn) {
        this.msn = msn;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getAtivo_inativo() {
        return ativo_inativo;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }

    public String getDatahora_criacao() {
        return datahora_criacao;
    }

    public void setDatahora_criacao(String datahora_criacao) {
        this.datahora_criacao = datahora_criacao;
    }

    public String getDatahora_alteracao() {
        return datahora_alteracao;
    }

    public void setDatahora_alteracao(String datahora_alteracao) {
        this.datahora_alteracao = datahora_alteracao;
    }

    public String getDatahora_exclusao() {
        return datahora_exclusao;
    }

    public void setDatahora_exclusao(String datahora_exclusao) {
        this.datahora_exclusao = datahora_exclusao;
    }
}
