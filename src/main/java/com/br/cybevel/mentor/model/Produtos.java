/*
 * Holds one product as a Sugar ORM row. The product links to a subgroup, a unit and, when it has
 * one, a grade, each through a server key held as a plain long. No method checks that the linked
 * rows exist. Several fields can be written here but not read back.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Product stored by Sugar ORM, keyed by the server's pk_produto.
 */
public class Produtos extends SugarRecord<Produtos> {

    long pk_produto;
    /**
     * Has a setter only, unlike fk_unidade and fk_grade, which also have getters.
     */
    long fk_subgrupo_produto;
    long fk_unidade;
    /**
     * 0 when the product has no grade.
     */
    long fk_grade;
    /**
     * Text rather than a number, so codes with leading zeros or letters keep their exact form.
     */
    String codigo;
    String descricao;
    /**
     * Can be set but has no getter here, so only descricao is read back as the product's name.
     */
    String descricao_comercial;
    String ativo_inativo;

    public long getPk_produto() {
        return pk_produto;
    }

    public void setPk_produto(long pk_produto) {
        this.pk_produto = pk_produto;
    }

    public void setFk_subgrupo_produto(long fk_subgrupo_produto) {
        this.fk_subgrupo_produto = fk_subgrupo_produto;
    }

    public long getFk_unidade() {
        return fk_unidade;
    }

    public void setFk_unidade(long fk_unidade) {
        this.fk_unidade = fk_unidade;
    }

    public long getFk_grade() {
        return fk_grade;
    }

    public void setFk_grade(long fk_grade) {
        this.fk_grade = fk_grade;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDescricao_comercial(String descricao_comercial) {
        this.descricao_comercial = descricao_comercial;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
