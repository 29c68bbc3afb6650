/*
 * A product grade record stored locally by Sugar ORM through SugarRecord, holding a server key, a
 * description and an active flag kept as text.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

public class GradesProduto extends SugarRecord<GradesProduto> {

    /**
     * A separate field from SugarRecord's own row id.
     */
    long pk_grade;
    String descricao;
    String ativo_inativo;

    public long getPk_grade() {
        return pk_grade;
    }

    public void setPk_grade(long pk_grade) {
        this.pk_grade = pk_grade;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getAtivo_inativo() {
        return ativo_inativo;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }
}
