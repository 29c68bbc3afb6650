/*
 * Holds one price table as a Sugar ORM row, with its server key, the owning user's id, a grouping
 * number and a name.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Price table stored by Sugar ORM. Tables with the same agrupador are alternatives to each other.
 */
public class Tabela extends SugarRecord<Tabela> {

    long pk_tabelapreco;
    /**
     * Write-only here: the class has no getter for fk_usuario.
     */
    long fk_usuario;
    /**
     * A plain long, so a table saved without setAgrupador reads 0 and falls in the same group as
     * every other such table.
     */
    long agrupador;
    String descricao;

    public long getPk_tabelapreco() {
        return pk_tabelapreco;
    }

    public void setPk_tabelapreco(long pk_tabelapreco) {
        this.pk_tabelapreco = pk_tabelapreco;
    }

    public void setFk_usuario(long fk_usuario) {
        this.fk_usuario = fk_usuario;
    }

    public long getAgrupador() {
        return agrupador;
    }

    public void setAgrupador(long agrupador) {
        this.agrupador = agrupador;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
