/*
 * A grade-level quantity for an order line, stored locally by Sugar ORM through SugarRecord. It
 * repeats the ped_codigo and pedi_codigo longs that PedidosItens also carries, and PedidosItens
 * holds a list of this class in lstPIG.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

public class PedidosItensGrade extends SugarRecord<PedidosItensGrade> {

    /**
     * A separate field from the row id that SugarRecord manages.
     */
    long pedig_codigo;
    long ped_codigo;
    long pedi_codigo;
    long num_codigo;
    /**
     * A long, so each grade quantity is a whole number that defaults to 0.
     */
    long pedig_quantidade;
    String descricao;
    /**
     * A long like GradesProduto.pk_grade; nothing here checks that a matching grade exists.
     */
    long fk_grade;
    String ativo_inativo;

    public String getAtivo_inativo() {
        return ativo_inativo;
    }

    public void setAtivo_inativo(String ativo_inativo) {
        this.ativo_inativo = ativo_inativo;
    }

    public long getPed_codigo() {
        return ped_codigo;
    }

    public void setPed_codigo(long ped_codigo) {
        this.ped_codigo = ped_codigo;
    }

    public long getPedig_codigo() {
        return pedig_codigo;
    }

    public void setPedig_codigo(long pedig_codigo) {
        this.pedig_codigo = pedig_codigo;
    }

    public long getPedi_codigo() {
        return pedi_codigo;
    }

    public void setPedi_codigo(long pedi_codigo) {
        this.pedi_codigo = pedi_codigo;
    }

    public long getNum_codigo() {
        return num_codigo;
    }

    public void setNum_codigo(long num_codigo) {
        this.num_codigo = num_codigo;
    }

    public long getPedig_quantidade() {
        return pedig_quantidade;
    }

    public void setPedig_quantidade(long pedig_quantidade) {
        this.pedig_quantidade = pedig_quantidade;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public long getFk_grade() {
        return fk_grade;
    }

    public void setFk_grade(long fk_grade) {
        this.fk_grade = fk_grade;
    }
}
