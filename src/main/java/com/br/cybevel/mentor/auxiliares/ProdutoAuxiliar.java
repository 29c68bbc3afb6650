/*
 * Lets the user pick one product from those that have an item in the price table named by the
 * "tab_codigo" extra, then returns it to the caller. onCreate collects the matching product keys
 * with a raw SQL join, loads those products into aaData, and posts a message to handOk, which
 * binds the list and its click handler. The search box either fills aaDataSearch through
 * filtraItem or clears the busca flag, then posts to handOk again. A tap looks up the product's
 * unit and its price in that table, puts them in the result with result code 10, and finishes the
 * activity.
 */
package com.br.cybevel.mentor.auxiliares;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.ProdutosAdapter;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.orm.SugarDb;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ProdutoAuxiliar extends AppCompatActivity implements
        View.OnClickListener {
    private Toolbar                 toolbar;

    /**
     * Full product list loaded once in onCreate; filtraItem reads from it but never changes it.
     */
    List<Produtos> aaData;

    /**
     * Replaced by a new list on each filtraItem call and read only while busca is true.
     */
    List<Produtos> aaDataSearch = new ArrayList<Produtos>();

    private ListView                lv_listagem;
    private ProdutosAdapter adapter;

    long                            tab_codigo;

    /**
     * True while the search box holds text. The adapter and the click handler both use it to pick
     * the same list, so a tapped index points to the row that was shown.
     */
    boolean                         busca;

    /**
     * Launch extras, handed to the adapter; the click handler reads "tab_codigo" from them again.
     */
    Bundle                          extras;

    // Rebuilds the product list, using the filtered list while searching
    Handler handOk = new Handler() {
        public void handleMessage(android.os.Message msg) {

            if (busca) {
                adapter = new ProdutosAdapter(getApplicationContext(), aaDataSearch, extras);
            } else {
                adapter = new ProdutosAdapter(getApplicationContext(), aaData, extras);
            }

            // Each message sets a new adapter on the same list view and registers the click
            // listener again.
            lv_listagem = (ListView) findViewById(R.id.lstProdutos);
            lv_listagem.setAdapter(adapter);
            lv_listagem.setItemsCanFocus(false);
            lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressWarnings("unused")
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {

                    Produtos p;
                    if (busca) {
                        p = aaDataSearch.get(index);
                    } else {
                        p = aaData.get(index);
                    }

                    // If several units match, the loop keeps the description of the last one; if
                    // none match, the unit stays "".
                    String unidade = "";
                    for (UnidadesProduto un : Select.from(UnidadesProduto.class).where(Condition.prop("pkunidade").eq(p.getFk_unidade())).list()) {
                        unidade = un.getDescricao();
                    }

                    // Finds the price item for this product in the chosen table; only the first
                    // match is used, and with no match the value sent back is "0".
                    List<ItensTabelaPreco> it = Select.from(ItensTabelaPreco.class).where(Condition.prop("fkproduto").eq(p.getPk_produto())).
                            and(Condition.prop("fktabelapreco").eq(extras.getLong("tab_codigo"))).list();

                    String valor = "0";
                    if (it.size() > 0)
                        valor = String.valueOf(it.get(0).getValor());

                    // Result code 10 carries the product fields as strings on the activity's own
                    // launch intent, which still holds its original extras.
                    setResult(10, getIntent().
                            putExtra("pro_codigo", String.valueOf(p.getPk_produto())).
                            putExtra("pro_nome", p.getDescricao()).
                            putExtra("unidade", unidade).
                            putExtra("valor", valor).
                                    putExtra("fk_grade", String.valueOf(p.getFk_grade()))
                    );

                    finish();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produtos_lista);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        extras = getIntent().getExtras();
        tab_codigo = extras.getLong("tab_codigo");

        busca = false;

        SQLiteDatabase dbProdutos = new SugarDb(this).getReadableDatabase();

        // Selects keys of products with at least one item in this price table. A product with
        // several such items appears more than once, which does not change the IN list built
        // below.
        String str = "select p.PKPRODUTO from PRODUTOS p, ITENS_TABELA_PRECO t where p.PKPRODUTO = t.FKPRODUTO " +
                "and t.FKTABELAPRECO = " + tab_codigo + " order by p.descricao";
        Cursor cc = dbProdutos.rawQuery(str, null);

        String pro = "";
        if (cc.getCount() > 0) {
            while (cc.moveToNext()) {
                pro += cc.getLong(0) + ",";
            }
        }

        // Turns "3,5,8," into "3,5,8,*" and then "3,5,8" by removing ",*". With no rows, "*"
        // becomes "", which leaves the IN list empty.
        pro += "*";
        pro = pro.replace(",*", "").replace("*", "");
        cc.close();
        dbProdutos.close();

        aaData = Produtos.find(Produtos.class, " pkproduto in (" + pro + ")");

        System.out.println("aaData: "+aaData.size());

        // First draw, showing the full list because busca is still false.
        handOk.sendMessage(handOk.obtainMessage());

        EditText fpesquisa = (EditText) findViewById(R.id.txtPesquisa);
        fpesquisa.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence seq, int start, int before,
                                      int count) {
                // Any text left filters the list; an emptied field shows the full list.
                if (seq.length() > 0) {
                    busca = true;
                    filtraItem(seq);
                } else {
                    busca = false;
                    // todos visíveis...
                    handOk.sendMessage(handOk.obtainMessage());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    /**
     * Keeps products whose code and description, joined and lowercased, contain the search text.
     * For example, code 12 with description "Arroz" gives "12arroz", which matches "2ar". Products
     * with a null description are left out.
     */
    public void filtraItem(CharSequence search) {

        aaDataSearch = new ArrayList<Produtos>();

        for (Produtos produto : this.aaData) {

            if (produto.getDescricao() != null
                    && (produto.getCodigo() + produto.getDescricao().toString())
                    .toLowerCase()
                    .indexOf(search.toString().toLowerCase()) != -1) {
                aaDataSearch.add(produto);
            }
        }

        // Redraws the list so that it shows the new aaDataSearch.
        handOk.sendMessage(handOk.obtainMessage());

    }

    @Override
    public void onClick(View v) {
        Button btnSearch = (Button) v;

    }
}
