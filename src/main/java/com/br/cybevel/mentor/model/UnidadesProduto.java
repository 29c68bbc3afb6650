/*
 * Holds one unit of measure as a Sugar ORM row. Only the description can be read back; the other
 * fields can only be set.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Unit of measure of a product, stored by Sugar ORM.
 */
public class UnidadesProduto extends SugarRecord<UnidadesProduto> {

    /**
     * Server key of the unit, separate from the row id that Sugar ORM assigns on save.
     */
    long pk_unidade;
    /**
     * Write-only here: there is no getter for sigla.
     */
    String sigla;
    String descricao;
    String ativo_inativo;

    public void setPk_unidade(long pk_unidade) {
        this.pk_unidade = pk_unidade;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
