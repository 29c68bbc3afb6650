/*
 * Login screen that decides between an online check and a local check. On first use, with no
 * stored user, it sends the typed login, the uppercased password and the device's ANDROID_ID to
 * the server on a worker thread. It then stores the returned user and first company with the local
 * model classes and opens Home. Once a user is stored, later logins compare the typed name and an
 * MD5 hex of the uppercased password against that record without the network. Results from the
 * worker thread reach the UI through three Handlers created on the main thread: one for success,
 * one for a rejected login and one for any exception.
 */
package com.br.cybevel.mentor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

public class Main extends Activity implements View.OnClickListener {

    /**
     * Held static so other classes can read it without a Main instance.
     */
    public static String atualiza = "http://server.example:8080/mentor/";

    /**
     * Filled in onCreate and sent as the token parameter at login; it stays empty until this
     * activity has been created.
     */
    public static String androidID = "";

    /**
     * Created only on the online path; the handlers and the failure Runnable hide it, so they must
     * run after onClick has set it.
     */
    ProgressDialog progress;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages sent from the worker thread are handled there and may touch views.
     */
    Handler handOk = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progress.hide();
            Intent myIntent = new Intent( getApplicationContext(), Home.class );
            startActivity(myIntent);
        }
    };

    /**
     * Used when the server answers with a success value other than true.
     */
    Handler handErr = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progress.hide();
            AlertDialog alerta = new  AlertDialog.Builder(Main.this).create();
            alerta.setTitle(R.string.app_name);
            alerta.setMessage("Verifique os sequintes itens:\n\n- Login / senha incorretos\n- Login ja esta sendo ultilizado em outro aparelho");
            alerta.show();
        }
    };

    /**
     * Used for any exception on the worker thread, including network failures, JSON that does not
     * parse and missing keys that make toString throw.
     */
    Handler handCatch = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progress.hide();
            AlertDialog alerta = new  AlertDialog.Builder(Main.this).create();
            alerta.setTitle(R.string.app_name);
            alerta.setMessage("Login ou senha inválidos!!");
            alerta.show();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Read through Settings.System with the Secure key name; the value is sent as the token
        // parameter at login.
        androidID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        List<Usuario> listUser =  Usuario.listAll(Usuario.class);
        // Prefills only the login from the stored user; the password box is always cleared.
        if ( listUser.size() > 0 ) {
            Usuario un = listUser.get(0);
            EditText edtName = findViewById(R.id.nome);
            edtName.setText( un.getLogin() );
        }
        EditText edtPass = findViewById(R.id.senha);
        edtPass.setText("");

        Button btnLogar = findViewById(R.id.btnlogar);
        btnLogar.setOnClickListener(this);

    }

    /**
     * Gson turns JSON numbers into Double, so the text is parsed as a double and truncated: 42.0
     * becomes 42 and 3.9 becomes 3. Null gives 0, and non-numeric text throws
     * NumberFormatException.
     */
    public long doubleNull( Object val )
    {
        long retorno = 0;
        if ( val != null )
            retorno = (long)  Double.parseDouble( val.toString() );
        return retorno;
    }

    /**
     * Null becomes the empty string, so the Empresa setters never receive null for a missing key.
     */
    public String stringNull( Object val )
    {
        String retorno = "";
        if ( val != null )
            retorno = val.toString();
        return retorno;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnlogar) {

            String HashSenha ="";

            String Login = null;

            final EditText nome  =  findViewById(R.id.nome);
            final EditText senha =  findViewById(R.id.senha);

            List<Usuario> listUser =  Usuario.listAll(Usuario.class);
            // No stored user means this is the first login on this device, which needs the server.
            if ( listUser.size() == 0 ) {
                                progress = new ProgressDialog(Main.this);
                                progress.setMessage("Aguarde...");
                                progress.setIndeterminate(false);
                                progress.show();
                                // The request runs off the main thread, where Android forbids
                                // network access; every UI change below goes back through a
                                // handler or runOnUiThread.
                                new Thread( new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URLDatagram url = new URLDatagram();

                                            // Login and password are uppercased before encoding,
                                            // matching the uppercasing in the offline check;
                                            // androidID is appended as is.
                                            String param = "usuario/logar.json?login=" + URLEncoder.encode(nome.getText().toString().toUpperCase(), "UTF-8") +
                                                           "&senha=" + URLEncoder.encode(senha.getText().toString().toUpperCase(), "UTF-8") +
                                                           "&token=" + androidID;
                                            String response = url.postConection(param,"application/json");

                                            // A resposta traz a senha do usuário; não é registrada no log
                                            Log.v("Script","success.urlRequest received");

                                            Gson gson = new Gson();
                                            // Parsing into a raw Map gives nested objects as maps,
                                            // arrays as lists and numbers as Double.
                                            Map<String, Object> set = gson.fromJson(response, Map.class);

                                            // A missing success key throws here and lands in the
                                            // catch, which shows the handCatch message.
                                            if ( set.get("success").toString().equals( "true" ) ) {
                                                Log.v("Script", "success");
                                                // A success with no list object is treated as wrong
                                                // credentials and shown as a toast on the UI thread.
                                                Map<String, Object> dataRet = (Map<String, Object>) set.get("list");
                                                if ( dataRet != null ) {

                                                    Usuario user = new Usuario();

                                                    // Numbers arrive as Double text such as 15.0, hence
                                                    // parseDouble followed by the cast to long.
                                                    long Pk_Usuario = (long) Double.parseDouble(  dataRet.get("pk_usuario").toString() );
                                                    user.setPk_usuario(Pk_Usuario);
                                                    user.setNome(dataRet.get("nome").toString());
                                                    user.setLogin( dataRet.get("login").toString());
                                                    // The password is stored as the server sends it. The
                                                    // offline branch later compares it with an MD5 hex
                                                    // string, so it must arrive in that form for offline
                                                    // logins to match.
                                                    user.setSenha( dataRet.get("senha").toString());
                                                    user.setPermite_incluir_cliente(dataRet.get("permite_incluir_cliente").toString());
                                                    user.setPermite_alterar_cliente(dataRet.get("permite_alterar_cliente").toString());
                                                    user.setPermite_alterar_tabpreco_item(dataRet.get("permite_alterar_tabpreco_item").toString());
                                                    user.setAtivo_inativo(dataRet.get("ativo_inativo").toString());
                                                    user.setUtiliza_classificacao_financeira(dataRet.get("utiliza_classificacao_financeira").toString());
                                                    user.setUtiliza_limite_credito(dataRet.get("utiliza_limite_credito").toString());
                                                    user.setPermite_alterar_preco_item( String.valueOf(set.get("permite_alterar_preco_item")));

                                                    user.setNrodias_despacho((long) Double.parseDouble( dataRet.get("nrodias_despacho").toString()) );
                                                    // Saving the user here means the next tap of the
                                                    // button takes the offline branch, even if the
                                                    // company part below throws.
                                                    user.save();

                                                    List<Object> listEmp = ((List) set.get("listEmp"));
                                                    // Only the first company entry is stored; an absent
                                                    // listEmp makes size throw, and control goes to the
                                                    // catch.
                                                    if  ( listEmp.size() > 0 ) {

                                                        Empresa empresa = new Empresa();

                                                        Map<String, Object> items =  (Map<String, Object>) listEmp.get(0);


                                                        empresa.setPk_emp_grupo(doubleNull(items.get("pk_emp_grupo")));
                                                        empresa.setPk_emp_empresa(doubleNull(items.get("pk_emp_empresa")));
                                                        empresa.setRazao(stringNull(items.get("razao")));
                                                        empresa.setCnpj(stringNull(items.get("cnpj")));
                                                        empresa.setIe(stringNull(items.get("ie")));
                                                        empresa.setAtivo_inativo(stringNull(items.get("ativo_inativo")));
                                                        empresa.setImagem_base64(stringNull(items.get("imagem_base64")));
                                                        empresa.setLogradouro(stringNull(items.get("logradouro")));
                                                        empresa.setBairro(stringNull(items.get("bairro")));
                                                        empresa.setCep(stringNull(items.get("cep")));
                                                        empresa.setCaixa_postal(stringNull(items.get("caixa_postal")));
                                                        empresa.setTelefone(stringNull(items.get("telefone")));
                                                        empresa.setFax (stringNull(items.get("fa")));
                                                        empresa.setFk_cidade(doubleNull(items.get("fk_cidade")));
                                                        // cfg is read from the top level of the response,
                                                        // not from the company entry, and has no null guard,
                                                        // so a missing cfg throws.
                                                        empresa.setCfg(set.get("cfg").toString());
                                                        empresa.setTipofrete   (stringNull(items.get("tipo_frete")));
                                                        empresa.save();
                                                    }
                                                    // Reached only after the user and any company have
                                                    // been saved; Home reads both in its onCreate.
                                                    handOk.sendMessage(handOk.obtainMessage());
                                                } else {
                                                    Log.v("Script", "0");
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            progress.hide();
                                                            Toast.makeText(getApplicationContext(), "Login ou senha incorretos!", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                Log.v("Script", "1");
                                                handErr.sendMessage(handErr.obtainMessage());
                                            }
                                        } catch ( Exception e ) {
                                            Log.v("Script", Log.getStackTraceString(e));
                                            handCatch.sendMessage(handCatch.obtainMessage());
                                        }
                                    }
                                }).start();
            } else {

                String Senha1 = null;
                EditText edtName = findViewById(R.id.nome);
                EditText edtPass = findViewById(R.id.senha);

                Usuario un = listUser.get(0);

                Login = un.getLogin();
                Senha1 = un.getSenha();

                try {
                    String senhaAux = senha.getText().toString().toUpperCase();
                    // getInstance throws only if MD5 is unavailable; in that case HashSenha keeps
                    // its initial value.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update( senhaAux.getBytes(StandardCharsets.UTF_8) );
                    // Signum 1 keeps the digest positive, and toString(16) drops leading zeros. A
                    // digest starting with byte 0x0a yields text starting with "a", so the hex may
                    // be shorter than 32 characters, and the stored value must use the same form.
                    HashSenha = new BigInteger( 1, digest.digest() ).toString( 16 );

                } catch (NoSuchAlgorithmException e) {
                    // quando o algoritmo MD5 não estiver disponível
                    e.printStackTrace();
                }


                // The typed login is uppercased, but the stored login is compared as saved; a null
                // stored login or password throws here.
                if (Login.equals(edtName.getText().toString().toUpperCase())
                        && Senha1.equals(HashSenha))
                {
                                                        // An offline success opens Home directly with no
                                                        // network call, and this activity stays beneath it.
                                                        Intent intent = new Intent( this, Home.class );
                                                        startActivity(intent);
                }else{
                                                        AlertDialog alerta = new  AlertDialog.Builder( this ).create();
                                                        alerta.setTitle(R.string.app_name);
                                                        alerta.setMessage("Login ou senha inválidos!!");
                                                        alerta.show();
                }
            }

        }
    }
}
