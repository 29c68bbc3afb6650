/*
 * Holds one product subgroup as a Sugar ORM row. The class has only setters, so a subgroup can be
 * filled and saved through it but its fields are not read back through it.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Product subgroup stored by Sugar ORM, linked to its group by fk_grupo_produto.
 */
public class Subgrupos extends SugarRecord<Subgrupos> {

    long pk_subgrupo_produto;
    /**
     * Holds the group's pk_grupo_produto. It is a plain long, so it reads 0 until it is set.
     */
    long fk_grupo_produto;
    String descricao;
    String ativo_inativo;

    public void setPk_subgrupo_produto(long pk_subgrupo_produto) {
        this.pk_subgrupo_produto = pk_subgrupo_produto;
    }

    public void setFk_grupo_produto(long fk_grupo_produto) {
        this.fk_grupo_produto = fk_grupo_produto;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
