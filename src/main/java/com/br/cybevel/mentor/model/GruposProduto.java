/*
 * Holds one product group as a Sugar ORM row. The class has setters but no getters, so code can
 * fill and save a group through it but cannot read its fields back through it.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Product group stored by Sugar ORM.
 */
public class GruposProduto extends SugarRecord<GruposProduto> {

    /**
     * Server key of the group; Subgrupos links to its group through fk_grupo_produto.
     */
    long pk_grupo_produto;
    String codigo;
    String descricao;
    String sigla;
    String ativo_inativo;

    public void setPk_grupo_produto(long pk_grupo_produto) {
        this.pk_grupo_produto = pk_grupo_produto;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
