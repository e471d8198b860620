/*
 * Stand-in for the home server that the app commands (the house controller with its JSON API).
 * That server drives the house's devices and is not part of this project, so this plain server
 * takes its place: it loads a house from a data file (default stubs/homeserver/house.json),
 * answers login, /descs, /structure, /poll and /cmd the way the app's JSonParser and
 * CommandHandler use them, keeps the scene, scheduler and message lists, and serves /charts
 * pages. Its camera URLs point at the camera stand-in (stubs/camera/MjpegCamera, port 8081).
 * It listens on 127.0.0.1 only.
 * Run: java homeserver.HomeServer <port> [data file]
 */
package homeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Where the house controller drives real devices, this server only keeps the house from its data
 * file in memory. start loads the objects, scene and scheduler lists and messages, and each login
 * opens a session with its own queue of batches. Every change made by a command, setValue or
 * pushMessage is queued to the sessions and handed out by the next /poll, which waits up to
 * POLL_WAIT_MS for one. Nothing is written back to the data file, so a restart brings back the
 * house as the file holds it.
 */
@SuppressWarnings("unchecked")
public class HomeServer {
    private static final long POLL_WAIT_MS = 3000;
    private static final long MOVE_MS = 2000;
    // The app hands values of these types to one shared array, so each goes out in a poll of its own.
    private static final List<String> SPECIAL = List.of("fox.visu", "fox.scenemgr", "fox.scheduler");

    private record Batch(boolean special, List<Object> entries) {}

    private final String dataFile;
    private final Map<String, Map<String, Object>> objects = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final Map<String, Deque<Batch>> sessions = new HashMap<>();
    private final Map<String, ScheduledFuture<?>> moves = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private Map<String, Object> house;
    private String visuId;
    private int nextId = 1;
    private HttpServer http;
    private ExecutorService pool;
    private ScheduledExecutorService timer;
    private volatile boolean running;
    /** the push token that the app sent with its last login */
    public volatile String devToken;

    public HomeServer() {
        this("stubs/homeserver/house.json");
    }

    public HomeServer(String dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        HomeServer server = args.length > 1 ? new HomeServer(args[1]) : new HomeServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Home server stand-in on http://127.0.0.1:" + port);
    }

    /** Loads the house and listens on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        house = (Map<String, Object>) new Reader(Files.readString(Path.of(dataFile))).value();
        for (Object o : (List<Object>) house.get("objs")) {
            objects.put(String.valueOf(((Map<String, Object>) o).get("i")), (Map<String, Object>) o);
        }
        ((Map<String, List<Map<String, Object>>>) house.get("lists")).forEach((k, l) -> lists.put(k, new ArrayList<>(l)));
        messages.addAll((List<Map<String, Object>>) house.get("messages"));
        Map<String, Object> root = (Map<String, Object>) ((List<Object>) house.get("structure")).get(0);
        visuId = String.valueOf(root.containsKey("i") ? root.get("i") : root.containsKey("p") ? root.get("p") : root.get("r"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "homeserver-moves");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        running = true;
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        running = false;
        synchronized (this) {
            notifyAll();
        }
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
    }

    /** The commands received, each as sent after "/cmd/", e.g. "key=dim,objIds=D1,value=55". */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** Current value ("#") of an object's key, or null. */
    public synchronized String value(String id, String key) {
        Object o = get(id, key, "#");
        return o == null ? null : String.valueOf(o);
    }

    /** A device changed by itself: the new value reaches the app through /poll. */
    public synchronized void setValue(String id, String key, String value) {
        if (!objects.containsKey(id)) throw new IllegalArgumentException("unknown object " + id);
        set(id, key, "#", value);
    }

