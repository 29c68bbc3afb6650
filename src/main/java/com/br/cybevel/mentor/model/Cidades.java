/*
 * Holds one city as a Sugar ORM row. It is a plain record: Sugar maps each field to a column, and
 * the class has no behaviour beyond its getters and setters.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * City stored by Sugar ORM, keyed by the server's pk_cidade.
 */
public class Cidades extends SugarRecord<Cidades> {

    /**
     * Server key of the city, separate from the row id that Sugar ORM assigns on save.
     */
    long pk_cidade;
    String descricao;
    String uf;

    public long getPk_cidade() {
        return pk_cidade;
    }

    public void setPk_cidade(long pk_cidade) {
        this.pk_cidade = pk_cidade;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }
}
