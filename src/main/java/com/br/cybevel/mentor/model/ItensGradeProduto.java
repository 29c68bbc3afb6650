package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * One entry (size) of a product grade, stored by Sugar ORM. ordem matches the num_codigo of the
 * order item grade rows.
 */
public class ItensGradeProduto extends SugarRecord<ItensGradeProduto> {

    long fk_grade;
    String descricao;
    long ordem;
    String ativo_inativo;

    public void setFk_grade(long fk_grade) {
        this.fk_grade = fk_grade;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public long getOrdem() {
        return ordem;
    }

    public void setOrdem(long ordem) {
        this.ordem = ordem;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
