/*
 * Sends HTTP GET and POST requests and returns each response body as one string. It also has
 * reflection and Gson helpers that turn model objects into request payloads. postConection and
 * getConection prefix urlExt with Main.atualiza, and postConection also inserts the first stored
 * Empresa's cfg as a path segment when an Empresa exists; the Extern variants use urlExt as the
 * full address. Each request sets up the connection, writes the body for POST, logs the status and
 * reads the reply line by line. getJson and postJson wrap the prefixed calls and turn any failure
 * into a logged null.
 */
package com.br.cybevel.mentor.utils;

import android.util.Log;

import com.br.cybevel.mentor.Main;
import com.br.cybevel.mentor.model.Empresa;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLDatagram {
	private String url;
	
	public String emp, login, senha, dt_atualizado, rep, versao_db;
	
	/**
	 * dados is written verbatim, so it must already be in form-urlencoded shape, such as the
	 * output of toCsvData.
	 */
	public String postConection(String urlExt, String dados) throws IOException, Exception{
		return postConection(urlExt, dados, "application/x-www-form-urlencoded");
	}
	
	public String postConection(String urlExt, String dados, String type) throws IOException , Exception{
        Log.v("Script", "postConection");
        StringBuffer response = new StringBuffer();
        String enderecoFinal;
        URL obj;

        // listAll runs twice, once to test for a stored Empresa and once to take the first. With
        // one, the address is Main.atualiza + cfg + "/" + urlExt; otherwise it is Main.atualiza +
        // urlExt.
        if (Empresa.listAll(Empresa.class).size() > 0)
        {
            System.out.println("empresa > 0");
            Empresa empresa = Empresa.listAll(Empresa.class).get(0);
            obj = new URL(Main.atualiza + empresa.getCfg() +"/"+ urlExt);
            enderecoFinal = Main.atualiza + empresa.getCfg() + "/" + urlExt;
        }
        else
        {
            System.out.println("empresa == 0");
            obj = new URL(Main.atualiza + urlExt);
            enderecoFinal = Main.atualiza + urlExt;
        }

        System.out.println(enderecoFinal);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // Redirects are not followed, so a 3xx reply reaches the reading step unchanged. The
        // 90-second timeout covers only connecting; no read timeout is set.
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", type);
        if (type.indexOf("json") != -1)
            con.setRequestProperty("Accept", type);
        con.setRequestProperty("charset", "utf-8");
        con.setUseCaches( false );
        con.setConnectTimeout(90000);
        con.setDoOutput(true);

        // The writer uses the platform default charset, which is UTF-8 on Android.
        OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
        out.write(dados);
        out.flush();

        Log.v("Envio", "----------------------------------");
        Log.v("Envio", "endereco post:" + enderecoFinal);
        Log.v("Envio", "type data:"+type);
        Log.v("Envio", "resp data:" + dados);
        // getResponseCode completes the request, so the body written above has been sent by this
        // point, before the reply is read.
        Log.v("Envio", "resp code:" + con.getResponseCode());
        Log.v("Envio", "peso:" + con.getHeaderField("Content-Length"));
        Log.v("Envio", "----------------------------------");

        // getInputStream throws IOException for 4xx and 5xx statuses, so error bodies are never
        // returned. readLine drops line terminators, so a multi-line reply comes back joined into
        // one line.
        BufferedReader is = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String linha;

        while ((linha = is.readLine()) != null) {
            response.append(linha);
        }

        out.close();
        is.close();
        con.disconnect();
        // This re-encodes with the default charset and decodes as UTF-8; with Android's UTF-8
        // default the text is unchanged.
        return new String(response.toString().getBytes(), "UTF-8");
    }

    public String postConectionExtern(String urlExt, String dados) throws IOException, Exception{
        return postConectionExtern(urlExt, dados, "application/x-www-form-urlencoded");
    }

    public String postConectionExtern(String urlExt, String dados, String type) throws IOException , Exception{
        StringBuffer response = new StringBuffer();

        URL obj = new URL(urlExt);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", type);
        if (type.indexOf("json") != -1)
            con.setRequestProperty("Accept", type);
        con.setRequestProperty("charset", "utf-8");
        // Content-Length counts bytes in the default charset, the same encoding the writer below
        // uses, so the declared length matches what is written.
        con.setRequestProperty("Content-Length", Integer.toString(dados.getBytes().length));
        con.setUseCaches( false );
        con.setConnectTimeout(90000);
        con.setDoOutput(true);

        OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
        out.write(dados);
        out.flush();

        Log.v("Envio", "----------------------------------");
        Log.v("Envio", "endereco post:"+urlExt);
        Log.v("Envio", "type data:"+type);
        Log.v("Envio", "resp data:"+dados);
        Log.v("Envio", "resp code:"+con.getResponseCode());
        Log.v("Envio", "peso:"+con.getHeaderField("Content-Length"));
        Log.v("Envio", "----------------------------------");

        BufferedReader is = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String linha;

        while ((linha = is.readLine()) != null) {
            response.append(linha);
        }

        out.close();
        is.close();
        con.disconnect();
        return new String(response.toString().getBytes(), "UTF-8");
    }
	
	/**
	 * Unlike postConection, the address has no Empresa cfg segment and is just Main.atualiza +
	 * urlExt. No body is written; getResponseCode issues the GET.
	 */
	public String getConection(String urlExt) throws IOException , Exception{
        StringBuffer response = new StringBuffer();

        URL obj = new URL(Main.atualiza+urlExt);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset", "utf-8");
        con.setUseCaches( false );
        con.setConnectTimeout(90000);

        Log.v("Envio","----------------------------------");
        Log.v("Envio","endereco get:"+url+urlExt);
        Log.v("Envio","resp code:"+con.getResponseCode());
        Log.v("Envio","peso:"+con.getHeaderField("Content-Length"));
        Log.v("Envio","----------------------------------");

        BufferedReader is = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String linha;

        while((linha = is.readLine()) != null)
            response.append(linha);

        is.close();
        con.disconnect();
        return new String(response.toString().getBytes(), "UTF-8");
	}

    public String getExternConection(String urlExt) throws IOException , Exception{
        StringBuffer response = new StringBuffer();

        URL obj = new URL(urlExt);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset", "utf-8");
        con.setUseCaches( false );
        con.setConnectTimeout(90000);

        Log.v("Envio","----------------------------------");
        Log.v("Envio","endereco get:"+urlExt);
        Log.v("Envio","resp code:"+con.getResponseCode());
        Log.v("Envio","peso:"+con.getHeaderField("Content-Length"));
        Log.v("Envio","----------------------------------");

        BufferedReader is = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
        String linha;

        while((linha = is.readLine()) != null)
            response.append(linha);

        is.close();
        con.disconnect();
        return new String(response.toString().getBytes(), "UTF-8");
    }
	
	/**
	 * Despite the name, this builds a form-urlencoded style string. Each no-argument get or is
	 * method that returns non-null becomes lowercasename=toString()&. For getCodigo() returning 7
	 * and isAtivo() returning true the result is codigo=7&ativo=true, in reflection order, which
	 * Java does not fix. Values are not URL-encoded and each method is invoked twice. If no method
	 * qualifies, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	public static String toCsvData(Object modelo) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		StringBuilder csvData = new StringBuilder ();
		for (Method method:modelo.getClass().getDeclaredMethods()) {
			if (method.getParameterTypes ().length == 0 && method.invoke(modelo) != null ) {
				if(method.getName().indexOf("tableName") == -1){
					Log.v("Metodo", method.getName());
					if (method.getName ().startsWith ("get")) {
						csvData.append(method.getName().substring(3).toLowerCase());
						csvData.append('=');
						csvData.append(method.invoke(modelo).toString());
						csvData.append('&');
					}
					else if (method.getName ().startsWith ("is")) {
						csvData.append(method.getName().substring(2).toLowerCase());
						csvData.append('=');
						csvData.append(method.invoke(modelo).toString());
						csvData.append('&');
					}
				}
			}
		}
	    csvData.deleteCharAt(csvData.length() - 1);
	    return  csvData.toString(); 
	}
	
	/**
	 * Produces CSV: a header of get/is property names from beans[0]'s class, then one row per
	 * bean. Rows use the same Method array, so columns line up with the header. Every bean must
	 * share that class or invoke throws IllegalArgumentException. A getter returning null throws
	 * NullPointerException at toString, and the whole text, header included, is lowercased on
	 * return.
	 */
	private static String produceCsvData (Object [] beans) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		if (beans.length == 0)
			return "";
		
	    Class<?> objeto = beans[0].getClass();
	    StringBuilder csvData = new StringBuilder ();
	    Method methods [] = objeto.getDeclaredMethods();
	    for (Method method:methods) {
	            if (method.getParameterTypes ().length == 0) {
	                    if (method.getName ().startsWith ("get")) {
	                            csvData.append(method.getName().substring(3));
	                    		csvData.append(',');
	                    }
	                    else if (method.getName ().startsWith ("is")) {
	                            csvData.append(method.getName().substring(2));
	                    		csvData.append(',');
	                    }
	                              
	            }
	    }
	    csvData.deleteCharAt(csvData.length() - 1);
	    csvData.append ('\n');
	    
	    for (Object bean:beans) {
	            for (Method method: methods) {
	                    if (method.getParameterTypes ().length == 0 &&
	                    		(method.getName ().startsWith ("get") ||  method.getName ().startsWith ("is"))) {
	                    	System.out.println(method.invoke (bean).toString ());
	                            csvData.append(method.invoke (bean).toString ());
	                            csvData.append(',');
	                    }
	            }
	            csvData.append ('\n');
	    }
	    // Only the final newline is removed; each data row still ends in a comma.
	    csvData.deleteCharAt(csvData.length() - 1);
	    return csvData.toString ().toLowerCase ();
	}
	
	/**
	 * Serializes obj with Gson, then strips the value equal to obj.toString() in uppercase and the
	 * tableName key before it. With toString() returning empresa,
	 * {"cfg":"a","tableName":"EMPRESA"} becomes {"cfg":"a","tableName"} and then {"cfg":"a"}. A
	 * tableName entry that comes first in the object has no leading comma and is not removed.
	 */
	public String getJsonFromModel(Object obj){
		String nomeMetodo = obj.toString();
		
		String jaySon = new Gson().toJson(obj);
		Log.v("Nome", nomeMetodo.toUpperCase());
		
		return jaySon.replace(":\""+nomeMetodo.toUpperCase()+"\"", "").replace(",\"tableName\"", "");
	}
	
	/**
	 * Returns the body of a GET to Main.atualiza + URL, or null after logging any exception, so
	 * callers must check for null.
	 */
	public String getJson(String URL){
		try {
			return getConection(URL);
   		} catch (IOException e) {
   			Log.v("Envio","erro io :"+e.getMessage());
   		} catch (Exception e1) {
   			Log.v("Envio","erro e1:"+e1.getMessage());
   		}
		return null;
	}
	
	/**
	 * Posts dados as form-urlencoded through postConection, including the Empresa path segment;
	 * any exception is logged and null is returned.
	 */
	public String postJson(String urlExt, String dados){
		try {
			return postConection(urlExt, dados);
   		} catch (IOException e) {
   			Log.v("Envio","erro io :"+e.getMessage());
   		} catch (Exception e1) {
   			Log.v("Envio","erro e1:"+e1.getMessage());
   		}
		return null;
	}
}
