/*
 * A payment-condition record that Sugar ORM stores in a local table through SugarRecord, holding a
 * server key, a description and an active flag kept as text.
 */
package com.br.cybevel.mentor.model;

import com.orm.SugarRecord;

public class CondicaoPagamento extends SugarRecord<CondicaoPagamento> {

    /**
     * A separate field from the id that SugarRecord manages for the local row.
     */
    long pk_condicao_pagamento;
    String descricao;
    String ativo_inativo;

    public long getPk_condicao_pagamento() {
        return pk_condicao_pagamento;
    }

    public void setPk_condicao_pagamento(long pk_condicao_pagamento) {
        this.pk_condicao_pagamento = pk_condicao_pagamento;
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
