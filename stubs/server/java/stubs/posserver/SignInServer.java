/*
 * Stand-in for the sign-in cloud the app's online Smart Connect talks to (XDApi / XDSvcApi over
 * Retrofit 1), for tests and local runs only; it is not part of the app. A small HTTPS server on
 * 127.0.0.1 with a self-signed certificate (for localhost, 127.0.0.1 and the app's fixed host
 * api-test.example) made once per JVM by the JDK's keytool: OAuth password grant (/oauth/token), the
 * credentials list (/myxdcredentials/match) and device configurations (/mobileconfig). Its data
 * comes from seed.json ("signIn", "credentials"). trustInThisJvm() makes the JVM's default TLS trust
 * the certificate.
 */
package stubs.posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SignInServer implements AutoCloseable {

    private final JsonObject seed;
    private final int requestedPort;
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    private HttpsServer server;
    private ExecutorService executor;
    private X509Certificate certificate;

    private static final String STORE_PASSWORD = "stand-in";
    private static final String KEY_STORE_PROPERTY = "posserver.signinKeyStore";

    public SignInServer(Path seedFile, int port) throws IOException {
        this(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject(), port);
    }

    /** port 0 picks a free port. */
    public SignInServer(JsonObject seed, int port) {
        this.seed = seed;
        this.requestedPort = port;
    }

    public SignInServer start() throws IOException, GeneralSecurityException {
        char[] password = STORE_PASSWORD.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile())) {
            keyStore.load(in, password);
        }
        certificate = (X509Certificate) keyStore.getCertificate("signin");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sign-in-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL, e.g. https://127.0.0.1:40123 (the certificate names 127.0.0.1 and localhost). */
    public String url() {
        return "https://127.0.0.1:" + port();
    }

    /** The self-signed certificate made at start. */
    public X509Certificate certificate() {
        return certificate;
    }

    /** A client TLS context that trusts this server's certificate (and nothing else). */
    public SSLContext clientContext() throws GeneralSecurityException, IOException {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("signin", certificate);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }

    /** Device configurations registered with POST /mobileconfig (MyXDMobileId JSON). */
    public synchronized List<JsonObject> configurations() {
        List<JsonObject> copy = new ArrayList<>();
        configurations.values().forEach(c -> copy.add(c.deepCopy()));
        return copy;
    }

    @Override
    public void close() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /**
     * Makes this JVM's default TLS (javax.net.ssl.trustStore) trust the stand-in's certificate and
     * nothing else. Call it before the first TLS client is made: clients keep the trust they start with.
     */
    public static synchronized void trustInThisJvm() throws IOException, GeneralSecurityException {
        Path trust = keyStoreFile().resolveSibling("trust.p12");
        if (!Files.exists(trust)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStoreFile())) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("signin", keyStore.getCertificate("signin"));
            try (OutputStream out = Files.newOutputStream(trust)) {
                trustStore.store(out, STORE_PASSWORD.toCharArray());
            }
            trust.toFile().deleteOnExit();
        }
        System.setProperty("javax.net.ssl.trustStore", trust.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * The PKCS12 key store with the certificate, made once per JVM by keytool -genkeypair in a
     * temporary folder (its path kept in a system property, so every class loader finds the same one).
     */
    private static synchronized Path keyStoreFile() throws IOException {
        String known = System.getProperty(KEY_STORE_PROPERTY);
        if (known != null && Files.exists(Path.of(known))) return Path.of(known);
        Path dir = Files.createTempDirectory("signin-stand-in");
        Path file = dir.resolve("signin.p12");
        try {
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "7", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,dns:api-test.example,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-noprompt")
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        dir.toFile().deleteOnExit(); // deleted last: files registered later go first
        file.toFile().deleteOnExit();
        System.setProperty(KEY_STORE_PROPERTY, file.toString());
        return file;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("POST") && path.equals("/oauth/token")) {
                token(exchange, body);
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (authorization == null || !authorization.startsWith("Bearer ") || !accessTokens.contains(authorization.substring(7).trim())) {
                    send(exchange, 401, error("unauthorized", "Full authentication is required to access this resource"));
                    return;
                }
                if (method.equals("POST") && path.equals("/myxdcredentials/match")) {
                    send(exchange, 200, match(JsonParser.parseString(body).getAsJsonObject()).toString());
                } else if (method.equals("POST") && path.equals("/mobileconfig")) {
                    JsonObject config = JsonParser.parseString(body).getAsJsonObject();
                    String id = config.has("configurationId") && !config.get("configurationId").isJsonNull()
                            ? config.get("configurationId").getAsString() : UUID.randomUUID().toString();
                    configurations.put(id, config);
                    send(exchange, 200, "");
                } else if (method.equals("GET") && path.startsWith("/mobileconfig/")) {
                    JsonObject config = configurations.get(path.substring("/mobileconfig/".length()));
                    if (config == null) send(exchange, 404, error("not_found", "No such configuration"));
                    else send(exchange, 200, config.toString());
                } else {
                    send(exchange, 404, error("not_found", "No such resource"));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error("bad_request", "The request could not be read"));
        }
    }

    /** OAuth2 password grant; client id from HTTP Basic or the client_id field. */
    private void token(HttpExchange exchange, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        JsonObject signIn = seed.getAsJsonObject("signIn");
        String clientId = form.get("client_id");
        String basic = exchange.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String decoded = new String(Base64.getMimeDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            // Only the part before the colon is read and the client secret after it is ignored, so
            // any secret passes here, unlike a standard OAuth token endpoint, which rejects a
            // confidential client whose secret does not match.
            clientId = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
        }
        if (!signIn.get("clientId").getAsString().equals(clientId)) {
            send(exchange, 401, error("invalid_client", "Bad client credentials"));
        } else if (!"password".equals(form.get("grant_type"))) {
            send(exchange, 400, error("unsupported_grant_type", "Only the password grant is supported"));
        } else if (!signIn.get("username").getAsString().equals(form.get("username"))
                || !signIn.get("password").getAsString().equals(form.get("password"))) {
            send(exchange, 400, error("invalid_grant", "Bad credentials"));
        } else {
            String accessToken = UUID.randomUUID().toString();
            synchronized (this) {
                accessTokens.add(accessToken);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", accessToken);
            answer.addProperty("token_type", "bearer");
            // The answer reports a lifetime of 3600 seconds, but nothing here ever expires a
            // token: it stays in accessTokens and is accepted until the server is closed, unlike a
            // standard OAuth server, where a token stops working once its lifetime has passed.
            answer.addProperty("expires_in", 3600);
            answer.addProperty("scope", "read write");
            send(exchange, 200, answer.toString());
        }
    }

    /** The user's credentials (MyXDCredentials) for this app type; the password is not sent back. */
    private JsonArray match(JsonObject login) {
        JsonArray result = new JsonArray();
        String user = login.has("user") && !login.get("user").isJsonNull() ? login.get("user").getAsString() : "";
        String pass = login.has("pass") && !login.get("pass").isJsonNull() ? login.get("pass").getAsString() : "";
        int appType = login.has("appType") ? login.get("appType").getAsInt() : 0;
        for (JsonElement e : seed.getAsJsonArray("credentials")) {
            JsonObject c = e.getAsJsonObject();
            int type = c.has("type") ? c.get("type").getAsInt() : 0;
            if (c.get("username").getAsString().equalsIgnoreCase(user.trim()) && c.get("password").getAsString().equals(pass)
                    && (type == 0 || appType == 0 || type == appType)) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("password", "");
                result.add(copy);
            }
        }
        return result;
    }

    private static String error(String code, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("error", code);
        e.addProperty("error_description", description);
        return e.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
