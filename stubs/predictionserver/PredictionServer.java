// Local replacement for the prediction server the API client (com.solrefen.api.*) calls (an outside host, not
// rebuilt): a plain JDK HTTP server on loopback answering /servers, /ping, /cell/login, /announce, /cell/notify,
// /cell/predict and /cell/spredict under /beta081. Predictions come from words.txt ("word count next count ...":
// the 1000 commonest words of the fortune texts the built-in English model was made from, each with the words that
// followed it 5+ times). server_key.pem is the private key of res/raw/client_resource.der (made for this project).
// Start from the project root: java stubs/predictionserver/PredictionServer.java [port]; then set the app's
// preference CURRENT_SERVER to the printed base URL.
package predictionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PredictionServer {
    private static final Path DIR = Paths.get("stubs", "predictionserver");
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> next = new HashMap<>();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();
    private final Random random = new Random();
    private final PrivateKey key;

    private PredictionServer() throws Exception {
        for (String line : Files.readAllLines(DIR.resolve("words.txt"))) {
            String[] f = line.split(" ");
            counts.put(f[0], Integer.parseInt(f[1]));
            Map<String, Integer> after = new HashMap<>();
            for (int i = 2; i < f.length; i += 2) after.put(f[i], Integer.parseInt(f[i + 1]));
            next.put(f[0], after);
        }
        String pem = new String(Files.readAllBytes(DIR.resolve("server_key.pem")), StandardCharsets.US_ASCII);
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
            Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
    }

    /** Starts the service on 127.0.0.1:port (0 picks a free port); its base URL is http://127.0.0.1:port/beta081. */
    public static HttpServer start(int port) throws Exception {
        PredictionServer s = new PredictionServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/beta081";
        route(server, "/servers", q -> "<?xml version=\"1.0\" encoding=\"utf-8\"?><Servers><Server Name=\"Local\">" + base
            + "</Server></Servers>");
        route(server, "/ping", q -> "SERVICE OK");
        route(server, "/cell/login", q -> q.getOrDefault("d", "").isEmpty() ? error(6, "No device id") : s.newId());
        route(server, "/announce", q -> s.ids.contains(q.get("t")) ? "OK" : error(1, "User does not exist"));
        route(server, "/cell/notify", q -> s.ids.contains(q.get("i")) ? "OK" : error(1, "User does not exist"));
        route(server, "/cell/predict", q -> s.ids.contains(q.get("i")) ? s.predict(q.get("l"), q.get("t")) : error(1, "User does not exist"));
        route(server, "/cell/spredict", s::securePredict);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("CURRENT_SERVER=http://127.0.0.1:" + server.getAddress().getPort() + "/beta081");
    }

    private static void route(HttpServer server, String path, Function<Map<String, String>, String> answer) {
        server.createContext("/beta081" + path, ex -> {
            String text;
            try {
                text = answer.apply(query(ex));
            } catch (RuntimeException e) {
                text = error(-1, e.toString().replace(';', ','));
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            m.put(kv.substring(0, i < 0 ? kv.length() : i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String error(int code, String desc) {
        return "!ErrCode:" + code + ";ErrDesc:" + desc;
    }

    private synchronized String newId() {
        String id;
        do {
            id = "U" + Integer.toString(random.nextInt(Integer.MAX_VALUE), 36);
        } while (!ids.add(id));
        return id;
    }

    /** "<confidence><typed part>;<word>;<score><word>;...": up to 8 words starting with the part of the word typed (the
     * end of the context), those that followed the word before first (by pair count), then by count. */
    private String predict(String context, String word) {
        String[] words = context.toLowerCase().split(" ", -1);
        String typed = words[words.length - 1];
        Map<String, Integer> pairs = words.length > 1 ? next.getOrDefault(words[words.length - 2], Map.of()) : Map.of();
        List<String> best = counts.keySet().stream().filter(w -> w.startsWith(typed))
            .sorted(Comparator.comparing((String w) -> pairs.getOrDefault(w, 0)).thenComparing(counts::get).reversed())
            .limit(8).collect(Collectors.toList());
        StringBuilder sb = new StringBuilder().append(best.isEmpty() || !pairs.containsKey(best.get(0)) ? 3 : 8)
            .append(typed).append(';').append(word);
        for (int i = 0; i < best.size(); i++) sb.append(';').append(9 - i).append(best.get(i));
        return URLEncoder.encode(sb.toString(), StandardCharsets.UTF_8);
    }

    /** f is the id, RSA-encrypted with the certificate's key ("X" + id when the client could not encrypt); l, t and
     * the answer are AES-encrypted with the key the client derives from the id. */
    private String securePredict(Map<String, String> q) {
        try {
            String f = q.get("f");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            String id = f.startsWith("X") ? f.substring(1)
                : new String(rsa.doFinal(Base64.getMimeDecoder().decode(f)), StandardCharsets.US_ASCII);
            SecretKeySpec aes = new SecretKeySpec(pbeKey(id), 0, 16, "AES");
            String answer = ids.contains(id) ? predict(aes(aes, Cipher.DECRYPT_MODE, q.get("l")), aes(aes, Cipher.DECRYPT_MODE, q.get("t")))
                : error(1, "User does not exist");
            return aes(aes, Cipher.ENCRYPT_MODE, answer);
        } catch (Exception e) {
            return error(2, "Cannot read the request");
        }
    }

    private static String aes(SecretKeySpec key, int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, key);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
            : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The key of SecretKeyFactory "PBEWITHHMACSHA1" (BouncyCastle: PKCS#12 key derivation, MAC material, SHA-1,
     * 160 bits) for the id, with the client's 8 zero salt bytes and 101 iterations; one SHA-1 block is enough. */
    private static byte[] pbeKey(String id) throws Exception {
        byte[] block = new byte[192];
        Arrays.fill(block, 0, 64, (byte) 3);
        byte[] password = (id + '\0').getBytes(StandardCharsets.UTF_16BE);
        for (int i = 0; i < 64; i++) block[128 + i] = password[i % password.length];
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] a = sha1.digest(block);
        for (int i = 1; i < 101; i++) a = sha1.digest(a);
        return a;
    }
}
