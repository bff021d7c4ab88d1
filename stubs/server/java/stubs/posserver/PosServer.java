/*
 * Stand-in for the restaurant's POS server, for tests and local runs only; it is not part of the app.
 * It speaks the app's protocol as ../shared/notes/server.md describes it: TCP requests
 * (IDENT[NP]KEY[EQ]value...[EOM], Gson JSON in Base64, gzip for data lists), UDP pairing and smart
 * reconnect on the same port, and the print-job push to a handheld. It listens on 127.0.0.1 only,
 * keeps its state in memory, holds no licence (the Licence it hands out is empty) and starts from
 * seed.json.
 */
package stubs.posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class PosServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8978;
    public static final int DEFAULT_PRINTER_PORT = 8989;

    private static final String NP = "[NP]", EQ = "[EQ]", EOM = "[EOM]", NS = "BelbeRen.Entities.";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int CUSTOMER_PAGE_SIZE = 20;

    /** Action types of MobileAction.type. */
    private static final int ORDER = 1, VOID = 2, SUBTOTAL = 3, BILL = 4, TRANSFER = 5, PARTIAL_PAY = 6, DISCOUNT = 7;
    /** Item types of MobileItem.type whose child lines may be inside their price. */
    private static final int MENU = 4, PIZZA = 6;

    private final JsonObject seed;
    private final int requestedPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "pos-stand-in");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket tcp;
    private DatagramSocket udp;
    private DatagramSocket printerUdp;
    private volatile boolean running;

    // State, guarded by "this".
    private final Map<String, JsonArray> master = new HashMap<>();
    private final Map<String, JsonObject> items = new HashMap<>();
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<Integer, JsonObject> zones = new HashMap<>();
    private final Map<Integer, JsonObject> paymentTypes = new HashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<Long, Table> tables = new TreeMap<>();
    private final List<JsonObject> credentials = new ArrayList<>();
    private final Map<String, JsonObject> devices = new HashMap<>();   // token -> paired device
    private final Map<String, JsonObject> printers = new HashMap<>();  // token -> announced printer
    private final Set<String> appliedGuids = new HashSet<>();
    private final List<JsonObject> inbox = new ArrayList<>();
    private final Map<String, Set<Integer>> delivered = new HashMap<>(); // token -> inbox ids sent
    private final List<JsonObject> onlineOrders = new ArrayList<>();
    private final List<JsonObject> customers = new ArrayList<>();
    private final List<JsonObject> documents = new ArrayList<>();
    private int syncVersion;
    private int nextMessageId = 1;
    private int nextDocument = 1;

    /** One table's live state. */
    private static final class Table {
        final long id;
        String name;
        int zoneId;
        int inactive;
        String lockDescription;
        int status;
        int initialUser;
        int personsNumber;
        boolean freeTable;
        JsonArray tableLocation;
        JsonObject customerData;
        double headerDiscountRatio;
        final List<JsonObject> lines = new ArrayList<>();

        Table(long id) {
            this.id = id;
        }

        void reset() {
            lines.clear();
            status = 0;
            initialUser = 0;
            personsNumber = 0;
            freeTable = false;
            tableLocation = null;
            customerData = null;
            headerDiscountRatio = 0;
        }
    }

    /** A refusal with one of the app's error codes (MobileException). */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public PosServer(Path seedFile, int port) throws IOException {
        this(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject(), port);
    }

    /** port 0 picks a free port, the same number for TCP and UDP. */
    public PosServer(JsonObject seed, int port) {
        this.seed = seed;
        this.requestedPort = port;
        load();
    }

    // ---------------------------------------------------------------- life cycle

    public PosServer start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (int attempt = 0; ; attempt++) {
            tcp = new ServerSocket();
            tcp.setReuseAddress(true);
            tcp.bind(new InetSocketAddress(loopback, requestedPort));
            try {
                udp = new DatagramSocket(new InetSocketAddress(loopback, tcp.getLocalPort()));
                break;
            } catch (SocketException e) {
                tcp.close();
                if (requestedPort != 0 || attempt > 20) throw e;
            }
        }
        running = true;
        pool.execute(this::acceptLoop);
        pool.execute(this::udpLoop);
        return this;
    }

    public int port() {
        return tcp.getLocalPort();
    }

    /** Pair codes (credential authorizations) this server accepts now. */
    public synchronized List<String> pairCodes() {
        List<String> codes = new ArrayList<>();
        for (JsonObject c : credentials) if (credentialUsable(c)) codes.add(c.get("authorization").getAsString());
        return codes;
    }

    /** Accepts one more pair code (a local credential, terminal given out at pairing). */
    public synchronized void addPairCode(String code) {
        JsonObject c = new JsonObject();
        c.addProperty("credentialId", "local-" + code);
        c.addProperty("terminal", 0);
        c.addProperty("authorization", code);
        c.addProperty("expirationDate", Long.MAX_VALUE);
        c.addProperty("active", true);
        c.addProperty("type", 0);
        credentials.add(c);
    }

    @Override
    public void close() {
        running = false;
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
        if (printerUdp != null) printerUdp.close();
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- pairing (UDP), also callable in-process

    /**
     * Pairs a device as the UDP pairing request does. Returns the DeviceConfiguration JSON, or null
     * when the pair code is not accepted.
     */
    public synchronized JsonObject pair(String pairCode, String deviceId, String alias, int applicationId) {
        JsonObject credential = null;
        for (JsonObject c : credentials) {
            if (credentialUsable(c) && c.get("authorization").getAsString().equals(pairCode)) credential = c;
        }
        if (credential == null) return null;
        int type = intOf(credential.get("type"));
        if (type != 0 && type != applicationId) return null;

        int terminal = intOf(credential.get("terminal"));
        // A device pairing again keeps its terminal; a terminal is held by one device at a time.
        for (Iterator<JsonObject> it = devices.values().iterator(); it.hasNext(); ) {
            JsonObject d = it.next();
            boolean sameDevice = deviceId != null && deviceId.equals(str(d, "deviceId"));
            if (sameDevice && terminal == 0) terminal = intOf(d.get("Terminal"));
            if (sameDevice || intOf(d.get("Terminal")) == terminal) it.remove();
        }
        if (terminal == 0) terminal = freeTerminal();

        JsonObject config = new JsonObject();
        config.addProperty("ServerIP", "127.0.0.1");
        config.addProperty("Port", port());
        config.addProperty("Token", UUID.randomUUID().toString());
        config.addProperty("Terminal", terminal);
        config.addProperty("Licence", "");
        config.addProperty("CredentialId", str(credential, "credentialId"));
        JsonObject device = config.deepCopy();
        device.addProperty("deviceId", deviceId == null ? "" : deviceId);
        device.addProperty("alias", alias == null ? "" : alias);
        devices.put(config.get("Token").getAsString(), device);
        return config;
    }

    private int freeTerminal() {
        Set<Integer> used = new HashSet<>();
        for (JsonObject c : credentials) used.add(intOf(c.get("terminal")));
        for (JsonObject d : devices.values()) used.add(intOf(d.get("Terminal")));
        int t = 1;
        while (used.contains(t)) t++;
        return t;
    }

    private static boolean credentialUsable(JsonObject c) {
        return boolOf(c.get("active")) && longOf(c.get("expirationDate")) > System.currentTimeMillis();
    }

    private synchronized JsonObject configurationOf(String token) {
        JsonObject d = token == null ? null : devices.get(token);
        if (d == null) return null;
        JsonObject config = d.deepCopy();
        config.remove("deviceId");
        config.remove("alias");
        config.addProperty("Port", port());
        return config;
    }

    private void udpLoop() {
        byte[] buffer = new byte[64 * 1024];
        while (running) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim();
                if (text.endsWith(EOM)) text = text.substring(0, text.length() - EOM.length());
                String answer = null;
                if (text.startsWith("SMARTRECON")) {
                    JsonObject request = JsonParser.parseString(text.substring("SMARTRECON".length())).getAsJsonObject();
                    JsonObject config = configurationOf(str(request, "token"));
                    answer = config == null ? "ERROR600" : GSON.toJson(config);
                } else if (text.startsWith("{")) {
                    JsonObject request = JsonParser.parseString(text).getAsJsonObject();
                    JsonObject config = pair(str(request, "authorizationCode"), str(request, "deviceId"),
                            str(request, "alias"), intOf(request.get("applicationId")));
                    answer = config == null ? "ERROR602" : GSON.toJson(config);
                }
                if (answer == null) continue;
                byte[] out = (answer + EOM).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, packet.getAddress(), packet.getPort()));
            } catch (IOException e) {
                if (!running) return;
            } catch (RuntimeException e) {
                // A malformed datagram gets no answer.
            }
        }
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = tcp.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder request = new StringBuilder();
            char[] buffer = new char[32 * 1024];
            while (request.length() < EOM.length() || !request.substring(request.length() - EOM.length()).equals(EOM)) {
                int n = in.read(buffer);
                if (n < 0) return;
                request.append(buffer, 0, n);
            }
            String answer = handle(request.toString());
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(answer);
            out.flush();
        } catch (IOException ignored) {
            // The client went away.
        }
    }

    /** Answers one TCP request (text up to and including [EOM]). */
    String handle(String message) {
        if (message.endsWith(EOM)) message = message.substring(0, message.length() - EOM.length());
        String[] pieces = message.split(Pattern.quote(NP), -1);
        String identifier = pieces[0].trim();
        Map<String, String> p = new HashMap<>();
        for (int i = 1; i < pieces.length; i++) {
            int eq = pieces[i].indexOf(EQ);
            if (eq > 0) p.put(pieces[i].substring(0, eq), pieces[i].substring(eq + EQ.length()));
        }
        String token = p.get("TOKEN");
        synchronized (this) {
            boolean known = token != null && devices.containsKey(token);
            String unknownToken = "This terminal is not paired with the POS (unknown token). Pair it again.";
            switch (identifier) {
                case "GETDATALIST":
                    if (!known) return failure("GETDATALISTFAILURE", 600, unknownToken);
                    return dataList(p.getOrDefault("OBJECTTYPE", ""), intOf(p.get("PART")), p.containsKey("LIMIT") ? intOf(p.get("LIMIT")) : 5000,
                            intOf(p.get("COMPRESSIONSUPPORTED")) != 0);
                case "GETINBOX":
                    if (!known) return failure("GETDATALISTFAILURE", 600, unknownToken);
                    return postDataList("InboxBE", takeMessages(token, intOf(p.get("USERID"))), 0, 5000, false);
                case "GETONLINEORDERCONFIRMATIONS":
                    if (!known) return failure("GETDATALISTFAILURE", 600, unknownToken);
                    JsonArray pending = new JsonArray();
                    onlineOrders.forEach(pending::add);
                    return postDataList("OnlineOrderConfirmationInfo", pending, 0, 5000, false);
                case "GETBOARDCONTENT":
                    if (!known) return failure("QUEUESYNCFAILED", 600, unknownToken);
                    return boardContent(p.get("BOARDID"));
                case "GETCUSTOMERINFO":
                    if (!known) return failure("GETDATALISTFAILURE", 600, unknownToken);
                    return customerInfo(p.getOrDefault("TEXT", ""), intOf(p.get("PAGE")));
                case "POSTQUEUE":
                    return postQueue(p.get("QUEUE"), token, known, unknownToken);
                case "POSTMOBILEBOARD":
                    if (!known) return failure("MOBILEBOARDSYNCFAILED", 600, unknownToken);
                    return renameBoard(p.get("MOBILEBOARD"));
                case "POSTINBOX":
                    if (!known) return failure("POSTINBOXSYNCFAILED", 600, unknownToken);
                    return postInbox(p.get("MESSAGES"));
                case "POSTONLINEORDERCONFIRMATIONS":
                    if (!known) return failure("POSTONLINEORDERFAILED", 600, unknownToken);
                    return confirmOnlineOrders(p.get("CONFIRMATIONS"));
                case "POSTMOBILEITEM":
                    if (!known) return failure("MOBILEITEMSYNCFAILED", 600, unknownToken);
                    return saveEdited("MOBILEITEM", p.get("MOBILEITEM"), e -> items.get(str(e, "id")),
                            "name", "shortName", "retailPrice1", "retailPrice2", "retailPrice3", "retailPrice4", "retailPrice5", "askPrice");
                case "POSTMOBILEUSER":
                    if (!known) return failure("MOBILEUSERSYNCFAILED", 600, unknownToken);
                    return saveEdited("MOBILEUSER", p.get("MOBILEUSER"), e -> users.get(intOf(e.get("id"))), "name", "phone", "mobilePhone");
                default:
                    return failure("MESSAGEERROR", 1001, "Unknown request " + identifier + ".");
            }
        }
    }

    // ---------------------------------------------------------------- data lists

    private String dataList(String objectType, int part, int limit, boolean compressed) {
        String kind = objectType.startsWith(NS) ? objectType.substring(NS.length()) : objectType;
        JsonArray list;
        switch (kind) {
            case "MobileBoard":
                list = new JsonArray();
                for (Table t : tables.values()) {
                    JsonObject b = new JsonObject();
                    b.addProperty("id", t.id);
                    b.addProperty("name", t.name);
                    b.addProperty("lastUse", 0);
                    b.addProperty("zoneId", t.zoneId);
                    b.addProperty("status", t.status);
                    b.addProperty("inactive", t.inactive);
                    b.addProperty("freeTable", t.freeTable ? 1 : 0);
                    b.addProperty("initialUser", t.initialUser);
                    if (t.lockDescription != null) b.addProperty("lockDescription", t.lockDescription);
                    list.add(b);
                }
                break;
            case "MobileBoardStatus":
                list = new JsonArray();
                for (Table t : tables.values()) list.add(boardStatus(t));
                break;
            case "MobileServerSettings":
                list = new JsonArray();
                settings.forEach((k, v) -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("key", k);
                    s.addProperty("value", v);
                    list.add(s);
                });
                break;
            default:
                list = master.getOrDefault(kind, new JsonArray());
        }
        return postDataList(kind, list, part, limit, compressed);
    }

    private String postDataList(String kind, JsonArray list, int part, int limit, boolean compressed) {
        if (limit <= 0) limit = 5000;
        JsonArray slice = new JsonArray();
        for (int i = part * limit; i >= 0 && i < list.size() && i < (part + 1) * limit; i++) slice.add(list.get(i));
        String json = GSON.toJson(slice);
        return reply("POSTDATALIST",
                "PROTOCOLVERSION", "1",
                "OBJECTTYPE", NS + kind,
                "PART", String.valueOf(part),
                "SIZE", String.valueOf(slice.size()),
                "TOTALSIZE", String.valueOf(list.size()),
                "LIMIT", String.valueOf(limit),
                "OBJECTISCOMPRESSED", compressed ? "1" : "0",
                "SYNCVERSION", String.valueOf(syncVersion),
                "OBJECT", compressed ? gzipBase64(json) : b64(json));
    }

    private JsonObject boardStatus(Table t) {
        JsonObject s = new JsonObject();
        s.addProperty("id", t.id);
        s.addProperty("name", t.name);
        s.addProperty("status", t.status);
        if (t.lockDescription != null) s.addProperty("lockDescription", t.lockDescription);
        s.addProperty("inactive", t.inactive != 0);
        s.addProperty("freeTable", t.freeTable);
        s.addProperty("initialUser", t.initialUser);
        return s;
    }

    // ---------------------------------------------------------------- board content

    private String boardContent(String boardId) {
        long id;
        try {
            id = Long.parseLong(boardId == null ? "" : boardId.trim());
        } catch (NumberFormatException e) {
            return failure("QUEUESYNCFAILED", 700, "Unknown " + phrase() + ".");
        }
        Table t = tables.get(id);
        if (t == null && !"1".equals(settings.get("allowunknowntables")))
            return failure("QUEUESYNCFAILED", 700, phrase() + " " + id + " does not exist.");
        return reply("POSTBOARDCONTENT",
                "PROTOCOLVERSION", String.valueOf(intOf(seed.get("closingStructureVersion"), 2)),
                "BOARDINFO", b64(GSON.toJson(boardInfoOf(t == null ? new Table(id) : t))));
    }

    /** The table's bill as GETBOARDCONTENT sends it (BoardInfo JSON); empty content for an unknown table. */
    public synchronized JsonObject boardInfo(long tableId) {
        Table t = tables.get(tableId);
        return boardInfoOf(t == null ? new Table(tableId) : t);
    }

    private JsonObject boardInfoOf(Table t) {
        JsonArray content = new JsonArray();
        Map<String, Integer> position = new HashMap<>();
        double subtotal = 0, serviceTax = 0;
        double serviceTaxRatio = doubleOf(seed.get("serviceTaxRatio"));
        for (int i = 0; i < t.lines.size(); i++) {
            JsonObject line = t.lines.get(i).deepCopy();
            position.put(str(line, "guid"), i);
            String parent = str(line, "parentGuid");
            line.addProperty("id", i);
            line.addProperty("parentPosition", parent != null && position.containsKey(parent) ? position.get(parent) : -1);
            double net = doubleOf(line.get("total"));
            subtotal += net;
            if (!boolOf(line.get("isServiceTaxFree"))) {
                double tax = round2(net * (1 - t.headerDiscountRatio / 100) * serviceTaxRatio / 100);
                line.addProperty("serviceTaxValue", tax);
                serviceTax += tax;
            }
            content.add(line);
        }
        double discount = round2(subtotal * t.headerDiscountRatio / 100);
        JsonObject info = new JsonObject();
        info.add("content", content);
        info.addProperty("total", round2(subtotal - discount + serviceTax));
        info.addProperty("globalDiscount", discount);
        if (t.tableLocation != null) info.add("tableLocation", t.tableLocation.deepCopy());
        info.addProperty("headerDiscountRatio", t.headerDiscountRatio);
        info.addProperty("serviceTaxRatio", serviceTaxRatio);
        return info;
    }

    // ---------------------------------------------------------------- actions (POSTQUEUE)

    private String postQueue(String queue, String token, boolean known, String unknownToken) {
        JsonObject action;
        try {
            action = JsonParser.parseString(unb64(queue)).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure("QUEUESYNCFAILED", 800, "The action could not be read.");
        }
        String guid = str(action, "guid");
        if (!known) return queueFailure(600, unknownToken, guid);
        if (guid == null || !appliedGuids.contains(guid)) {
            try {
                apply(action, token);
            } catch (Refusal r) {
                return queueFailure(r.code, r.getMessage(), guid);
            }
            if (guid != null) appliedGuids.add(guid);
        }
        JsonArray messages = takeMessages(token, intOf(action.get("employeeId")));
        return reply("QUEUESYNCSUCCESS",
                "SYNCVERSION", String.valueOf(syncVersion),
                "MESSAGES", messages.size() == 0 ? null : b64(GSON.toJson(messages)));
    }

    private void apply(JsonObject a, String token) throws Refusal {
        int type = intOf(a.get("type"));
        long tableId = longOf(a.get("table"));
        int employee = intOf(a.get("employeeId"));
        JsonObject user = users.get(employee);
        if (user == null) throw new Refusal(801, "Employee " + employee + " is not known to the POS.");
        String phrase = phrase();
        switch (type) {
            case ORDER: {
                JsonArray orders = array(a, "orders");
                if (orders.size() == 0) throw new Refusal(800, "The order has no lines.");
                Table t = usableTable(tableId, user, true);
                if (t.freeTable) throw new Refusal(811, phrase + " " + tableId + " is blocked after its subtotal.");
                List<JsonObject> lines = newLines(orders, t, employee);
                if (t.status == 0 || t.initialUser == 0) t.initialUser = employee;
                t.lines.addAll(lines);
                t.status = 1;
                if (intOf(a.get("personsNumber")) > 0) t.personsNumber = intOf(a.get("personsNumber"));
                JsonElement location = a.get("tableLocation");
                if (location != null && location.isJsonArray() && hasNonZero(location.getAsJsonArray()))
                    t.tableLocation = location.getAsJsonArray();
                break;
            }
            case VOID: {
                need(user, "canVoidOrders", "void orders");
                Table t = openTable(tableId, user);
                if (t.freeTable) throw new Refusal(811, phrase + " " + tableId + " is blocked after its subtotal.");
                takeLines(t, array(a, "orders"));
                if (t.lines.isEmpty()) t.reset();
                break;
            }
            case SUBTOTAL: {
                Table t = openTable(tableId, user);
                t.status = 2;
                if (a.get("customerData") != null && a.get("customerData").isJsonObject())
                    t.customerData = a.getAsJsonObject("customerData");
                print(token, documentText("Subtotal", null, t), 1);
                break;
            }
            case BILL: {
                need(user, "canCloseAccount", "close accounts");
                Table t = openTable(tableId, user);
                JsonArray payments = payments(a);
                JsonObject invoice = document("Invoice", t, new ArrayList<>(t.lines), boardInfoOf(t).get("total").getAsDouble(), payments, a, employee);
                print(token, documentText("Invoice", invoice.get("number").getAsString(), t), 0);
                t.reset();
                break;
            }
            case TRANSFER: {
                need(user, "canTransfer", "transfer");
                Table from = openTable(tableId, user);
                if (from.freeTable) throw new Refusal(811, phrase + " " + tableId + " is blocked after its subtotal.");
                long toId;
                try {
                    toId = Long.parseLong(String.valueOf(str(a, "additionalInfo")).trim());
                } catch (NumberFormatException e) {
                    throw new Refusal(700, "No destination " + phrase.toLowerCase(Locale.ROOT) + " was given.");
                }
                if (toId == tableId) throw new Refusal(800, "Source and destination are the same " + phrase.toLowerCase(Locale.ROOT) + ".");
                Table to = usableTable(toId, user, true);
                if (to.freeTable) throw new Refusal(811, phrase + " " + toId + " is blocked after its subtotal.");
                JsonArray orders = array(a, "orders");
                List<JsonObject> moved = orders.size() == 0 ? new ArrayList<>(from.lines) : takeLines(from, orders);
                removeAll(from.lines, moved);
                if (to.status == 0 || to.initialUser == 0) to.initialUser = employee;
                to.lines.addAll(moved);
                to.status = 1;
                if (from.lines.isEmpty()) from.reset();
                break;
            }
            case PARTIAL_PAY: {
                need(user, "canMakePartialPayments", "take partial payments");
                Table t = openTable(tableId, user);
                JsonArray orders = array(a, "orders");
                if (orders.size() == 0) throw new Refusal(800, "No lines were chosen to pay.");
                JsonArray payments = payments(a);
                List<JsonObject> paid = takeLines(t, orders);
                double total = a.has("total") && doubleOf(a.get("total")) > 0 ? doubleOf(a.get("total")) : sum(paid);
                document("Partial payment", t, paid, total, payments, a, employee);
                if (t.lines.isEmpty()) t.reset();
                break;
            }
            case DISCOUNT: {
                need(user, "canMakeDiscounts", "give discounts");
                Table t = openTable(tableId, user);
                double percent;
                try {
                    percent = Double.parseDouble(String.valueOf(str(a, "additionalInfo")).trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    throw new Refusal(800, "The discount is not a number.");
                }
                if (percent < 0 || percent > 100) throw new Refusal(800, "The discount must be between 0 and 100%.");
                t.headerDiscountRatio = percent;
                break;
            }
            default:
                throw new Refusal(800, "Unknown action type " + type + ".");
        }
    }

    /** A table that takes new lines: known (or made, if unknown tables are allowed), active, not locked, in the waiter's zones. */
    private Table usableTable(long id, JsonObject user, boolean mayCreate) throws Refusal {
        Table t = tables.get(id);
        if (t == null) {
            if (!mayCreate || id <= 0 || !"1".equals(settings.get("allowunknowntables")))
                throw new Refusal(700, phrase() + " " + id + " does not exist.");
            t = new Table(id);
            t.name = String.valueOf(id);
            tables.put(id, t);
        }
        if (t.inactive != 0) throw new Refusal(820, phrase() + " " + id + " is inactive.");
        if (t.lockDescription != null) throw new Refusal(811, t.lockDescription);
        JsonObject zone = zones.get(t.zoneId);
        if (zone != null && !employeeAllowed(str(zone, "authorizedEmployees"), intOf(user.get("id"))))
            throw new Refusal(801, str(user, "name") + " may not serve " + str(zone, "name") + ".");
        return t;
    }

    /** A usable table that has lines (810 otherwise). */
    private Table openTable(long id, JsonObject user) throws Refusal {
        Table t = usableTable(id, user, false);
        if (t.lines.isEmpty()) throw new Refusal(810, phrase() + " " + id + " is empty.");
        return t;
    }

    private static void need(JsonObject user, String permission, String what) throws Refusal {
        if (!boolOf(user.get("isSupervisor")) && !boolOf(user.get(permission)))
            throw new Refusal(801, str(user, "name") + " may not " + what + ".");
    }

    /** "1,5..9": ids and inclusive ranges; empty allows everyone. */
    private static boolean employeeAllowed(String pattern, int employee) {
        if (pattern == null || pattern.isBlank()) return true;
        for (String entry : pattern.replaceAll("\\s", "").split(",")) {
            try {
                if (entry.contains("..")) {
                    String[] r = entry.split("\\.\\.", 2);
                    if (employee >= Integer.parseInt(r[0]) && employee <= Integer.parseInt(r[1])) return true;
                } else if (Integer.parseInt(entry) == employee) return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /** Lines of an order, priced from the catalogue (zone price range) unless the item asks for its price or is a child line inside its parent's price. */
    private List<JsonObject> newLines(JsonArray orders, Table t, int employee) throws Refusal {
        String[] guids = new String[orders.size()];
        for (int i = 0; i < guids.length; i++) {
            String g = str(orders.get(i).getAsJsonObject(), "guid");
            guids[i] = g == null || g.isEmpty() || usedGuid(g) ? UUID.randomUUID().toString() : g;
        }
        JsonObject zone = zones.get(t.zoneId);
        int range = zone == null ? 1 : Math.max(1, Math.min(5, intOf(zone.get("priceRange"), 1)));
        long now = System.currentTimeMillis();
        List<JsonObject> lines = new ArrayList<>();
        for (int i = 0; i < guids.length; i++) {
            JsonObject o = orders.get(i).getAsJsonObject();
            double quantity = doubleOf(o.get("quantity"));
            if (quantity <= 0) throw new Refusal(800, "Line " + (i + 1) + " has no quantity.");
            int parentPosition = intOf(o.get("parentPosition"), -1);
            JsonObject item = items.get(str(o, "itemId"));
            boolean catalogue = item != null && (parentPosition < 0 || billedApart(o, parentPosition < guids.length ? orders.get(parentPosition).getAsJsonObject() : null))
                    && !boolOf(item.get("askPrice"));
            double price = catalogue ? doubleOf(item.get("retailPrice" + range)) : doubleOf(o.get("price"));
            double lineDiscount = doubleOf(o.get("lineDiscount"));
            JsonObject line = new JsonObject();
            line.addProperty("itemId", str(o, "itemId"));
            line.addProperty("itemType", item != null ? intOf(item.get("type")) : intOf(o.get("itemType")));
            line.addProperty("quantity", quantity);
            line.addProperty("price", price);
            if (str(o, "additionalInfo") != null) line.addProperty("additionalInfo", str(o, "additionalInfo"));
            line.addProperty("guid", guids[i]);
            String parentGuid = parentPosition >= 0 && parentPosition < guids.length ? guids[parentPosition] : null;
            if (parentGuid != null) line.addProperty("parentGuid", parentGuid);
            line.addProperty("employee", employee);
            line.addProperty("time", now);
            line.addProperty("lineLevel", intOf(o.get("lineLevel")));
            line.addProperty("ratio", intOf(o.get("ratio"), 1));
            line.addProperty("lineDiscount", lineDiscount);
            line.addProperty("total", round2(quantity * price * (1 - lineDiscount / 100)));
            line.addProperty("completed", false);
            line.addProperty("isServiceTaxFree", boolOf(o.get("isServiceTaxFree")));
            line.addProperty("serviceTaxValue", 0.0);
            lines.add(line);
        }
        return lines;
    }

    /** Whether a child line is billed on its own (complement, pizza border or extra), not inside its parent's price (menu choice, pizza flavour). */
    private boolean billedApart(JsonObject line, JsonObject parent) {
        JsonObject parentItem = parent == null ? null : items.get(str(parent, "itemId"));
        int parentType = parentItem == null ? -1 : intOf(parentItem.get("type"));
        if (parentType == MENU) return false;
        if (parentType != PIZZA) return true;
        for (JsonElement e : master.getOrDefault("MobilePizzaConfig", new JsonArray()))
            if (str(parentItem, "id").equals(str(e.getAsJsonObject(), "itemKeyId")))
                return intOf(line.get("lineLevel")) > intOf(e.getAsJsonObject().get("numberItems"));
        return true;
    }

    private boolean usedGuid(String guid) {
        for (Table t : tables.values()) for (JsonObject l : t.lines) if (guid.equals(str(l, "guid"))) return true;
        return false;
    }

    /**
     * Finds the sent lines on the table (by guid, else by position and item) with their child lines.
     * Whole lines are removed from the table; a smaller quantity than the line's splits it. Returns the lines taken. Nothing changes if one of them is not found.
     */
    private List<JsonObject> takeLines(Table t, JsonArray orders) throws Refusal {
        List<JsonObject> chosen = new ArrayList<>();
        List<Double> quantities = new ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            JsonObject line = null;
            String guid = str(o, "guid");
            for (JsonObject l : t.lines) if (guid != null && guid.equals(str(l, "guid"))) line = l;
            int index = intOf(o.get("id"), -1);
            if (line == null && index >= 0 && index < t.lines.size()
                    && String.valueOf(str(o, "itemId")).equals(str(t.lines.get(index), "itemId")))
                line = t.lines.get(index);
            if (line == null || indexOf(chosen, line) >= 0)
                throw new Refusal(800, "A chosen line is no longer on " + phrase().toLowerCase(Locale.ROOT) + " " + t.id + ".");
            chosen.add(line);
            quantities.add(doubleOf(o.get("quantity")));
        }
        List<JsonObject> taken = new ArrayList<>();
        List<JsonObject> whole = new ArrayList<>();
        for (int i = 0; i < chosen.size(); i++) {
            JsonObject line = chosen.get(i);
            double quantity = quantities.get(i), has = doubleOf(line.get("quantity"));
            if (quantity > 0 && quantity < has) {
                JsonObject part = line.deepCopy();
                part.addProperty("guid", UUID.randomUUID().toString());
                part.addProperty("quantity", quantity);
                part.addProperty("total", round2(doubleOf(line.get("total")) * quantity / has));
                line.addProperty("quantity", has - quantity);
                line.addProperty("total", round2(doubleOf(line.get("total")) - doubleOf(part.get("total"))));
                taken.add(part);
            } else {
                withChildren(t, line, whole);
            }
        }
        removeAll(t.lines, whole);
        taken.addAll(whole);
        return taken;
    }

    private static void withChildren(Table t, JsonObject line, List<JsonObject> into) {
        if (indexOf(into, line) >= 0) return;
        into.add(line);
        String guid = str(line, "guid");
        for (JsonObject l : new ArrayList<>(t.lines)) if (guid != null && guid.equals(str(l, "parentGuid"))) withChildren(t, l, into);
    }

    /** By identity: JsonObject.equals compares values. */
    private static int indexOf(List<JsonObject> list, JsonObject o) {
        for (int i = 0; i < list.size(); i++) if (list.get(i) == o) return i;
        return -1;
    }

    private static void removeAll(List<JsonObject> from, List<JsonObject> these) {
        from.removeIf(l -> indexOf(these, l) >= 0);
    }

    /** Payments of a bill: v2 paymentDetails, else v1 additionalInfo "paymentTypeId|cashier|delivered|tip". */
    private JsonArray payments(JsonObject a) throws Refusal {
        JsonArray payments = new JsonArray();
        JsonArray details = array(a, "paymentDetails");
        if (details.size() > 0) {
            for (JsonElement e : details) {
                JsonObject d = e.getAsJsonObject();
                JsonObject type = d.get("paymentType") != null && d.get("paymentType").isJsonObject() ? d.getAsJsonObject("paymentType") : new JsonObject();
                JsonObject known = paymentTypes.get(intOf(type.get("id")));
                if (known == null) throw new Refusal(800, "Unknown payment type " + intOf(type.get("id")) + ".");
                if ("MW".equals(str(known, "paymentMechanism")) && (str(d, "phoneNumber") == null || str(d, "phoneNumber").isBlank()))
                    throw new Refusal(800, "MB WAY needs the customer's phone number.");
                JsonObject payment = new JsonObject();
                payment.addProperty("paymentTypeId", intOf(known.get("id")));
                payment.addProperty("name", str(known, "name"));
                payment.addProperty("amount", doubleOf(d.get("amount")));
                payment.addProperty("tip", doubleOf(d.get("tipValue")));
                payment.addProperty("isChange", boolOf(d.get("isChange")));
                payments.add(payment);
            }
            return payments;
        }
        String info = str(a, "additionalInfo");
        String[] parts = info == null ? new String[0] : info.split("\\|", -1);
        JsonObject known;
        try {
            known = paymentTypes.get(Integer.parseInt(parts[0].trim()));
        } catch (RuntimeException e) {
            throw new Refusal(800, "No payment type was chosen.");
        }
        if (known == null) throw new Refusal(800, "Unknown payment type " + parts[0] + ".");
        JsonObject payment = new JsonObject();
        payment.addProperty("paymentTypeId", intOf(known.get("id")));
        payment.addProperty("name", str(known, "name"));
        payment.addProperty("amount", parts.length > 2 ? parseDouble(parts[2]) : 0.0);
        payment.addProperty("tip", parts.length > 3 ? parseDouble(parts[3]) : 0.0);
        payments.add(payment);
        return payments;
    }

    private JsonObject document(String kind, Table t, List<JsonObject> lines, double total, JsonArray payments, JsonObject a, int employee) {
        JsonObject d = new JsonObject();
        d.addProperty("number", (kind.equals("Invoice") ? "FT " : "RC ") + "1/" + nextDocument++);
        d.addProperty("kind", kind);
        d.addProperty("table", t.id);
        d.addProperty("employee", employee);
        d.addProperty("time", System.currentTimeMillis());
        JsonArray l = new JsonArray();
        lines.forEach(x -> l.add(x.deepCopy()));
        d.add("lines", l);
        d.addProperty("total", round2(total));
        d.add("payments", payments);
        JsonElement customer = a.get("customerData") != null && a.get("customerData").isJsonObject() ? a.get("customerData") : t.customerData;
        if (customer != null) d.add("customerData", customer.deepCopy());
        documents.add(d);
        return d;
    }

    /** Documents issued so far (invoices of bills, receipts of partial payments). */
    public synchronized List<JsonObject> documents() {
        List<JsonObject> copy = new ArrayList<>();
        documents.forEach(d -> copy.add(d.deepCopy()));
        return copy;
    }

    // ---------------------------------------------------------------- customers, tables, inbox, online orders

    private String customerInfo(String text, int page) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : customers) {
            String haystack = (str(c, "name") + " " + str(c, "vat") + " " + str(c, "phone") + " " + str(c, "mobilePhone") + " " + str(c, "email")).toLowerCase(Locale.ROOT);
            if (haystack.contains(needle)) found.add(c);
        }
        JsonArray result = new JsonArray();
        for (int i = page * CUSTOMER_PAGE_SIZE; i >= 0 && i < found.size() && i < (page + 1) * CUSTOMER_PAGE_SIZE; i++) result.add(found.get(i));
        return reply("POSTENTITY", "SYNCVERSION", String.valueOf(syncVersion), "ENTITY", b64(GSON.toJson(result)));
    }

    private String renameBoard(String encoded) {
        JsonObject board;
        try {
            board = JsonParser.parseString(unb64(encoded)).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure("MOBILEBOARDSYNCFAILED", 800, "The " + phrase().toLowerCase(Locale.ROOT) + " could not be read.");
        }
        Table t = tables.get(longOf(board.get("id")));
        if (t == null) return failure("MOBILEBOARDSYNCFAILED", 700, phrase() + " " + longOf(board.get("id")) + " does not exist.");
        String name = str(board, "name");
        if (name == null || name.isBlank()) return failure("MOBILEBOARDSYNCFAILED", 800, "The name is empty.");
        t.name = name.trim();
        syncVersion++;
        return reply("MOBILEBOARDSYNCSUCCESS");
    }

    /** Stores the fields the editor changes (POSTMOBILEITEM, POSTMOBILEUSER) on the known item or user; the next data list carries them. */
    private String saveEdited(String kind, String encoded, Function<JsonObject, JsonObject> record, String... fields) {
        JsonObject edited;
        try {
            edited = JsonParser.parseString(unb64(encoded)).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure(kind + "SYNCFAILED", 800, "The record could not be read.");
        }
        JsonObject known = record.apply(edited);
        if (known == null) return failure(kind + "SYNCFAILED", 800, "Record " + str(edited, "id") + " does not exist.");
        for (String f : fields) if (edited.has(f)) known.add(f, edited.get(f).deepCopy());
        syncVersion++;
        return reply(kind + "SYNCSUCCESS");
    }

    private String postInbox(String encoded) {
        if (!"1".equals(settings.get("usemessagesystem")))
            return failure("POSTINBOXSYNCFAILED", 800, "The message system is turned off.");
        JsonArray sent;
        try {
            sent = JsonParser.parseString(unb64(encoded)).getAsJsonArray();
        } catch (RuntimeException e) {
            return failure("POSTINBOXSYNCFAILED", 800, "The messages could not be read.");
        }
        for (JsonElement e : sent) {
            JsonObject m = e.getAsJsonObject();
            addMessage(intOf(m.get("sender")), intOf(m.get("userId")), intOf(m.get("priority"), 3), intOf(m.get("messageType"), 3), str(m, "message"));
        }
        return reply("POSTINBOXSYNCSUCCESS");
    }

    /** Queues an inbox message (userId 0 = kitchen message to everyone). Returns its id. */
    public synchronized int addMessage(int sender, int userId, int priority, int messageType, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessageId++);
        m.addProperty("sender", sender);
        m.addProperty("userId", userId);
        m.addProperty("receiver", String.valueOf(userId));
        m.addProperty("creationDate", System.currentTimeMillis());
        m.addProperty("priority", priority);
        m.addProperty("messageStatus", 0);
        m.addProperty("messageType", messageType);
        m.addProperty("message", text == null ? "" : text);
        inbox.add(m);
        return m.get("id").getAsInt();
    }

    /** Messages for the user (and kitchen messages) not yet sent to this terminal; they count as sent now. */
    private JsonArray takeMessages(String token, int userId) {
        Set<Integer> sent = delivered.computeIfAbsent(token, k -> new HashSet<>());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject m : inbox) {
            int to = intOf(m.get("userId"));
            if ((to != 0 && (userId == 0 || to != userId)) || !sent.add(m.get("id").getAsInt())) continue;
            JsonObject copy = m.deepCopy();
            copy.addProperty("creationDate", format.format(new Date(longOf(m.get("creationDate")))));
            out.add(copy);
        }
        return out;
    }

    private String confirmOnlineOrders(String encoded) {
        JsonArray confirmations;
        try {
            confirmations = JsonParser.parseString(unb64(encoded)).getAsJsonArray();
        } catch (RuntimeException e) {
            return failure("POSTONLINEORDERFAILED", 800, "The confirmations could not be read.");
        }
        for (JsonElement e : confirmations) {
            JsonObject c = e.getAsJsonObject();
            JsonObject order = null;
            for (JsonObject o : onlineOrders) if (str(o, "id").equals(str(c, "id"))) order = o;
            if (order == null) continue;
            if (boolOf(c.get("approved"))) {
                Table t = tables.get(longOf(order.get("boardId")));
                if (t == null) return failure("POSTONLINEORDERFAILED", 700, phrase() + " " + longOf(order.get("boardId")) + " does not exist.");
                JsonArray orders = new JsonArray();
                for (JsonElement d : order.getAsJsonArray("details")) {
                    JsonObject line = new JsonObject();
                    line.addProperty("itemId", str(d.getAsJsonObject(), "itemKeyId"));
                    line.addProperty("quantity", doubleOf(d.getAsJsonObject().get("quantity")));
                    line.addProperty("parentPosition", -1);
                    orders.add(line);
                }
                try {
                    t.lines.addAll(newLines(orders, t, 0));
                } catch (Refusal r) {
                    return failure("POSTONLINEORDERFAILED", r.code, r.getMessage());
                }
                t.status = 1;
            }
            onlineOrders.remove(order);
        }
        return reply("POSTONLINEORDERCOMPLETED");
    }

    // ---------------------------------------------------------------- printing

    /**
     * Listens on 127.0.0.1:port (0 = free port) for the handheld's MOBILEPRINTERADDME datagrams and
     * remembers each announced printer by its token. Returns the bound port.
     */
    public int startPrinterListener(int port) throws IOException {
        printerUdp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        pool.execute(() -> {
            byte[] buffer = new byte[64 * 1024];
            while (running && !printerUdp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    printerUdp.receive(packet);
                    learnPrinter(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getAddress());
                } catch (IOException e) {
                    return;
                } catch (RuntimeException ignored) {
                    // Not an announcement we understand.
                }
            }
        });
        return printerUdp.getLocalPort();
    }

    private synchronized void learnPrinter(String text, InetAddress from) {
        if (!text.startsWith("MOBILEPRINTERADDME")) return;
        if (text.endsWith(EOM)) text = text.substring(0, text.length() - EOM.length());
        for (String piece : text.split(Pattern.quote(NP))) {
            if (!piece.startsWith("SERVERIDENTIFIER" + EQ)) continue;
            JsonObject id = JsonParser.parseString(unb64(piece.substring(("SERVERIDENTIFIER" + EQ).length()))).getAsJsonObject();
            // Only loopback is ever contacted: the announced IP if it is loopback, else the sender.
            String ip = str(id, "IP");
            String host = ip != null && ip.startsWith("127.") ? ip : from.getHostAddress();
            JsonObject printer = id.deepCopy();
            printer.addProperty("host", host);
            printer.addProperty("lastSeen", System.currentTimeMillis());
            printers.put(String.valueOf(str(id, "Token")), printer);
        }
    }

    /** Printers learned from MOBILEPRINTERADDME (the announced MobileServerIdentifier plus "host"). */
    public synchronized List<JsonObject> knownPrinters() {
        List<JsonObject> copy = new ArrayList<>();
        printers.values().forEach(p -> copy.add(p.deepCopy()));
        return copy;
    }

    /**
     * Sends a print job to the handheld that announced itself with this token, addressed to the
     * device and credential it paired with. Returns false if no such printer is known.
     */
    public boolean printTo(String token, String content, int documentType) throws IOException {
        JsonObject printer, device;
        synchronized (this) {
            printer = printers.get(token);
            device = devices.get(token);
        }
        if (printer == null || device == null) return false;
        return pushPrintJob(str(printer, "host"), intOf(printer.get("Port"), 8988), str(device, "deviceId"),
                str(device, "CredentialId"), content, documentType);
    }

    private void print(String token, String content, int documentType) {
        if (!printers.containsKey(token)) return;
        pool.execute(() -> {
            try {
                printTo(token, content, documentType);
            } catch (IOException ignored) {
                // The document stays issued; the printer was not reachable.
            }
        });
    }

    private String documentText(String title, String number, Table t) {
        StringBuilder s = new StringBuilder();
        s.append("[C]<b>").append(str(seed, "restaurant")).append("</b>\n");
        s.append("[C]").append(title).append(number == null ? "" : " " + number).append("\n");
        s.append("[L]").append(t.name).append("\n[L]\n");
        for (JsonObject l : t.lines) {
            JsonObject item = items.get(str(l, "itemId"));
            String name = item == null ? String.valueOf(str(l, "itemId")) : str(item, "name");
            s.append("[L]").append(str(l, "parentGuid") == null ? "" : "  ")
                    .append(BigDecimal.valueOf(doubleOf(l.get("quantity"))).stripTrailingZeros().toPlainString())
                    .append(" x ").append(name).append("[R]").append(money(doubleOf(l.get("total")))).append("\n");
        }
        JsonObject info = boardInfoOf(t);
        if (t.headerDiscountRatio > 0)
            s.append("[L]Discount ").append(t.headerDiscountRatio).append("%[R]-").append(money(info.get("globalDiscount").getAsDouble())).append("\n");
        s.append("[L]\n[R]<b>TOTAL ").append(money(info.get("total").getAsDouble())).append(" ")
                .append(settings.getOrDefault("currencysymbol", "")).append("</b>\n");
        return s.toString();
    }

    /**
     * Pushes a MobilePrintJob to a handheld's SyncServer (TCP, 8988 on the device) the way server.md
     * section 6 describes, and waits for its MESSAGEOK. Only loopback hosts are contacted.
     *
     * @param documentType 0 invoice, 1 subtotal, 2 item label
     * @return true if the device answered MESSAGEOK
     */
    public static boolean pushPrintJob(String host, int port, String deviceId, String credentialsId, String content, int documentType) throws IOException {
        if (!("localhost".equals(host) || (host != null && host.matches("127\\.\\d+\\.\\d+\\.\\d+"))))
            throw new IllegalArgumentException("The stand-in only talks to loopback, not " + host);
        JsonObject job = new JsonObject();
        job.addProperty("Content", content);
        job.addProperty("DeviceId", deviceId);
        job.addProperty("CredentialsId", credentialsId);
        job.addProperty("DocumentType", documentType);
        // OBJECT and OBJECTTYPE must not be last: the device parses the text with [EOM] still on it.
        String message = "OPERATION" + NP + "OPERATION" + EQ + "Create" + NP + "PROTOCOLVERSION" + EQ + "1"
                + NP + "OBJECT" + EQ + b64(GSON.toJson(job)) + NP + "OBJECTTYPE" + EQ + NS + "MobilePrintJob"
                + NP + "MESSAGETYPE" + EQ + NS + "SyncMessage" + NP + "MESSAGEID" + EQ + UUID.randomUUID() + EOM;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByName(host), port), 5_000);
            socket.setSoTimeout(10_000);
            socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            while (answer.size() < "MESSAGEOK".length()) {
                int n = in.read(buffer);
                if (n < 0) break;
                answer.write(buffer, 0, n);
            }
            return answer.toString(StandardCharsets.UTF_8).startsWith("MESSAGEOK");
        }
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        syncVersion = intOf(seed.get("syncVersion"), 1);
        JsonObject defaults = seed.has("defaults") ? seed.getAsJsonObject("defaults") : new JsonObject();
        JsonObject lists = seed.getAsJsonObject("lists");
        for (Map.Entry<String, JsonElement> kind : lists.entrySet()) {
            JsonArray merged = new JsonArray();
            for (JsonElement e : kind.getValue().getAsJsonArray()) merged.add(withDefaults(defaults, kind.getKey(), e.getAsJsonObject()));
            master.put(kind.getKey(), merged);
        }
        for (JsonElement e : master.getOrDefault("MobileItem", new JsonArray())) items.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : master.getOrDefault("MobileBoardZone", new JsonArray())) zones.put(intOf(e.getAsJsonObject().get("id")), e.getAsJsonObject());
        for (JsonElement e : master.getOrDefault("MobilePaymentType", new JsonArray())) paymentTypes.put(intOf(e.getAsJsonObject().get("id")), e.getAsJsonObject());
        boolean upper = "upper".equalsIgnoreCase(str(seed, "pinHashCase"));
        for (JsonElement e : master.getOrDefault("MobileUser", new JsonArray())) {
            JsonObject u = e.getAsJsonObject();
            String pin = str(u, "pin");
            u.remove("pin");
            String hash = sha256Hex(pin == null ? "" : pin);
            u.addProperty("password", upper ? hash.toUpperCase(Locale.ROOT) : hash);
            users.put(intOf(u.get("id")), u);
        }
        for (JsonElement e : master.getOrDefault("MobileBoard", new JsonArray())) {
            JsonObject b = e.getAsJsonObject();
            Table t = new Table(longOf(b.get("id")));
            t.name = str(b, "name");
            t.zoneId = intOf(b.get("zoneId"));
            t.inactive = intOf(b.get("inactive"));
            t.lockDescription = str(b, "lockDescription");
            tables.put(t.id, t);
        }
        master.remove("MobileBoard");
        master.remove("MobileBoardStatus");
        if (seed.has("settings")) {
            for (Map.Entry<String, JsonElement> s : seed.getAsJsonObject("settings").entrySet()) {
                JsonElement v = s.getValue();
                settings.put(s.getKey(), v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("credentials")) credentials.add(e.getAsJsonObject().deepCopy());
        if (seed.has("customers"))
            for (JsonElement e : seed.getAsJsonArray("customers")) customers.add(withDefaults(defaults, "MobileEntity", e.getAsJsonObject()));
        if (seed.has("inbox"))
            for (JsonElement e : seed.getAsJsonArray("inbox")) {
                JsonObject m = e.getAsJsonObject();
                addMessage(intOf(m.get("sender")), intOf(m.get("userId")), intOf(m.get("priority"), 3), intOf(m.get("messageType")), str(m, "message"));
            }
        if (seed.has("onlineOrders"))
            for (JsonElement e : seed.getAsJsonArray("onlineOrders")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                if (longOf(o.get("orderDateUnix")) == 0) o.addProperty("orderDateUnix", System.currentTimeMillis());
                onlineOrders.add(o);
            }
    }

    private static JsonObject withDefaults(JsonObject defaults, String kind, JsonObject record) {
        JsonObject merged = defaults.has(kind) ? defaults.getAsJsonObject(kind).deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> f : record.entrySet()) merged.add(f.getKey(), f.getValue().deepCopy());
        return merged;
    }

    private String phrase() {
        return settings.getOrDefault("translateconfigoriginalphrase", "Table");
    }

    // ---------------------------------------------------------------- wire helpers

    /** IDENT[NP]K[EQ]V...[EOM]; pairs with a null or empty value are left out (the app rejects empty values). */
    private static String reply(String identifier, String... keyValues) {
        StringBuilder s = new StringBuilder(identifier);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] == null || keyValues[i + 1].isEmpty()) continue;
            s.append(NP).append(keyValues[i]).append(EQ).append(keyValues[i + 1]);
        }
        return s.append(EOM).toString();
    }

    private static String failure(String identifier, int code, String text) {
        return reply(identifier, "ERRORID", String.valueOf(code), "ERRORDESCRIPTION", b64(text));
    }

    private static String queueFailure(int code, String text, String guid) {
        return reply("QUEUESYNCFAILED", "ERRORID", String.valueOf(code), "ERRORDESCRIPTION", b64(text),
                "MOREINFO", guid == null || guid.isEmpty() ? null : b64(guid));
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lenient: the app's Base64.DEFAULT output has line breaks. */
    static String unb64(String text) {
        return new String(Base64.getMimeDecoder().decode(text == null ? "" : text), StandardCharsets.UTF_8);
    }

    private static String gzipBase64(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte b : digest) s.append(String.format("%02x", b));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- JSON helpers (lenient)

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int intOf(JsonElement e) {
        return intOf(e, 0);
    }

    private static int intOf(JsonElement e, int fallback) {
        return (int) Math.round(doubleOf(e, fallback));
    }

    private static int intOf(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longOf(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return (long) doubleOf(e);
        }
    }

    private static double doubleOf(JsonElement e) {
        return doubleOf(e, 0);
    }

    private static double doubleOf(JsonElement e, double fallback) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return fallback;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean() ? 1 : 0;
        return parseDouble(e.getAsString(), fallback);
    }

    private static double parseDouble(String s) {
        return parseDouble(s, 0);
    }

    private static double parseDouble(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean boolOf(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString().trim();
        return s.equalsIgnoreCase("true") || parseDouble(s) != 0;
    }

    private static boolean hasNonZero(JsonArray a) {
        for (JsonElement e : a) if (doubleOf(e) != 0) return true;
        return false;
    }

    private static double sum(List<JsonObject> lines) {
        double total = 0;
        for (JsonObject l : lines) total += doubleOf(l.get("total"));
        return total;
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
