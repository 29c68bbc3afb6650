/*
 * Shows a printable HTML document for the record whose key arrives in the "ped_codigo" intent
 * extra, and lets the user email it. On creation a message to handOk builds the page: when a
 * matching Pedidos row exists locally, the template from getFileString has its ${...} placeholders
 * filled from Sugar ORM queries and item rows are generated; otherwise a background thread fetches
 * ready HTML from the server and handOkWV displays it. Either way the shown HTML ends up in
 * htmlEmail. The send button asks for an address, and handSendMailOk posts it to the server off
 * the main thread, reporting back through a main-thread Handler.
 */
package com.br.cybevel.mentor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.br.cybevel.mentor.model.Cidades;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.CondicaoPagamento;
import com.br.cybevel.mentor.model.ContatosCliente;
import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.model.ItensGradeProduto;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.FloatUtils;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class visPed extends Activity implements android.view.View.OnClickListener{

	/**
	 * Shared by the fetch path in handOk and by sendEmail; each creates and shows a new dialog and
	 * assigns it here, so only the latest one can be dismissed through this field.
	 */
	ProgressDialog dialog;
	Bundle extras;
	/**
	 * Set only on the local path, once a matching Pedidos row has been found.
	 */
	Pedidos ped;
	List<PedidosItens> aaDataItens = new ArrayList<PedidosItens>();
	/**
	 * Holds whichever HTML was last shown: the filled template on the local path, or the raw
	 * server response on the remote path.
	 */
	String htmlEmail = "";
	
	protected void onCreate(Bundle savedInstanceState) {
        
		// Read before anything else because handOk, onClick and handSendMailOk all take their keys
		// from this bundle.
		extras = getIntent().getExtras();
		super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // The Handler is bound to the main looper, so this only queues the message; handleMessage
        // runs after onCreate returns, once the layout and the click listener are in place.
        this.handOk.sendMessage(this.handOk.obtainMessage());
        Button btnEnviar = (Button) findViewById(R.id.btnSendEmail);
        btnEnviar.setOnClickListener(this);
      
    } 
	
	/**
	 * Builds and shows the document on the main thread, choosing between local rendering and a
	 * server fetch depending on whether the record is stored locally.
	 */
	Handler handOk = new Handler() {
		public void handleMessage(Message msg) {	
			
				 final WebView wvVisualiza = (WebView) findViewById(R.id.txtConteudo);
				wvVisualiza.getSettings().setDefaultTextEncodingName("utf-8");
				wvVisualiza.getSettings().setJavaScriptEnabled(true);
				try{
	    	    	wvVisualiza.getSettings().setPluginState(null);
	    	    } catch(Exception e){
	    	        
	    	    }	    	      	    
	    	    wvVisualiza.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    	    wvVisualiza.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);    	    
	    	    wvVisualiza.getSettings().setPluginState(WebSettings.PluginState.ON);	    	      	    
	    	    wvVisualiza.getSettings().setLoadWithOverviewMode(true);
	    	    wvVisualiza.getSettings().setUseWideViewPort(true);	    	    
	    	    wvVisualiza.getSettings().setSupportZoom(true);
	    		wvVisualiza.getSettings().setAppCacheEnabled(true);    	    
	    	    // The false argument clears only the in-memory cache and keeps the disk cache.
	    	    wvVisualiza.clearCache(false);
	    	    wvVisualiza.getSettings().setBuiltInZoomControls(true);
	    	    
	    	    String html = getFileString();
	    	    // The key is parsed as a double and then truncated, so "15.0" and "15.9" both
	    	    // become 15. A missing or non-numeric extra throws here and nothing is shown.
	    	    long pedCodigo = (long) Double.parseDouble(extras.getString("ped_codigo"));
	    	    List<Pedidos> lPedido = Select.from(Pedidos.class).where(Condition.prop("pedcodigo").eq(pedCodigo)).list();
	    	    // A local match renders the page here; no match falls through to the server fetch
	    	    // in the else branch.
	    	    if (lPedido.size() > 0)	       
		    	{				    			    		
		    		// Needs at least one Empresa row, because get(0) on an empty list throws; only
		    		// the first row is used.
		    		Empresa objEmp = Empresa.listAll(Empresa.class).get(0);
		    		String html1 = html.replace("${base64}", escapeHtml(objEmp.getImagem_base64()));
				    html = html1.replace("${empresa}", escapeHtml(objEmp.getRazao()));
				    html = html.replace("${empCNPJ}", escapeHtml(objEmp.getCnpj()));
				    html = html.replace("${empIE}", escapeHtml(objEmp.getIe()));
				    // Unlike the fields around it, the street value is inserted without
				    // escapeHtml.
				    html = html.replace("${empEndereco}", objEmp.getLogradouro());				    
				    // When the city key has no match, the fallback is already entity-encoded text,
				    // so it is inserted as is and not passed through escapeHtml, which would
				    // encode its ampersand a second time.
				    List<Cidades> lData = Select.from(Cidades.class).where(Condition.prop("pkcidade").eq(objEmp.getFk_cidade())).list();
				    if (lData.size() > 0)
				    	html = html.replace("${empCidade}", escapeHtml(lData.get(0).getDescricao()));
				    else
				    	html = html.replace("${empCidade}", "N&#227;o Informado");
				    html = html.replace("${empTelefone}", escapeHtml(objEmp.getTelefone()));
				    html = html.replace("${empCep}", escapeHtml(objEmp.getCep()));
				    // Like Empresa, needs at least one Usuario row; the first row's name fills the
				    // seller cell.
				    Usuario objUser = Usuario.listAll(Usuario.class).get(0);
				    html = html.replace("${usuario}", escapeHtml(objUser.getNome()));
	                ped = lPedido.get(0);
	                List<PedidosItens> pItens = Select.from(PedidosItens.class).where(Condition.prop("pedcodigo").eq(pedCodigo)).list();
	                aaDataItens = pItens;
				    String data = html.replace("${pedCodigo}", String.valueOf(pedCodigo));
				    String obs = data.replace("${obsPedido}", escapeHtml(ped.getPed_observacoes()));
				    
				    DateFormat.getDateFormat(getApplicationContext());
	    	    	// A null date is shown as "--". Both "DATA" cells in the template use
	    	    	// ${dtpedido}, and String.replace fills every occurrence.
	    	    	if (lPedido.get(0).getPed_dtemissao() != null)
	    	    	{	    	    		
		                data = obs.replace("${dtpedido}", escapeHtml(lPedido.get(0).getPed_dtemissao()));
	    	    	}
				    else
				    	data = obs.replace("${dtpedido}", "--");
	    	    	if (lPedido.get(0).getPed_dtdespacho() != null)
	    	    		data = data.replace("${dtdespacho}", escapeHtml(lPedido.get(0).getPed_dtdespacho()));
	    	    	else
	    	    		data = data.replace("${dtdespacho}", "--");
	    	    	html = data;
	    	    	// With no matching client, the client, address, document and phone
	    	    	// placeholders are left in the page as literal ${...} text.
	    	    	List<Clientes> lCliente = Select.from(Clientes.class).where(Condition.prop("pkcliente").eq(ped.getpK_cliente())).list();
				    if (lCliente.size() > 0)
	    	    	{
	    	    		Clientes objCliente = lCliente.get(0);
                        html = data.replace("${cliente}", escapeHtml(objCliente.getRazao()));
                        // Only the first address row is used; with no address, ${endereco},
                        // ${numero}, ${cep}, ${bairro} and ${cidade} stay unfilled.
                        List<EnderecosCliente> lEnd = Select.from(EnderecosCliente.class).where(Condition.prop("fkcliente").eq(ped.getpK_cliente())).list();
                        if(lEnd.size() > 0)
                        {
                            html = html.replace("${endereco}", escapeHtml(String.valueOf(lEnd.get(0).getLogradouro())));
                            html = html.replace("${numero}", escapeHtml(String.valueOf(lEnd.get(0).getNro_logradouro())));
                            html = html.replace("${cep}", escapeHtml(String.valueOf(lEnd.get(0).getCep())));
                            html = html.replace("${bairro}", escapeHtml(String.valueOf(lEnd.get(0).getBairro())));
                            // Prefers the city description from Cidades and falls back to the city
                            // text stored on the address itself.
                            List<Cidades> city = Select.from(Cidades.class).where(Condition.prop("pkcidade").eq(lEnd.get(0).getFk_cidade())).list();
                            if (city.size() > 0)
                                html = html.replace("${cidade}", escapeHtml(city.get(0).getDescricao()));
                            else
                                html = html.replace("${cidade}",escapeHtml(lEnd.get(0).getCidade()));
                        }
                        // String concatenation renders a null value as "null", so a client with a
                        // CNPJ of "123" and no CPF shows "123/null".
                        html = html.replace("${cnpjcpf}", escapeHtml(String.valueOf(objCliente.getCnpj() + "/" + objCliente.getCpf())));
		                html = html.replace("${inscrg}", escapeHtml(String.valueOf(objCliente.getIe() + "/" + objCliente.getRg())));
				        html = html.replace("${telefone}", escapeHtml(String.valueOf(objCliente.getTelefone())));
	    	    	}				        
	                Usuario usuario = Usuario.listAll(Usuario.class).get(0);
    		        // Price tables are looked up by the first user's key and grouped by
    		        // "agrupador"; only the first group's description is shown, and ${tabela}
    		        // stays unfilled when there is none.
    		        List<Tabela> lTabela = Select.from(Tabela.class).where(Condition.prop("fkusuario").eq(usuario.getPk_usuario())).groupBy("agrupador").list();
    		        if (lTabela.size() > 0)
    		        	html = html.replace("${tabela}", escapeHtml(lTabela.get(0).getDescricao()));
    		        List<CondicaoPagamento> cPagamento = Select.from(CondicaoPagamento.class).where(Condition.prop("pkcondicaopagamento").eq(ped.getPk_condicao_pagamento())).list();
                    if(cPagamento.size() > 0)
                        html = html.replace("${condpagamento}", escapeHtml(cPagamento.get(0).getDescricao()));
				    // Running totals for the footer: itens adds quantities and totalApagar adds
				    // discounted line values, counting only items that have a price.
				    double totalApagar = 0;
				    long itens = 0;
				    String listaProdutos = "";
				    for(PedidosItens pvm : aaDataItens)
				    {				    	
				    	// Items whose product key has no Produtos row add no row and nothing to
				    	// the totals.
				    	List<Produtos> ObjProduto = Select.from(Produtos.class).where(Condition.prop("pkproduto").eq(pvm.getPk_produto())).list();
				    	if (ObjProduto.size() > 0)
			            {
				    		Produtos prod = ObjProduto.get(0);
				    		listaProdutos += "<div class='linha'>";
				    		
				    		listaProdutos += "<div class='coluna left top bottom' style='width:70%'>"+escapeHtml(prod.getDescricao())+"</div>";
				    		listaProdutos += "<div class='coluna top bottom' style='width:10%; text-align:center'>"+pvm.getPedi_quantidade()+"</div>";
				    		// A null sale price shows "--" in both the price and total cells and
				    		// leaves the totals unchanged.
				    		if (pvm.getPedi_precovenda() != null)
				    		{
				    			listaProdutos += "<div class='coluna top bottom' style='width:10%; text-align:center'>"+FloatUtils.formataMoeda(pvm.getPedi_precovenda())+"</div>";
				    			// Example: price 10.00, quantity 3 and 10% discount give
				    			// valorProduto 30, valorDesconto 3 and a line total of 27, so
				    			// totalApagar grows by 27 and itens by 3.
				    			double valorProduto = (pvm.getPedi_precovenda() * pvm.getPedi_quantidade()); 
				    			double valorDesconto = ((valorProduto * pvm.getPedi_porcdesconto()) / 100);
				    			itens += pvm.getPedi_quantidade();
				    			totalApagar += valorProduto - valorDesconto;
				    			listaProdutos += "<div class='coluna top right bottom' style='width:9.2%; text-align:center'>"+FloatUtils.formataMoeda(valorProduto - valorDesconto)+"</div>";
								
				    			
				    		} else {
				    			listaProdutos += "<div class='coluna top bottom' style='width:10%; text-align:center'>--</div>";
				    			listaProdutos += "<div class='coluna top right bottom' style='width:9.2%; text-align:center'>--</div>";

				    		}
				    		listaProdutos += "</div>";
				    		
				    		// A non-zero grade key adds a second row that lists grade option
				    		// labels above their ordered quantities.
				    		if ( prod.getFk_grade() != 0)
				    		{
				    			//grade
				    			listaProdutos += "<div class='linha' style='height:50px'>";
				    			listaProdutos += "<div class='coluna' style='width:10%'>";
				    			listaProdutos += "<div class='coluna bold' style='width:100%; text-align:center'>GRADE->:</div>";
				    			listaProdutos += "</div>";
				    			
				    			String grade = "";
				    			grade  += "<div class='linha'>";
				    			String pg = "";
				    			pg += "<div class='linha'>";
				    			// Options come from the product's grade; quantities come from the
				    			// grade rows stored for this exact item, matched on both its
				    			// parent and item codes.
				    			List<ItensGradeProduto> ig = Select.from(ItensGradeProduto.class).where(Condition.prop("fkgrade").eq(prod.getFk_grade())).list();
								List<PedidosItensGrade> ObjGrade = Select.from(PedidosItensGrade.class).where(Condition.prop("pedcodigo").eq(pvm.getPed_codigo())).and(Condition.prop("pedicodigo").eq(pvm.getPedi_codigo())).list();
				    			// Each option whose ordem equals a stored row's num_codigo adds a
				    			// label cell and a quantity cell together, so the two rows stay
				    			// aligned. An option with no match adds nothing, and two matching
				    			// stored rows add two column pairs.
				    			for (ItensGradeProduto c : ig) {
				    				for (PedidosItensGrade pgd : ObjGrade) {
										if (c.getOrdem() == pgd.getNum_codigo())
										{
											grade  += "<div class='coluna left ' style='width:50px'>"+escapeHtml(c.getDescricao())+"</div>";
											pg += "<div class='coluna left ' style='width:50px'>"+pgd.getPedig_quantidade()+"</div>";
										}
									}
								}
				    			grade += "</div>";
								pg += "</div>";
								// Sits beside the 10% "GRADE->:" label, giving 89% width, and
								// stacks the label row above the quantity row.
								listaProdutos += "<div class='coluna' style='width:89%'>";
								listaProdutos += "<div class='linha'>"+grade+"</div>";
								listaProdutos += "<div class='linha'>"+pg+"</div>";
								listaProdutos += "</div>";
								listaProdutos += "</div>";
				    		}

			    		}
				    }
				    // ${totalValor} appears twice in the template, in the products total and the
				    // grand total, and replace fills both with the same value.
				    html = html.replace("${totalItens}", String.valueOf(itens));
				    html = html.replace("${totalValor}", String.valueOf(FloatUtils.formataMoeda(totalApagar)));
				    html = html.replace("${prod}", listaProdutos);
				    
				    // Kept so the rendered page can be read back through getHtmlEmail.
				    setHtmlEmail(html);
				    // With a null base URL, the page relies only on its inline style and the
				    // base64 data URI image.
				    wvVisualiza.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	    	} else {				    		 
	    		//Pega dados do pedidos do servidor
		    	dialog = new ProgressDialog(visPed.this);
				dialog.setMessage("Aguarde...");
				dialog.setCancelable(false);
				dialog.setIndeterminate(true);	
				dialog.show();
	    		new Thread(new Runnable() {				
	    			
					@Override 
					public void run() { 
						try {
							
							// The key is parsed again inside the thread, so "15.9" is sent as 15,
							// the same as the local lookup.
							String op = "pedido/impressaoPedido.json?ped_codigo=" +
	    					(long) Double.parseDouble(extras.getString("ped_codigo"));	
	    					URLDatagram data = new URLDatagram();
	    					htmlEmail = data.postConection(op, "application/json");	
	    					// sendMessage makes the receiving handler the message's target, so
	    					// handOkWV handles it even though the message came from
	    					// handOk.obtainMessage().
	    					handOkWV.sendMessage(handOk.obtainMessage());
	    					
						} catch (Exception e) { 
							// The Toast is posted to handOkWV so that it is shown on the main
							// thread and not on this worker thread.
							handOkWV.post(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Erro ao carregar o pedido!", Toast.LENGTH_LONG).show();
								}
							});
						}
						// Reached after both success and failure, so the dialog always goes away.
						dialog.dismiss();
					}				
				}).start();
	    		
	    		
	    	}
			
		}
	};
	
	/**
	 * Only the send button is handled; any other id falls out of the switch with no effect.
	 */
	public void onClick(View v) {
		Button btn = (Button) v;
		System.out.println("teste");
		switch(btn.getId()) {
			case R.id.btnSendEmail : {
				// Sending is allowed only when the "internet" extra is exactly "S"; other values
				// show a message instead. A missing extra makes equals throw.
				if (extras.getString("internet").equals("S"))
				{
					final EditText input = new EditText(this);
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					//interpretador para o alertdialog
					AlertDialog.Builder dialog = new AlertDialog.Builder(visPed.this, R.style.AlertDialogTheme);
					long pK_cliente = 0;
					// Pre-fills the address from the first contact of the client given in the
					// "pK_cliente" extra; with no key or no contacts, the field starts empty.
					if (extras.getString("pK_cliente") != null)
					{
						pK_cliente = (long) Double.parseDouble(extras.getString("pK_cliente"));
						List<ContatosCliente> lContatos = Select.from(ContatosCliente.class).where(Condition.prop("fkcliente").eq(pK_cliente)).list();
						if (lContatos.size() > 0)
						{
							// The address stored by getEmail_nfe_mais_xml takes precedence, and
							// getEmail_nfe is used only when that one is null.
							if (lContatos.get(0).getEmail_nfe_mais_xml() != null )
								input.setText(lContatos.get(0).getEmail_nfe_mais_xml());
							else if (lContatos.get(0).getEmail_nfe() != null)
								input.setText(lContatos.get(0).getEmail_nfe());
							
						}
					}
						
					
					dialog.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.app_name)
						.setMessage("Digite o email pra enviar o pedido")
						.setView(input)
						.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Runs only on "Enviar"; "Cancelar" has a null listener and just
								// closes the dialog.
								sendEmail(input);
								
						
							}
						})
						.setNegativeButton("Cancelar", null)						
						.show();
					
				} else {
					Toast.makeText(this, "Somente pedidos atualizados!", Toast.LENGTH_LONG).show();
				}
				
			} break;
			 
		}

		
		
		
	}
	
	/**
	 * Shows a blocking progress dialog, stores the typed address in extras, then queues a message
	 * for handSendMailOk, which dismisses that dialog when the request finishes.
	 */
	public void sendEmail(EditText input) {
		
		dialog = new ProgressDialog(this);
        dialog.setMessage("Aguarde...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
		// An empty address is stored and sent as is; nothing checks it here.
		extras.putString("email",input.getText().toString());
		this.handSendMailOk.sendMessage(this.handOk.obtainMessage());
		
	}
	
	/**
	 * Posts the send request on a new thread and reports the outcome on the main thread through
	 * the inner handler.
	 */
	Handler handSendMailOk = new Handler() {
		// Created when this field is initialized on the main thread, so runnables posted to it
		// from the worker thread run on the main thread.
		private Handler handler = new Handler();
	    public void handleMessage(Message msg) 
	    { 
	    	long ped_codigo = (long) Double.parseDouble(extras.getString("ped_codigo")) ;
	    	Thread t; 
		    t = new Thread(new Runnable() 
		    {
		        public void run() 
		        {	
		            try 
		            {
		            	URLDatagram data = new URLDatagram();
		                String result = data.postConection("pedido/sendEmail.json?ped_codigo="+ ped_codigo + "&email=" + URLEncoder.encode(extras.getString("email"), "UTF-8") , "application/json");

					    // A null or empty response gives a null map, which the check below treats
					    // as failure; malformed JSON throws and reaches the catch block.
					    final Map m = new Gson().fromJson(result, Map.class);
					     
					      handler.post(new Runnable() 
					        {
					            public void run() 
					            {
					            	// Success needs a "success" entry whose string form is "true",
					            	// which holds for both a JSON boolean true and the string
					            	// "true". Every other response shows the error message.
					            	if (m != null && String.valueOf(m.get("success")).equals("true"))
									{
										dialog.dismiss();
										final Toast t=Toast.makeText(getApplicationContext(),"Email enviado com sucesso!", Toast.LENGTH_LONG);
										t.show();
									} else {
										dialog.dismiss();
										final Toast t=Toast.makeText(getApplicationContext(),"Erro ao enviar Email!",Toast.LENGTH_LONG);
										t.show();
									}
									
					            }
					        });
		          }
		          catch(Exception e)
		          {
		        	  // Network, encoding and parse errors are logged, and the dialog is dismissed
		        	  // with the same error message as a failed response.
		        	  Log.v("Erro", "Erro=" + e );
		        	  handler.post(new Runnable() 
		        	  {
		        		  public void run() 
		        		  {
		        			  dialog.dismiss();
		        			  final Toast t=Toast.makeText(getApplicationContext(),"Erro ao enviar Email!",Toast.LENGTH_LONG);
		        			  t.show();
		        		  }
		        	  });
		          }
		      }
		  })
		;
		t.start(); 
	  }	
	};
	
	/**
	 * Applies the same WebView settings as handOk and shows the HTML that the fetch thread stored
	 * in htmlEmail.
	 */
	Handler handOkWV = new Handler() {
		public void handleMessage(Message msg) {	
			WebView wvVisualiza = (WebView) findViewById(R.id.txtConteudo);
			wvVisualiza.getSettings().setDefaultTextEncodingName("utf-8");
			wvVisualiza.getSettings().setJavaScriptEnabled(true);
			try{
    	    	wvVisualiza.getSettings().setPluginState(null);
    	    } catch(Exception e){
    	        
    	    }	    	      	    
    	    wvVisualiza.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	    wvVisualiza.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);    	    
    	    wvVisualiza.getSettings().setPluginState(WebSettings.PluginState.ON);	    	      	    
    	    wvVisualiza.getSettings().setLoadWithOverviewMode(true);
    	    wvVisualiza.getSettings().setUseWideViewPort(true);	    	    
    	    wvVisualiza.getSettings().setSupportZoom(true);
    		wvVisualiza.getSettings().setAppCacheEnabled(true);    	    
    	    wvVisualiza.clearCache(false);
    	    wvVisualiza.getSettings().setBuiltInZoomControls(true);
    	    
    	    
    	    
			wvVisualiza.loadDataWithBaseURL(null,htmlEmail, "text/html", "utf-8", null);
			
			
		}
	};
	
	/**
	 * Returns the fixed template: an inline stylesheet plus a fixed layout with ${...}
	 * placeholders that handOk replaces. ${prod} is where the generated item rows go.
	 */
	public String getFileString() {
		String strStyle = "";
		strStyle += "<style>";
		strStyle += "*{";
		strStyle += "padding:0px;";
		strStyle += "margin:0px; ";
		strStyle += "}";
		strStyle += "body {";
		strStyle += "font-family: Arial, sans-serif;";
		strStyle += "font-size:13px;";
		strStyle += "background:#FFFFFF;";
		strStyle += "}";
		// Every div, rows and cells alike, is 25px tall unless an inline style overrides it, as
		// the grade row does with 50px.
		strStyle += "div{";
		strStyle += "height:25px;";
		strStyle += "margin: 0px;";
		strStyle += "}";
		// Rows clear the floats before them and cells float left, so cells in one row sit side by
		// side and each row starts on a new line.
		strStyle += ".linha{";
		strStyle += "padding:0;";
		strStyle += "clear:both;";
		strStyle += "}";
		strStyle += ".coluna{    ";
		strStyle += "float:left;";
		strStyle += "}";
		strStyle += ".bold{    ";
		strStyle += "font-weight: bold;";
		strStyle += "}";
		strStyle += ".colunal{    ";
		strStyle += "float:left;";
		strStyle += "width:100px;";
		strStyle += "text-align:right;";
		strStyle += "}";
		strStyle += ".colunad{    ";
		strStyle += "padding-left:10px;"; 
		strStyle += "float:left;";
		strStyle += "text-align:right;";
		strStyle += "}";
		// Each border class draws a 2px black line on one side; cells combine them to draw the box
		// around each section.
		strStyle += ".top{";
		strStyle += "border-top: 2px solid #000000";
		strStyle += "}";
		strStyle += ".left{";
		strStyle += "border-left: 2px solid #000000";
		strStyle += "}";
		strStyle += ".right{";
		strStyle += "border-right: 2px solid #000000";
		strStyle += "}";
		strStyle += ".bottom{";
		strStyle += "border-bottom: 2px solid #000000";
		strStyle += "}";
		strStyle += "</style>";
		String html = "";
		html += "<!DOCTYPE html PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3.org/TR/html4/loose.dtd'>";
		html += "<html>";
		html += "<head><meta http-equiv='Content-Type' content='text/html; charset=ISO-8859-1'>";
		html += strStyle;


		html += "</head>";
		html += "<body bgcolor='#ffffff' style='padding:2%'>";

		
		// The cell widths here add up to 99% (25+25+25+24), and later rows likewise stay just
		// under 100%, such as 10+40+10+39.2.
		html += "<div class='linha'>";
		// ${base64} must be PNG data encoded as base64; escapeHtml leaves base64 characters
		// unchanged.
		html += "<div class='coluna left top' style='width:25%'><img src='data:image/png;base64,${base64}' width='200' height='140'></div>";
		html += "<div class='coluna bold top ' style='width:25%'>${empresa}</div>";
		html += "<div class='coluna top' style='width:25%'></div>";
		html += "<div class='coluna bold left top right' style='width:24%; text-align:center'>ORÇAMENTO</div>";		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:25%'></div>";
		html += "<div class='coluna bold' style='width:25%'>CNPJ:${empCNPJ}</div>";
		html += "<div class='coluna bold' style='width:25%'>I.E.:${empIE}</div>";
		html += "<div class='coluna left right' style='width:24%'></div>";
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:25%'></div>";
		html += "<div class='coluna bold' style='width:25%'>${empEndereco}</div>";
		html += "<div class='coluna' style='width:25%'></div>";
		html += "<div class='coluna bold left right' style='width:24%; text-align:center'>N* ${pedCodigo}</div>";		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:25%'></div>";
		html += "<div class='coluna bold' style='width:25%'>${empCidade}</div>";
		html += "<div class='coluna' style='width:25%'></div>";		
		html += "<div class='coluna bold left right' style='width:24%'>DATA ${dtpedido}</div>";		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:25%'></div>";
		html += "<div class='coluna bold' style='width:25%'>${empTelefone}</div>";		
		html += "<div class='coluna' style='width:25%; text-align:right'>Página: 1</div>";
		html += "<div class='coluna bold left right' style='width:24%'>DATA CAD. ${dtpedido}</div>";
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:25%'></div>";
		html += "<div class='coluna bold' style='width:25%'>${empCep}</div>";
		html += "<div class='coluna' style='width:25%'> </div>";
		html += "<div class='coluna bold left right' style='width:24%; text-align:center'>${dtdespacho}</div>";
		html += "</div>";
		//Pedido
		html += "<div class='linha'>";
		html += "<div class='coluna left top' style='width:10%; text-align:right'>Cliente:</div>";
		html += "<div class='coluna top' style='width:40%; background-color:#F5F5F5;'>${cliente}</div>";
		html += "<div class='coluna top' style='width:10%; text-align:right'>Cond.Pag:</div>";	
		html += "<div class='coluna top right' style='width:39.2%; background-color:#F5F5F5'>${condpagamento}</div>";
		html += "</div>";//final linha
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:10%; text-align:right'>Endereço:</div>";
		html += "<div class='coluna' style='width:40%; background-color:#F5F5F5'>${endereco}</div>";
		html += "<div class='coluna' style='width:10%; text-align:right'>N*:</div>";
		html += "<div class='coluna' style='width:13%; background-color:#F5F5F5'>${numero}</div>";
		html += "<div class='coluna' style='width:13%; text-align:right'>Cep:</div>";
		html += "<div class='coluna right' style='width:13.2%; background-color:#F5F5F5'>${cep}</div>";
		html += "</div>";//final linha
		
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:10%; text-align:right'>Bairro:</div>";	
		html += "<div class='coluna' style='width:40%; background-color:#F5F5F5'>${bairro}</div>";
		html += "<div class='coluna' style='width:10%; text-align:right'>Cidade:</div>";
		html += "<div class='coluna right' style='width:39.2%; background-color:#F5F5F5'>${cidade}</div>";
		html += "</div> ";//final linha

		html += "<div class='linha'>"; 
		html += "<div class='coluna left' style='width:10%; text-align:right'>Cnpj/Cpf:</div>";
		html += "<div class='coluna' style='width:15%; background-color:#F5F5F5'>${cnpjcpf}</div>";
		html += "<div class='coluna' style='width:10%; text-align:right'>Insc.Est/RG:</div>";
		html += "<div class='coluna' style='width:15%; background-color:#F5F5F5'>${inscrg}</div>";
		html += "<div class='coluna bold' style='width:8%; text-align:right'>&nbsp;</div>";
		html += "<div class='coluna bold' style='width:17%;'>&nbsp;</div>";
		html += "<div class='coluna' style='width:8%; text-align:right'>&nbsp;</div>";
		html += "<div class='coluna right' style='width:16.2%; '>&nbsp;</div>";
		html += "</div>";//final linha
		html += "<div class='linha'>";
		html += "<div class='coluna left' style='width:10%; text-align:right'>Fone:</div>";
		html += "<div class='coluna' style='width:15%'>${telefone}</div>";
		html += "<div class='coluna' style='width:10%; text-align:right'>Fax:</div>";
		html += "<div class='coluna' style='width:15%'>--</div>";
		html += "<div class='coluna' style='width:10%; text-align:right'>Vendedor:&nbsp;</div>";
		html += "<div class='coluna right' style='width:39.2%; background-color:#F5F5F5'>${usuario}</div>";
		html += "</div>";//final linha
		//Cabeçalho Pedido
		
		html += "<div class='linha'>";
		// Header columns for the item rows that replace ${prod} directly below.
		html += "<div class='coluna left top ' style='width:70%'>Produto:</div>";
		html += "<div class='coluna left top ' style='width:10%; text-align:center'>Qtde.</div>";
		html += "<div class='coluna left top ' style='width:10%; text-align:center'>Preço</div>";
		html += "<div class='coluna left top right' style='width:8.6%; text-align:center'>Total</div>";
		html += "</div>";

		
		html += "${prod}";
		
		
		
		html += "<div class='linha'>";
		// ${totalItens} is the sum of quantities of priced items only, not the number of rows.
		html += "<div class='coluna bold left top ' style='width:80%; text-align:right'>${totalItens}</div>";
		html += "<div class='coluna bold top ' style='width:10%; text-align:right'>Produtos</div>";
		html += "<div class='coluna bold top right' style='width:9.2%; text-align:right'>${totalValor}</div>";
		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left ' style='width:80%'></div>";
		html += "<div class='coluna bold ' style='width:10%; text-align:right'>Frete</div>";
		html += "<div class='coluna right' style='width:9.2%'></div>";
		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left ' style='width:80%'></div>";
		html += "<div class='coluna bold ' style='width:10%; text-align:right'>Total Geral</div>";
		// Same placeholder as the products total above, so the grand total equals it; the "Frete"
		// row has no value.
		html += "<div class='coluna bold right' style='width:9.2%; text-align:right'>${totalValor}</div>";
		
		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna bold left ' style='width:5%'>Obs.:</div>";
		html += "<div class='coluna right' style='width:94.2%'>${obsPedido}</div>";
		
		html += "</div>"; 
		html += "<div class='linha'>";
		html += "<div class='coluna left ' style='width:70%'></div>";		
		html += "<div class='coluna right' style='width:29.2%'><hr style='100%'></div>";

		html += "</div>";
		html += "<div class='linha'>";
		html += "<div class='coluna left bottom' style='width:70%'></div>";		
		html += "<div class='coluna bold right bottom' style='width:29.2%; text-align:center'>Assinatura e Carimbo</div>";

		html += "</div>";

		html += "</body>";
		html += "</html>";
		return html;
	}

	/**
	 * Maps null to an empty string and otherwise HTML-encodes the text, so "<b>" becomes
	 * "&lt;b&gt;" and "A&B" becomes "A&amp;B".
	 */
	private static String escapeHtml(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}

	public String getHtmlEmail() {
		return htmlEmail;
	}

	/**
	 * Only the local path calls this; the fetch thread writes the field directly.
	 */
	public void setHtmlEmail(String htmlEmail) {
		this.htmlEmail = htmlEmail;
	}
	
	
	
}