    /** An alarm or note from the house; with durationMs > 0 the app shows it as a popup. Returns its id. */
    public synchronized String pushMessage(String text, int severity, boolean needAck, int durationMs) {
        String id = freshId("m", messages);
        Map<String, Object> m = map("id", id, "#", text, "ts", String.valueOf(System.currentTimeMillis()),
                "severity", severity, "needack", needAck ? 1 : 0);
        messages.add(m);
        Map<String, Object> v = map("resp", 1);
        v.putAll(m);
        if (durationMs > 0) v.put("duration", durationMs);
        push(null, true, List.of(entry(visuId, "msg", v)));
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8) : "";
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
            if (path.equals("/charts")) {
                reply(ex, "text/html", charts(id));
            } else if (path.startsWith("/json/login/")) {
                reply(ex, "application/json", login(params(path.substring(12))));
            } else if (path.startsWith("/json/") && path.indexOf('/', 6) > 0) {
                String sid = path.substring(6, path.indexOf('/', 6));
                String what = path.substring(path.indexOf('/', 6) + 1);
                String body;
                synchronized (this) {
                    body = sessions.containsKey(sid) ? null : write(map("error", "unknown session"));
                }
                if (body == null) {
                    if (what.equals("descs")) body = descs().replace("{base}", base);
                    else if (what.equals("structure")) body = structure();
                    else if (what.equals("poll")) body = poll(sid);
                    else if (what.startsWith("cmd/")) body = command(sid, what.substring(4));
                    else body = write(map("error", "unknown request"));
                }
                reply(ex, "application/json", body);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private synchronized String login(Map<String, String> p) {
        for (Object o : (List<Object>) house.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            if (u.get("user").equals(textDecode(p.get("user"))) && u.get("pwd").equals(textDecode(p.get("pwd")))) {
                devToken = p.get("devToken");
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, new ArrayDeque<>());
                return write(map("sessionId", sid));
            }
        }
        return write(map("error", "wrong user or password"));
    }

    private synchronized String descs() {
        return write(map("objs", new ArrayList<>(objects.values()), "descs", house.get("descs")));
    }

    private synchronized String structure() {
        return write(house.get("structure"));
    }

