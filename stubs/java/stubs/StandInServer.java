/*
 * StandInServer: a small stand-in for the company's REST server (http://server.example:8080/mentor/)
 * and for the CEP service (https://viacep.com.br/ws/<cep>/json/), for the tests and the example
 * start only. It is not the real server and holds no canned answers: every answer is computed from
 * the data file stubs/data.json (read fresh by each start()) and from the request. Clients and
 * orders sent by the app are kept in memory until the next start().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final String DATA_FILE = "stubs/data.json";
    private static final String KEY_FILE = "stubs/viacep.p12";
    private static final char[] KEY_PASS = "changeit".toCharArray();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Locale PT_BR = new Locale("pt", "BR");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern CEP_PATH = Pattern.compile("^/ws/([^/]*)/json/?$");
    private static final Pattern KEY = Pattern.compile("\\d+(\\.0+)?");
    private static final Object LOCK = new Object();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    // state, guarded by LOCK
    private static JsonObject db;
    private static long loadTime;
    private static final Map<Long, Long> lastSync = new HashMap<>();
    private static final List<Map<String, String>> emails = new ArrayList<>();

    private StandInServer() {
    }

    private record Answer(int status, String type, String body) {
    }

    // ================================================================== public API

    /** Loads stubs/data.json fresh and makes sure both servers listen on 127.0.0.1 (8080 and 443). */
    public static synchronized void start() {
        try {
            load();
            if (http != null) { return; }
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(loopback, 8080), 0);
            http.createContext("/", ex -> serve(ex, false));
            http.setExecutor(pool);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> serve(ex, true));
            https.setExecutor(pool);
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
    }

    /** Stops both servers at once. */
    public static synchronized void stop() {
        for (HttpServer s : new HttpServer[] {http, https}) {
            if (s != null) {
                s.stop(0);
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = null;
        https = null;
        pool = null;
    }

    /**
     * The requests received by pedido/sendEmail.json since the last start(), oldest first (no mail
     * is sent). Keys: ped_codigo, email, assunto, html.
     */
    public static List<Map<String, String>> sentEmails() {
        synchronized (LOCK) {
            List<Map<String, String>> copy = new ArrayList<>();
            emails.forEach(m -> copy.add(new LinkedHashMap<>(m)));
            return copy;
        }
    }

    // ================================================================== plumbing

    private static void load() throws IOException {
        try (Reader in = Files.newBufferedReader(Path.of(DATA_FILE), StandardCharsets.UTF_8)) {
            JsonObject fresh = JsonParser.parseReader(in).getAsJsonObject();
            synchronized (LOCK) {
                db = fresh;
                loadTime = System.currentTimeMillis();
                lastSync.clear();
                emails.clear();
                for (JsonObject u : rows("usuarios")) { // a dt_sincronizacao in the data counts from the start of that day
                    LocalDate d = date(str(u, "dt_sincronizacao"));
                    if (d != null) { lastSync.put(num(u, "pk_usuario"), d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()); }
                }
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(KEY_FILE))) {
            ks.load(in, KEY_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASS);
        SSLContext ctx = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex, boolean cep) throws IOException {
        Answer a;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (LOCK) {
                a = cep ? cep(path) : route(path, q, body);
            }
        } catch (Exception e) {
            a = new Answer(500, JSON, GSON.toJson(fail("erro interno: " + e)));
        }
        byte[] bytes = a.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", a.type());
        ex.sendResponseHeaders(a.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a raw query; decodes %XX, '+' and raw UTF-8 bytes (the app does not encode every value). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c == '+' ? ' ' : c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Answer json(JsonObject o) {
        return new Answer(200, JSON, GSON.toJson(o));
    }

    private static Answer notFound(String what) {
        return new Answer(404, JSON, GSON.toJson(fail("serviço desconhecido: " + what)));
    }

    /** A JSON object from name/value pairs; numbers and booleans stay JSON numbers and booleans. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement j ? j : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    private static JsonObject ok(JsonArray list) {
        return obj("success", true, "list", list);
    }

    // ================================================================== data helpers

    private static List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        if (db.get(table) instanceof JsonArray a) {
            a.forEach(r -> list.add(r.getAsJsonObject()));
        }
        return list;
    }

    private static JsonObject find(String table, String key, long value) {
        return rows(table).stream().filter(r -> num(r, key) == value).findFirst().orElse(null);
    }

    private static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive();
    }

    /** Whole number of a field (JSON number or numeric text); 0 when missing or not a number. */
    private static long num(JsonObject o, String key) {
        return (long) dbl(o, key);
    }

    private static double dbl(JsonObject o, String key) {
        try {
            return has(o, key) ? Double.parseDouble(o.get(key).getAsString().trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            if (!str(o, k).isBlank()) { return str(o, k); }
        }
        return "";
    }

    private static JsonArray array(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonArray a ? a : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String key) {
        return o != null && o.get(key) instanceof JsonObject j ? j : null;
    }

    /** Copy of a data row for an answer: internal fields (leading '_') are left out. */
    private static JsonObject out(JsonObject row) {
        JsonObject o = new JsonObject();
        row.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> o.add(e.getKey(), e.getValue().deepCopy()));
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            to.addProperty(k, str(from, k));
        }
    }

    private static JsonArray deleted(String table) {
        return array(object(db, "excluidos"), table);
    }

    private static long nextKey(String table, String key, String deletedTable) {
        long max = rows(table).stream().mapToLong(r -> num(r, key)).max().orElse(0);
        for (JsonElement k : deletedTable == null ? new JsonArray() : deleted(deletedTable)) {
            max = Math.max(max, k.getAsLong());
        }
        return max + 1;
    }

    private static JsonObject client(long pk) {
        return find("clientes", "pk_cliente", pk);
    }

    /** Upper case without accents, for the name filters. */
    private static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT).trim();
    }

    private static boolean matches(JsonObject client, String filter) {
        return filter.isEmpty() || client != null && (norm(str(client, "razao")).contains(filter)
                || norm(str(client, "fantasia")).contains(filter) || norm(str(client, "codigo")).equals(filter));
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** The MD5 of the UTF-8 bytes exactly as Main.java computes it: no zero padding. */
    private static String md5(String upper) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(upper.getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, md.digest()).toString(16);
    }

    /** A day: "today", "today-5", "today+30", yyyy-MM-dd or d/M/yyyy, optionally followed by a time. */
    private static LocalDate date(String s) {
        if (s == null || s.isBlank()) { return null; }
        s = s.trim();
        if (s.startsWith("today")) {
            String rest = s.substring(5).replace("+", "").trim();
            return rest.matches("-?\\d+") || rest.isEmpty() ? LocalDate.now().plusDays(rest.isEmpty() ? 0 : Long.parseLong(rest)) : null;
        }
        for (String p : new String[] {"uuuu-M-d", "d/M/uuuu", "d-M-uuuu"}) {
            try {
                return LocalDate.parse(s.split("[ T]")[0], DateTimeFormatter.ofPattern(p).withResolverStyle(ResolverStyle.STRICT));
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static String fmt(String dataDate, DateTimeFormatter f) {
        LocalDate d = date(dataDate);
        return d == null ? "" : d.format(f);
    }

    /** Whether day lies within the optional bounds of a list filter; an unknown day only passes no bounds. */
    private static boolean inRange(LocalDate day, LocalDate from, LocalDate to) {
        return (from == null || day != null && !day.isBefore(from)) && (to == null || day != null && !day.isAfter(to));
    }

    /** A date filter parameter: absent/empty gives null, unreadable gives an exception. */
    private static LocalDate filterDate(Map<String, String> q, String key) {
        String v = q.getOrDefault(key, "");
        LocalDate d = date(v);
        if (d == null && !v.isBlank()) {
            throw new IllegalArgumentException("data inválida em " + key + ": " + v + " (use d/M/aaaa)");
        }
        return d;
    }

    private static String money(double v) {
        return "R$ " + String.format(PT_BR, "%,.2f", v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ================================================================== routing

    private static Answer route(String path, Map<String, String> q, String body) throws Exception {
        if (!path.startsWith("/mentor/")) { return notFound(path); }
        String rest = path.substring("/mentor/".length());
        if (rest.equals("usuario/logar.json")) { return json(login(q, null)); }
        int slash = rest.indexOf('/');
        if (slash < 0) { return notFound(path); }
        String cfg = decode(rest.substring(0, slash));
        String ep = rest.substring(slash + 1);
        JsonObject emp = rows("empresas").stream().filter(e -> str(e, "cfg").equals(cfg)).findFirst().orElse(null);
        if (emp == null) { return json(fail("configuração desconhecida: " + cfg)); }
        try {
            switch (ep) {
                case "usuario/logar.json": return json(login(q, emp));
                case "pedidos/list.json": return json(orders(q, emp));
                case "precos/list.json": return json(prices(q));
                case "pedido/impressaoPedido.json": return printOrder(q, emp);
                case "pedido/sendEmail.json": return json(sendEmail(q, emp));
                default: break;
            }
            JsonObject user = user(q.get("id"), emp);
            long uid = user == null ? -1 : num(user, "pk_usuario");
            Predicate<JsonObject> mine = c -> c != null && num(c, "fk_representante") == uid;
            Predicate<JsonObject> ofMine = r -> mine.test(client(num(r, "fk_cliente")));
            Predicate<JsonObject> myTable = t -> t != null && num(t, "fk_usuario") == uid;
            Predicate<JsonObject> all = r -> true;
            Map<String, Supplier<JsonObject>> eps = new HashMap<>();
            eps.put("clientes/list.json", () -> list(q, uid, "clientes", mine, "pk_cliente"));
            eps.put("cliente/enderecos.json", () -> list(q, uid, "enderecos", ofMine, "pk_endereco_cliente"));
            eps.put("cliente/contatos.json", () -> list(q, uid, "contatos", ofMine, "pk_contato_cliente"));
            eps.put("produtos/list.json", () -> list(q, uid, "produtos", all, "pk_produto"));
            eps.put("tabelapreco/list.json", () -> list(q, uid, "tabelas", myTable, "pk_tabelapreco"));
            eps.put("restcidades/listb.json", () -> list(q, uid, "cidades", all, "pk_cidade"));
            eps.put("unidadesproduto/list.json", () -> list(q, uid, "unidades", all, null));
            eps.put("gruposproduto/list.json", () -> list(q, uid, "grupos", all, null));
            eps.put("itensgradeproduto/list.json", () -> list(q, uid, "itens_grade", all, null));
            eps.put("gradesproduto/list.json", () -> list(q, uid, "grades", all, null));
            eps.put("subgrupos/list.json", () -> list(q, uid, "subgrupos", all, null));
            eps.put("tipopedido/list.json", () -> list(q, uid, "tipos_pedido", all, null));
            eps.put("condicaopagamento/list.json", () -> list(q, uid, "condicoes_pagamento", all, null));
            eps.put("itenstabelapreco/list.json", () -> list(q, uid, "itens_tabela",
                    it -> myTable.test(find("tabelas", "pk_tabelapreco", num(it, "fk_tabelapreco"))), null));
            eps.put("titulos/list.json", () -> titles(q, uid));
            eps.put("restclientes/save.json", () -> saveClient(body, uid));
            eps.put("restpedidos/save.json", () -> saveOrder(body, uid));
            eps.put("usuarios/atualiza.json", () -> {
                lastSync.put(uid, System.currentTimeMillis());
                return obj("success", true, "dt_sincronizacao", LocalDateTime.now().format(STAMP));
            });
            Supplier<JsonObject> handler = eps.get(ep);
            if (handler == null) { return notFound(ep); }
            return json(user == null ? fail("parâmetro id ausente ou usuário desconhecido") : handler.get());
        } catch (IllegalArgumentException e) {
            return json(fail(e.getMessage()));
        }
    }

    /** The active user with pk_usuario = id belonging to the company, or null. */
    private static JsonObject user(String id, JsonObject emp) {
        JsonObject u = id != null && KEY.matcher(id.trim()).matches()
                ? find("usuarios", "pk_usuario", (long) Double.parseDouble(id.trim())) : null;
        return u != null && num(u, "fk_empresa") == num(emp, "pk_emp_empresa") && "A".equals(str(u, "ativo_inativo")) ? u : null;
    }

    // ================================================================== endpoints

    private static JsonObject login(Map<String, String> q, JsonObject viaCfg) throws Exception {
        String login = q.getOrDefault("login", "").trim();
        String senha = q.getOrDefault("senha", "").trim();
        if (login.isEmpty() || senha.isEmpty()) { return fail("login e senha são obrigatórios"); }
        for (JsonObject u : rows("usuarios")) {
            if (!str(u, "login").equalsIgnoreCase(login) || !str(u, "senha").equalsIgnoreCase(senha)) { continue; }
            JsonObject emp = find("empresas", "pk_emp_empresa", num(u, "fk_empresa"));
            if (!"A".equals(str(u, "ativo_inativo")) || emp == null || viaCfg != null && viaCfg != emp) {
                return fail("usuário inativo ou de outra empresa");
            }
            JsonObject user = new JsonObject();
            for (String k : new String[] {"pk_usuario", "nome", "login", "permite_incluir_cliente", "permite_alterar_cliente",
                    "permite_alterar_tabpreco_item", "ativo_inativo", "utiliza_classificacao_financeira",
                    "utiliza_limite_credito", "nrodias_despacho"}) {
                if (has(u, k)) { user.add(k, u.get(k).deepCopy()); }
            }
            user.addProperty("senha", md5(str(u, "senha").toUpperCase(Locale.ROOT)));
            JsonArray emps = new JsonArray();
            emps.add(out(emp));
            return obj("success", true, "list", user, "permite_alterar_preco_item", str(u, "permite_alterar_preco_item"),
                    "listEmp", emps, "cfg", str(emp, "cfg"));
        }
        return fail("login ou senha incorretos");
    }

    /**
     * The sync lists. For the tables with deletions (key != null) tipo is required: tipo=0 gives
     * every row; tipo=1 gives the rows created or changed on this server since the user's last
     * usuarios/atualiza.json (every row when the user never synced) and, in lstDel, the keys the
     * data file lists as deleted. Other lists ignore tipo and always give every row.
     */
    private static JsonObject list(Map<String, String> q, long uid, String table, Predicate<JsonObject> keep, String key) {
        String tipo = q.getOrDefault("tipo", key == null ? "0" : "");
        if (!tipo.equals("0") && !tipo.equals("1")) { return fail("parâmetro tipo ausente ou inválido"); }
        boolean incremental = key != null && tipo.equals("1");
        Long since = lastSync.get(uid);
        JsonArray list = new JsonArray();
        for (JsonObject r : rows(table)) {
            long changed = has(r, "_alterado") ? num(r, "_alterado") : loadTime;
            if (keep.test(r) && (!incremental || since == null || changed > since)) {
                JsonObject o = out(r);
                if (table.equals("enderecos")) {
                    JsonObject city = find("cidades", "pk_cidade", num(r, "fk_cidade"));
                    o.addProperty("cidade", city != null ? str(city, "descricao") : str(r, "_cidade"));
                    o.addProperty("uf", city != null ? str(city, "uf") : str(r, "_uf"));
                }
                list.add(o);
            }
        }
        JsonObject o = ok(list);
        if (incremental) {
            JsonArray del = new JsonArray();
            deleted(table).forEach(k -> del.add(obj(key, k.getAsLong())));
            o.add("lstDel", del);
        }
        return o;
    }

    private static JsonObject parseBody(String body) {
        try {
            return JsonParser.parseString(body) instanceof JsonObject o ? o : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** restclientes/save.json: {cliente, lstEndereco, lstContatos} becomes a server client of the user. */
    private static JsonObject saveClient(String body, long uid) {
        JsonObject in = parseBody(body);
        JsonObject c = object(in, "cliente");
        if (c == null || str(c, "razao").isBlank()) { return fail("cliente ausente ou sem razão social"); }
        for (JsonObject other : rows("clientes")) {
            for (String doc : new String[] {"cnpj", "cpf"}) {
                if (!digits(str(c, doc)).isEmpty() && digits(str(c, doc)).equals(digits(str(other, doc)))) {
                    return fail("cliente já cadastrado com este " + doc.toUpperCase(Locale.ROOT) + ": " + str(other, "razao"));
                }
            }
        }
        long now = System.currentTimeMillis();
        long pk = nextKey("clientes", "pk_cliente", "clientes");
        JsonObject row = obj("pk_cliente", pk, "fk_representante", uid, "codigo", String.format("%06d", pk),
                "razao", str(c, "razao").trim(), "fantasia", first(c, "fantasia", "razao").trim(), "tipo_pessoa",
                !first(c, "tipo_pessoa").isEmpty() ? str(c, "tipo_pessoa") : digits(str(c, "cnpj")).isEmpty() ? "F" : "J");
        copy(c, row, "cpf", "rg", "cnpj", "ie", "telefone", "email", "consumidor_final", "indicador_ie");
        row.addProperty("ativo_inativo", "A");
        for (String k : new String[] {"fk_condicao_pagamento", "fk_tipopedido"}) {
            if (num(c, k) > 0) {
                row.addProperty(k, num(c, k));
            }
        }
        row.addProperty("_cli_codigo", num(c, "cli_codigo"));
        row.addProperty("_alterado", now);
        db.getAsJsonArray("clientes").add(row);

        long firstAddress = addChildren(array(in, "lstEndereco"), "enderecos", "pk_endereco_cliente", pk, now, (a, r) -> {
            long city = find("cidades", "pk_cidade", num(a, "fk_cidade")) != null ? num(a, "fk_cidade")
                    : rows("cidades").stream().filter(ci -> norm(str(ci, "descricao")).equals(norm(str(a, "cidade")))
                            && (str(a, "uf").isBlank() || norm(str(ci, "uf")).equals(norm(str(a, "uf")))))
                    .mapToLong(ci -> num(ci, "pk_cidade")).findFirst().orElse(0);
            r.addProperty("fk_cidade", city);
            copy(a, r, "logradouro", "nro_logradouro", "complemento", "bairro", "cep", "caixa_postal", "telefone", "fax");
            for (String k : new String[] {"tipo_cobranca", "tipo_entrega", "tipo_faturamento", "default_cobranca",
                    "defgault_entrega", "default_faturamento"}) {
                r.addProperty(k, str(a, k).isBlank() ? "S" : str(a, k));
            }
            r.addProperty("_cidade", str(a, "cidade"));
            r.addProperty("_uf", str(a, "uf"));
        });
        long firstContact = addChildren(array(in, "lstContatos"), "contatos", "pk_contato_cliente", pk, now, (a, r) -> {
            copy(a, r, "nome", "telefone", "ramal", "nextel", "celular1", "operadora1", "celular2", "operadora2", "celular3",
                    "operadora3", "email_nfe_mais_xml", "email_nfe", "msn", "observacao");
            if (date(str(a, "data_nascimento")) != null) { r.addProperty("data_nascimento", fmt(str(a, "data_nascimento"), ISO_DAY)); }
        });
        return obj("success", true, "message", "Cliente " + str(row, "razao") + " cadastrado com o código " + str(row, "codigo"),
                "pk_cliente", pk, "codigo", str(row, "codigo"), "pk_endereco_cliente", firstAddress, "pk_contato_cliente", firstContact);
    }

    /** Stores the addresses or contacts of a new client with new server keys; answers the first key (0 if none). */
    private static long addChildren(JsonArray src, String table, String key, long client, long now,
                                    java.util.function.BiConsumer<JsonObject, JsonObject> fill) {
        long firstKey = 0;
        for (JsonElement e : src) {
            JsonObject r = new JsonObject();
            long pk = nextKey(table, key, table);
            firstKey = firstKey == 0 ? pk : firstKey;
            r.addProperty(key, pk);
            r.addProperty("fk_cliente", client);
            fill.accept(e.getAsJsonObject(), r);
            r.addProperty("ativo_inativo", "A");
            r.addProperty("_alterado", now);
            db.getAsJsonArray(table).add(r);
        }
        return firstKey;
    }

    /**
     * restpedidos/save.json: {pedido, ped_dtemissao, ped_dtdespacho, lstPedidosItem, lstItensGradeProduto}.
     * The same device order (PED_CODIGO) sent again by the same user replaces the earlier copy.
     */
    private static JsonObject saveOrder(String body, long uid) {
        JsonObject in = parseBody(body);
        JsonObject p = object(in, "pedido");
        if (p == null) { return fail("pedido ausente"); }
        long clientKey = has(p, "pK_cliente") ? num(p, "pK_cliente") : num(p, "pk_cliente");
        if (client(clientKey) == null) { return fail("cliente " + clientKey + " não encontrado no servidor"); }
        JsonArray items = array(in, "lstPedidosItem");
        if (items.size() == 0) { return fail("pedido sem itens"); }
        long device = has(p, "PED_CODIGO") ? num(p, "PED_CODIGO") : num(p, "ped_codigo");
        long nextItem = 1 + rows("pedidos").stream().flatMap(o -> array(o, "itens").asList().stream())
                .mapToLong(it -> num(it.getAsJsonObject(), "pedi_codigo")).max().orElse(0);
        JsonArray savedItems = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            long prod = num(it, "pk_produto");
            if (find("produtos", "pk_produto", prod) == null || dbl(it, "pedi_quantidade") <= 0) {
                return fail("item inválido: produto " + prod + ", quantidade " + str(it, "pedi_quantidade"));
            }
            long tab = num(it, "tab_codigo") > 0 ? num(it, "tab_codigo") : num(p, "tab_codigo");
            double price = has(it, "pedi_precovenda") ? dbl(it, "pedi_precovenda") : rows("itens_tabela").stream()
                    .filter(tp -> num(tp, "fk_tabelapreco") == tab && num(tp, "fk_produto") == prod)
                    .mapToDouble(tp -> dbl(tp, "valor")).findFirst().orElse(0);
            JsonArray grade = new JsonArray();
            for (JsonElement ge : array(in, "lstItensGradeProduto")) {
                JsonObject g = ge.getAsJsonObject();
                if (num(g, "pedi_codigo") == num(it, "pedi_codigo") && num(g, "pedig_quantidade") > 0) {
                    grade.add(obj("num_codigo", num(g, "num_codigo"), "pedig_quantidade", num(g, "pedig_quantidade")));
                }
            }
            savedItems.add(obj("pedi_codigo", nextItem++, "pk_produto", prod, "pedi_descricao", str(it, "pedi_descricao"),
                    "pedi_quantidade", num(it, "pedi_quantidade"), "pedi_precovenda", price,
                    "pedi_porcdesconto", dbl(it, "pedi_porcdesconto"), "tab_codigo", tab, "grade", grade));
        }
        JsonObject previous = rows("pedidos").stream().filter(o -> device != 0 && num(o, "cod_pedido_km") == device
                && num(o, "fk_representante") == uid).findFirst().orElse(null);
        long number = previous != null ? num(previous, "ped_codigo") : nextKey("pedidos", "ped_codigo", null);
        String emissao = fmt(first(in, "ped_dtemissao").isEmpty() ? str(p, "ped_dtemissao") : str(in, "ped_dtemissao"), ISO_DAY);
        JsonObject r = obj("ped_codigo", number, "cod_pedido_km", device, "pK_cliente", clientKey, "fk_representante", uid,
                "ped_dtemissao", emissao.isEmpty() ? LocalDate.now().format(ISO_DAY) : emissao, "ped_dtdespacho",
                fmt(first(in, "ped_dtdespacho").isEmpty() ? str(p, "ped_dtdespacho") : str(in, "ped_dtdespacho"), ISO_DAY));
        for (String k : new String[] {"pk_condicao_pagamento", "pk_tipopedido", "tab_codigo", "pk_endereco_entrega",
                "pk_endereco_cobranca", "pk_endereco_faturamento"}) {
            r.addProperty(k, num(p, k));
        }
        copy(p, r, "tipofrete", "ped_observacoes");
        r.addProperty("status", "A");
        r.addProperty("situacao", "EM ABERTO");
        r.add("itens", savedItems);
        JsonArray all = db.getAsJsonArray("pedidos");
        all.remove(previous);
        all.add(r);
        return obj("success", true, "message", "Pedido recebido com o número " + number, "ped_codigo", number,
                "cod_pedido_km", device, "valor", total(r));
    }

    private static double itemTotal(JsonObject it) {
        double gross = dbl(it, "pedi_precovenda") * dbl(it, "pedi_quantidade");
        return round2(gross - gross * dbl(it, "pedi_porcdesconto") / 100.0);
    }

    private static double total(JsonObject order) {
        return round2(array(order, "itens").asList().stream().mapToDouble(e -> itemTotal(e.getAsJsonObject())).sum());
    }

    /** pedidos/list.json?fk_representante=&cliente=&dtinicial=&dtfinal= (d/M/yyyy, on the issue date). */
    private static JsonObject orders(Map<String, String> q, JsonObject emp) {
        JsonObject user = user(q.containsKey("fk_representante") ? q.get("fk_representante") : q.get("id"), emp);
        if (user == null) { return fail("parâmetro fk_representante ausente ou representante desconhecido"); }
        LocalDate from = filterDate(q, "dtinicial");
        LocalDate to = filterDate(q, "dtfinal");
        String name = norm(q.get("cliente"));
        JsonArray list = new JsonArray();
        rows("pedidos").stream().filter(o -> {
            LocalDate em = date(str(o, "ped_dtemissao"));
            return num(o, "fk_representante") == num(user, "pk_usuario") && matches(client(num(o, "pK_cliente")), name)
                    && inRange(em, from, to);
        }).sorted(Comparator.comparingLong(o -> num(o, "ped_codigo"))).forEach(o -> {
            JsonObject r = out(o);
            r.remove("itens");
            JsonObject c = client(num(o, "pK_cliente"));
            r.addProperty("razao", str(c, "razao"));
            r.addProperty("fantasia", str(c, "fantasia"));
            r.addProperty("ped_dtemissao", fmt(str(o, "ped_dtemissao"), ISO_DAY));
            r.addProperty("ped_dtdespacho", fmt(str(o, "ped_dtdespacho"), ISO_DAY));
            r.addProperty("ped_dtemissaoFormat", fmt(str(o, "ped_dtemissao"), BR));
            r.addProperty("ped_dtdespachoFormat", fmt(str(o, "ped_dtdespacho"), BR));
            r.addProperty("valor", total(o));
            r.addProperty("qtde", array(o, "itens").asList().stream().mapToDouble(it -> dbl(it.getAsJsonObject(), "pedi_quantidade")).sum());
            r.addProperty("qtde_itens", array(o, "itens").size());
            list.add(r);
        });
        return ok(list);
    }

    /** titulos/list.json?id=&search=&dtinicial=&dtfinal= : the user's clients' titles; dates filter the due date. */
    private static JsonObject titles(Map<String, String> q, long uid) {
        LocalDate from = filterDate(q, "dtinicial");
        LocalDate to = filterDate(q, "dtfinal");
        String search = norm(q.get("search"));
        JsonArray list = new JsonArray();
        rows("titulos").stream().filter(t -> {
            JsonObject c = client(num(t, "fk_cliente"));
            LocalDate due = date(str(t, "vencimento"));
            return c != null && num(c, "fk_representante") == uid && due != null
                    && (matches(c, search) || norm(str(t, "codigo")).contains(search))
                    && inRange(due, from, to);
        }).sorted(Comparator.comparing(t -> date(str(t, "vencimento")))).forEach(t -> {
            JsonObject c = client(num(t, "fk_cliente"));
            list.add(obj("pk_titulo", num(t, "pk_titulo"), "codigo", str(t, "codigo"), "fk_cliente", num(t, "fk_cliente"),
                    "fantasia", str(c, "fantasia"), "razao", str(c, "razao"), "emissao", fmt(str(t, "emissao"), BR),
                    "vencimento", fmt(str(t, "vencimento"), BR), "valor", dbl(t, "valor"),
                    "situacao", date(str(t, "vencimento")).isBefore(LocalDate.now()) ? "VENCIDO" : "A VENCER"));
        });
        return ok(list);
    }

    /** precos/list.json?search=<pk_tabelapreco> : the active products' prices in that table. */
    private static JsonObject prices(Map<String, String> q) {
        String s = q.getOrDefault("search", "").trim();
        JsonObject table = KEY.matcher(s).matches() ? find("tabelas", "pk_tabelapreco", (long) Double.parseDouble(s)) : null;
        JsonArray list = new JsonArray();
        // a key with no table (the app sends 0 while it has no table stored) has no prices
        if (table == null) { return KEY.matcher(s).matches() ? ok(list) : fail("tabela de preço (parâmetro search) ausente: " + s); }
        rows("itens_tabela").stream().filter(it -> num(it, "fk_tabelapreco") == num(table, "pk_tabelapreco"))
                .map(it -> {
                    JsonObject prod = find("produtos", "pk_produto", num(it, "fk_produto"));
                    return prod == null || !"A".equals(str(prod, "ativo_inativo")) ? null : obj("pk_tabelapreco",
                            num(table, "pk_tabelapreco"), "tabela", str(table, "descricao"), "fk_produto", num(prod, "pk_produto"),
                            "codigo", str(prod, "codigo"), "descricao", str(prod, "descricao"), "valor", dbl(it, "valor"));
                }).filter(r -> r != null).sorted(Comparator.comparing(r -> str(r, "descricao"))).forEach(list::add);
        return ok(list);
    }

    private static JsonObject order(Map<String, String> q) {
        String s = q.getOrDefault("ped_codigo", "").trim();
        return KEY.matcher(s).matches() ? find("pedidos", "ped_codigo", (long) Double.parseDouble(s)) : null;
    }

    /** pedido/impressaoPedido.json?ped_codigo= : the order as one HTML page (visPed loads the body itself as HTML). */
    private static Answer printOrder(Map<String, String> q, JsonObject emp) {
        JsonObject o = order(q);
        return o == null ? json(fail("pedido não encontrado: " + q.getOrDefault("ped_codigo", ""))) : new Answer(200, HTML, html(o, emp));
    }

    /** One line of HTML (the app drops line breaks), built from the order and the data it points to. */
    private static String html(JsonObject o, JsonObject emp) {
        JsonObject c = client(num(o, "pK_cliente"));
        JsonObject addr = find("enderecos", "pk_endereco_cliente", num(o, "pk_endereco_faturamento"));
        if (addr == null || num(addr, "fk_cliente") != num(o, "pK_cliente")) {
            addr = rows("enderecos").stream().filter(a -> num(a, "fk_cliente") == num(o, "pK_cliente")).findFirst().orElse(new JsonObject());
        }
        JsonObject city = find("cidades", "pk_cidade", num(addr, "fk_cidade"));
        JsonObject empCity = find("cidades", "pk_cidade", num(emp, "fk_cidade"));
        StringBuilder items = new StringBuilder();
        for (JsonElement e : array(o, "itens")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject prod = find("produtos", "pk_produto", num(it, "pk_produto"));
            StringBuilder grade = new StringBuilder();
            for (JsonElement ge : array(it, "grade")) {
                JsonObject g = ge.getAsJsonObject();
                String label = rows("itens_grade").stream().filter(ig -> num(ig, "fk_grade") == num(prod, "fk_grade")
                        && num(ig, "ordem") == num(g, "num_codigo")).map(ig -> str(ig, "descricao")).findFirst()
                        .orElse(String.valueOf(num(g, "num_codigo")));
                grade.append(grade.length() == 0 ? "<br>GRADE: " : " ").append(esc(label)).append(':').append(num(g, "pedig_quantidade"));
            }
            items.append("<tr><td>%s</td><td>%s%s%s</td><td class='r'>%d</td><td class='r'>%s</td><td class='r'>%s</td><td class='r'>%s</td></tr>"
                    .formatted(esc(str(prod, "codigo")), esc(str(prod, "descricao")),
                            str(it, "pedi_descricao").isBlank() ? "" : " (" + esc(str(it, "pedi_descricao")) + ")", grade,
                            num(it, "pedi_quantidade"), money(dbl(it, "pedi_precovenda")),
                            String.format(PT_BR, "%.2f", dbl(it, "pedi_porcdesconto")), money(itemTotal(it))));
        }
        String despacho = fmt(str(o, "ped_dtdespacho"), BR);
        return """
                <!DOCTYPE html><html><head><meta charset='utf-8'><title>Pedido %d</title><style>body{font-family:Arial,sans-serif;\
                font-size:13px}table{border-collapse:collapse;width:100%%}td,th{border:1px solid #000;padding:3px}th{background:#eee}\
                .r{text-align:right}</style></head><body><table><tr><td rowspan='4'><img src='data:image/png;base64,%s' width='64' \
                height='64'></td><td><b>%s</b></td><td><b>PEDIDO N&ordm; %d</b></td></tr><tr><td>CNPJ: %s I.E.: %s</td><td>\
                Emiss&atilde;o: %s</td></tr><tr><td>%s - %s - %s/%s - CEP %s</td><td>Despacho: %s</td></tr><tr><td>Fone: %s</td>\
                <td>Situa&ccedil;&atilde;o: %s</td></tr></table><br><table><tr><td>Cliente: <b>%s - %s</b></td><td>Cond.Pag: %s\
                </td></tr><tr><td>Endere&ccedil;o: %s, %s %s - %s</td><td>Cidade: %s/%s - CEP %s</td></tr><tr><td>Cnpj/Cpf: %s/%s \
                Insc.Est/RG: %s/%s</td><td>Fone: %s</td></tr><tr><td>Tipo: %s - Tabela: %s</td><td>Vendedor: %s</td></tr></table>\
                <br><table><tr><th>C&oacute;digo</th><th>Produto</th><th>Qtde.</th><th>Pre&ccedil;o</th><th>Desc.%%</th><th>Total\
                </th></tr>%s<tr><td colspan='2' class='r'><b>Total de itens</b></td><td class='r'><b>%d</b></td><td colspan='2' \
                class='r'><b>Total Geral</b></td><td class='r'><b>%s</b></td></tr></table><p>Obs.: %s</p></body></html>"""
                .formatted(num(o, "ped_codigo"), esc(str(emp, "imagem_base64")), esc(str(emp, "razao")), num(o, "ped_codigo"),
                        esc(str(emp, "cnpj")), esc(str(emp, "ie")), fmt(str(o, "ped_dtemissao"), BR), esc(str(emp, "logradouro")),
                        esc(str(emp, "bairro")), esc(str(empCity, "descricao")), esc(str(empCity, "uf")), esc(str(emp, "cep")),
                        despacho.isEmpty() ? "--" : despacho, esc(str(emp, "telefone")), esc(str(o, "situacao")),
                        esc(str(c, "codigo")), esc(str(c, "razao")),
                        esc(str(find("condicoes_pagamento", "pk_condicao_pagamento", num(o, "pk_condicao_pagamento")), "descricao")),
                        esc(str(addr, "logradouro")), esc(str(addr, "nro_logradouro")), esc(str(addr, "complemento")),
                        esc(str(addr, "bairro")), esc(city != null ? str(city, "descricao") : str(addr, "_cidade")),
                        esc(city != null ? str(city, "uf") : str(addr, "_uf")), esc(str(addr, "cep")), esc(str(c, "cnpj")),
                        esc(str(c, "cpf")), esc(str(c, "ie")), esc(str(c, "rg")), esc(str(c, "telefone")),
                        esc(str(find("tipos_pedido", "pk_tipopedido", num(o, "pk_tipopedido")), "descricao")),
                        esc(str(find("tabelas", "pk_tabelapreco", num(o, "tab_codigo")), "descricao")),
                        esc(str(find("usuarios", "pk_usuario", num(o, "fk_representante")), "nome")), items,
                        array(o, "itens").asList().stream().mapToLong(it -> num(it.getAsJsonObject(), "pedi_quantidade")).sum(),
                        money(total(o)), esc(str(o, "ped_observacoes")));
    }

    /** pedido/sendEmail.json?ped_codigo=&email= : records the request (no mail leaves this server). */
    private static JsonObject sendEmail(Map<String, String> q, JsonObject emp) {
        JsonObject o = order(q);
        String email = q.getOrDefault("email", "").trim();
        if (o == null) { return fail("pedido não encontrado: " + q.getOrDefault("ped_codigo", "")); }
        if (!email.matches("[^@\\s;,]+@[^@\\s;,]+\\.[^@\\s;,]+")) { return fail("e-mail inválido: " + email); }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("ped_codigo", String.valueOf(num(o, "ped_codigo")));
        m.put("email", email);
        m.put("assunto", "Pedido " + num(o, "ped_codigo") + " - " + str(emp, "razao"));
        m.put("html", html(o, emp));
        emails.add(m);
        return obj("success", true, "message", "Pedido " + num(o, "ped_codigo") + " enviado para " + email);
    }

    // ================================================================== CEP service

    /** GET /ws/<8 digits>/json/ as viacep.com.br answers it. */
    private static Answer cep(String path) {
        // Only the /ws/<cep>/json/ form is answered here. The address search by state, city and
        // street and the other answer formats, such as xml, that ViaCEP also serves fall through
        // to this 404 page.
        Matcher m = CEP_PATH.matcher(path);
        if (!m.matches()) { return new Answer(404, HTML, "<html><body>Not Found</body></html>"); }
        String cep = m.group(1);
        // A CEP is found only if it is in the data file's ceps rows, so a well-formed CEP that
        // ViaCEP knows but the file lacks gets the erro answer below.
        JsonObject c = rows("ceps").stream().filter(x -> digits(str(x, "cep")).equals(cep)).findFirst().orElse(null);
        if (!cep.matches("\\d{8}") || c == null) {
            return new Answer(cep.matches("\\d{8}") ? 200 : 400, JSON, GSON.toJson(obj("erro", true)));
        }
        JsonObject city = find("cidades", "pk_cidade", num(c, "fk_cidade"));
        // ViaCEP's answer also carries fields such as ibge, gia, ddd and siafi. This stub sends
        // only these six, so code that reads any of the others finds them missing here.
        return json(obj("cep", cep.substring(0, 5) + "-" + cep.substring(5), "logradouro", str(c, "logradouro"),
                "complemento", str(c, "complemento"), "bairro", str(c, "bairro"),
                "localidade", titleCase(str(city, "descricao")), "uf", str(city, "uf")));
    }

    /** "SÃO PAULO" -> "São Paulo", "RIO DE JANEIRO" -> "Rio de Janeiro". */
    private static String titleCase(String s) {
        StringBuilder b = new StringBuilder();
        for (String w : s.toLowerCase(PT_BR).split(" ")) {
            boolean small = b.length() > 0 && List.of("de", "da", "do", "das", "dos", "e").contains(w);
            b.append(b.length() == 0 ? "" : " ").append(small || w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
        }
        return b.toString();
    }
}
