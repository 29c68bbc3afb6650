package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Company the user works for, stored by Sugar ORM at login. The first row gives the logo,
 * the header of the printed order, the default freight type and cfg, the path segment put in
 * front of every server URL.
 */
public class Empresa extends SugarRecord<Empresa> {

    long pk_emp_grupo;
    long pk_emp_empresa;
    String razao;
    String cnpj;
    String ie;
    String ativo_inativo;
    /**
     * Logo image encoded in Base64.
     */
    String imagem_base64;
    String logradouro;
    String bairro;
    String cep;
    String caixa_postal;
    String telefone;
    String fax;
    long fk_cidade;
    String cfg;
    /**
     * Default freight code: C, R, F, T or S.
     */
    String tipofrete;

    public void setPk_emp_grupo(long pk_emp_grupo) {
        this.pk_emp_grupo = pk_emp_grupo;
    }

    public void setPk_emp_empresa(long pk_emp_empresa) {
        this.pk_emp_empresa = pk_emp_empresa;
    }

    public String getRazao() {
        return razao;
    }

    public void setRazao(String razao) {
        this.razao = razao;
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

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }

    public String getImagem_base64() {
        return imagem_base64;
    }

    public void setImagem_base64(String imagem_base64) {
        this.imagem_base64 = imagem_base64;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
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

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public long getFk_cidade() {
        return fk_cidade;
    }

    public void setFk_cidade(long fk_cidade) {
        this.fk_cidade = fk_cidade;
    }

    public String getCfg() {
        return cfg;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }

    public String getTipofrete() {
        return tipofrete;
    }

    public void setTipofrete(String tipofrete) {
        this.tipofrete = tipofrete;
    }
}