    // Waits up to POLL_WAIT_MS for changes. A batch of a special object goes out alone, plain
    // batches go out together.
    private synchronized String poll(String sid) throws InterruptedException {
        Deque<Batch> q = sessions.get(sid);
        long end = System.currentTimeMillis() + POLL_WAIT_MS;
        for (long left = POLL_WAIT_MS; q.isEmpty() && left > 0 && running; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        List<Object> values = new ArrayList<>();
        Batch b = q.poll();
        if (b != null) {
            values.addAll(b.entries());
            while (!b.special() && !q.isEmpty() && !q.peek().special()) values.addAll(q.poll().entries());
        }
        return write(map("values", values));
    }

    /**
     * Unlike the controller, which acts on the devices, a command here only records its raw text
     * for commands() and rewrites stored values. Those values then reach the app through /poll.
     */
    private synchronized String command(String sid, String raw) {
        commands.add(raw);
        Map<String, String> p = params(raw);
        String key = p.getOrDefault("key", ""), id = p.getOrDefault("objIds", ""), val = p.get("value");
        Map<String, Object> o = objects.get(id);
        if (o == null) return write(map("error", "unknown object " + id));
        String type = String.valueOf(o.get("t"));
        try {
            switch (key) {
                case "tg" -> {
                    String k = has(id, "pw") ? "pw" : has(id, "out") ? "out" : null;
                    if (k != null) set(id, k, "#", num(get(id, k, "#")) == 0 ? "1" : "0");
                }
                case "dim" -> set(id, "cl", "#", pct(val));
                case "w" -> set(id, "cwl", "#", pct(val));
                case "color" -> set(id, "cc", "#", pct(val));
                case "hsv" -> {
                    String[] keys = {"cc", "cs", "cl"};
                    for (int i = 0; i < 3; i++) {
                        set(id, keys[i], "#", String.valueOf(Math.round(Integer.parseInt(val.substring(2 * i, 2 * i + 2), 16) * 100 / 255.0)));
                    }
                }
                case "setpos" -> {
                    halt(id);
                    set(id, "pos", "#", pct(val));
                }
                case "setblades" -> set(id, "pos", "blades", pct(val));
                case "bup", "bdown" -> set(id, "pos", "blades", pct(String.valueOf(num(get(id, "pos", "blades")) + (key.equals("bup") ? -10 : 10))));
                case "up", "down" -> {
                    if (type.equals("fox.tempcontrol")) set(id, "ttemp", "#", fmt(num(get(id, "ttemp", "#")) + (key.equals("up") ? 0.5 : -0.5)));
                    else move(id, key.equals("up") ? 0 : 100, key.equals("up") ? 2 : 3);
                }
                case "open", "close" -> move(id, key.equals("open") ? 100 : 0, key.equals("open") ? 3 : 2);
                case "stop" -> halt(id);
                case "next", "prev", "reset" -> {
                    double step = key.equals("reset") ? 0 : Math.max(0, num(get(id, "pos", "step")) + (key.equals("next") ? 1 : -1));
                    field(id, "pos").put("step", fmt(step));
                    set(id, "pos", "#", key.equals("reset") ? "0" : "100");
                }
                case "call", "off" -> set(id, "active", "#", key.equals("call") ? "1" : "0");
                case "enable" -> set(id, "enabled", "#", fmt(Math.round(num(val))));
                case "mode" -> set(id, "mode", "#", fmt(Math.round(num(val))));
                case "setprof" -> set(id, "curprof", "#", fmt(Math.round(num(val))));
                case "s" -> set(id, "cs", "#", fmt(Math.round(num(val))));
                case "sw" -> set(id, "state", "#", fmt(Math.round(num(val))));
                case "val", "in" -> set(id, "cv", "#", pct(val));
                case "setlv" -> {
                    long lv = Math.round(num(val)), ml = Math.round(num(get(id, "ml", "#")));
                    set(id, "cl", "#", fmt(lv == 100 || ml <= 0 ? lv : Math.min(lv, ml)));
                }
                case "ct" -> set(id, "ct", "#", textDecode(val));
                case "ttemp" -> set(id, "ttemp", "#", fmt(Double.parseDouble(val.replace(',', '.'))));
                case "trigger" -> set(id, "ack", "#", "1");
                case "getscenes", "req" -> sendList(sid, id);
                case "newscene", "delscene", "modscene", "add", "del", "modify" -> editList(key, id, p);
                case "reqmsg" -> {
                    List<Object> out = new ArrayList<>();
                    for (Map<String, Object> m : messages) out.add(entry(visuId, "msg", with(map("resp", 4), m)));
                    // No current and no changed message: the app empties its list.
                    if (out.isEmpty()) out.add(entry(visuId, "msg", map()));
                    push(sid, true, out);
                }
                case "ackmsg", "delmsg" -> {
                    Map<String, Object> m = find(messages, val);
                    if (m != null && key.equals("ackmsg")) {
                        m.put("needack", 0);
                        push(null, true, List.of(entry(visuId, "msg", map("resp", 2, "id", m.get("id"), "needack", 0))));
                    } else if (m != null) {
                        messages.remove(m);
                        push(null, true, List.of(entry(visuId, "msg", map("resp", 3, "id", m.get("id")))));
                    }
                }
                default -> { } // store, button, door openers and the TV keys leave no state here
            }
        } catch (RuntimeException e) {
            return write(map("error", "bad command " + raw));
        }
        return "{}";
    }

    private void sendList(String sid, String id) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : lists.getOrDefault(id, List.of())) out.add(entry(id, "resp", with(map("#", 4), e)));
        push(sid, true, out);
    }

    // Answers a change with the full list; an emptied list (which "#" 4 cannot carry) with a remove entry.
    private void editList(String key, String id, Map<String, String> p) {
        List<Map<String, Object>> l = lists.computeIfAbsent(id, k -> new ArrayList<>());
        Map<String, Object> sub = new LinkedHashMap<>();
        if (p.containsKey("subkeys")) {
            String[] ks = p.get("subkeys").split(";"), vs = p.get("subvals").split(";", -1);
            for (int i = 0; i < ks.length; i++) {
                String v = URLDecoder.decode(vs[i], StandardCharsets.UTF_8);
                sub.put(ks[i], ks[i].equals("id") || ks[i].equals("dur") ? (Object) Long.parseLong(v) : v);
            }
        }
        String val = URLDecoder.decode(p.getOrDefault("value", ""), StandardCharsets.UTF_8);
        Map<String, Object> removed = null;
        switch (key) {
            case "newscene" -> l.add(map("id", freshId("S", l), "name", val, "data", "[]"));
            case "modscene" -> with(find(l, val), sub);
            case "add" -> {
                long max = 0;
                for (Map<String, Object> e : l) max = Math.max(max, Math.round(num(e.get("id"))));
                l.add(with(map("id", max + 1, "cron", val), sub));
            }
            case "modify" -> with(find(l, String.valueOf(sub.get("id"))), sub).put("cron", val);
            default -> { // delscene, del
                removed = find(l, val);
                l.remove(removed);
            }
        }
        if (!l.isEmpty()) sendList(null, id);
        else if (removed != null) push(null, true, List.of(entry(id, "resp", map("#", 2, "id", removed.get("id")))));
    }

    private void move(String id, int target, int ms) {
        if (!has(id, "pos")) return;
        ScheduledFuture<?> f = moves.remove(id);
        if (f != null) f.cancel(false);
        if (has(id, "ms")) set(id, "ms", "#", String.valueOf(ms));
        moves.put(id, timer.schedule(() -> {
            synchronized (this) {
                moves.remove(id);
                set(id, "pos", "#", String.valueOf(target));
                if (has(id, "ms")) set(id, "ms", "#", "1");
            }
        }, MOVE_MS, TimeUnit.MILLISECONDS));
    }

    private void halt(String id) {
        ScheduledFuture<?> f = moves.remove(id);
        if (f != null) f.cancel(false);
        if (has(id, "ms")) set(id, "ms", "#", "1");
    }

    private Map<String, Object> field(String id, String key) {
        Map<String, Object> v = (Map<String, Object>) objects.get(id).computeIfAbsent("v", k -> new LinkedHashMap<>());
        return (Map<String, Object>) v.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private boolean has(String id, String key) {
        Object v = objects.get(id).get("v");
        return v != null && ((Map<String, Object>) v).containsKey(key);
    }

    private Object get(String id, String key, String sub) {
        return objects.containsKey(id) && has(id, key) ? field(id, key).get(sub) : null;
    }

    private void set(String id, String key, String sub, Object value) {
        Map<String, Object> f = field(id, key);
        f.put(sub, value);
        push(null, SPECIAL.contains(String.valueOf(objects.get(id).get("t"))), List.of(entry(id, key, new LinkedHashMap<>(f))));
    }

    // Queues values for one session (or all when sid is null) and wakes the waiting polls.
    private void push(String sid, boolean special, List<Object> entries) {
        if (entries.isEmpty()) return;
        sessions.forEach((s, q) -> {
            if (sid == null || sid.equals(s)) q.add(new Batch(special, entries));
        });
        notifyAll();
    }

    private static Map<String, Object> entry(String id, String key, Object value) {
        return map("i", id, "v", map(key, value));
    }

    private String freshId(String prefix, List<Map<String, Object>> l) {
        String id;
        do id = prefix + nextId++; while (find(l, id) != null);
        return id;
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String id) {
        for (Map<String, Object> e : l) if (String.valueOf(e.get("id")).equals(id)) return e;
        return null;
    }

    private synchronized String charts(String id) {
        Map<String, Object> o = objects.get(id);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        b.append(html(id)).append("</title></head><body><h3>").append(html(id));
        if (o == null) return b.append(": unknown object</h3></body></html>").toString();
        b.append(" (").append(html(String.valueOf(o.get("t")))).append(")</h3><table>");
        Map<String, Object> v = (Map<String, Object>) o.getOrDefault("v", Map.of());
        v.forEach((k, f) -> b.append("<tr><td>").append(html(k)).append("</td><td>")
                .append(html(String.valueOf(((Map<String, Object>) f).get("#")))).append("</td></tr>"));
        return b.append("</table></body></html>").toString();
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : s.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return m;
    }

    // The text screen escapes only space and comma, so '+' stays a plus and a stray '%' stays as typed.
    private static String textDecode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String pct(String v) {
        return fmt(Math.max(0, Math.min(100, Math.round(Double.parseDouble(v)))));
    }

    private static double num(Object o) {
        return o == null ? 0 : Double.parseDouble(String.valueOf(o));
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) {
        m.putAll(more);
        return m;
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                sep = ",";
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) b.append(',');
                write(b, l.get(i));
            }
            b.append(']');
        } else if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o);
        }
    }

    /** Minimal JSON reader: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    private static final class Reader {
        private final String s;
        private int p;

        Reader(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(p++);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(p) == '}') {
                    p++;
                    return m;
                }
                do {
                    ws();
                    expect('"');
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(p++) == ',');
                if (s.charAt(p - 1) != '}') throw new IllegalArgumentException("JSON: '}' expected at " + p);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(p) == ']') {
                    p++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(p++) == ',');
                if (s.charAt(p - 1) != ']') throw new IllegalArgumentException("JSON: ']' expected at " + p);
                return l;
            }
            if (c == '"') return string();
            int start = p - 1;
            while (p < s.length() && "+-.eE0123456789truefalsn".indexOf(s.charAt(p)) >= 0) p++;
            String w = s.substring(start, p);
            return switch (w) {
                case "true" -> true;
                case "false" -> false;
                case "null" -> null;
                default -> w.matches("-?\\d+") ? (Object) Long.parseLong(w) : (Object) Double.parseDouble(w);
            };
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(p++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(p++);
                    switch (c) {
                        case 'n' -> c = '\n';
                        case 't' -> c = '\t';
                        case 'r' -> c = '\r';
                        case 'b' -> c = '\b';
                        case 'f' -> c = '\f';
                        case 'u' -> {
                            c = (char) Integer.parseInt(s.substring(p, p + 4), 16);
                            p += 4;
                        }
                        default -> { }
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(p++) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (p - 1));
        }

        private void ws() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }
    }
}
