/*
 * Holds one order type as a Sugar ORM row, with its server key, its name and an active flag.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

/**
 * Order type stored by Sugar ORM.
 */
public class TipoPedido extends SugarRecord<TipoPedido> {

    /**
     * Server key of the type. Clientes.fk_tipopedido reads 0 when a client has no default type.
     */
    long pk_tipopedido;
    String descricao;
    /**
     * Has a setter but no getter.
     */
    String ativo_inativo;

    public long getPk_tipopedido() {
        return pk_tipopedido;
    }

    public void setPk_tipopedido(long pk_tipopedido) {
        this.pk_tipopedido = pk_tipopedido;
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
