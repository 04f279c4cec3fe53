// Stand-in for the remote image service that lifts the shadows off a page, JDK only:
//   java stubs/server/ShadowServer.java PORT DELAY_MS
// POST /shadow/upload (soft, image_base64, index, sign = MD5(soft + MD5(image) + key)): code 200
// with a new task id and the index, or 401 for a wrong sign.
// POST /shadow/check (soft, id, sign = MD5(soft + id + key)): code 102 until DELAY_MS after the
// upload, then 200 with the page, each pixel divided by the brightest of its row; 404 for an
// unknown id.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class ShadowServer {

    static final String KEY = "YOUR_API_KEY";
    static final Map<String, Task> TASKS = new ConcurrentHashMap<>();
    static long delay;

    record Task(long time, byte[] image) {
    }

    public static void main(String[] args) throws IOException {
        delay = Long.parseLong(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/shadow/upload", ex -> reply(ex, upload(form(ex))));
        server.createContext("/shadow/check", ex -> reply(ex, check(form(ex))));
        server.start();
        System.out.println("ShadowServer on port " + args[0] + ", results " + delay + " ms after upload");
    }

    static String upload(Map<String, String> form) {
        byte[] image = Base64.getMimeDecoder().decode(form.getOrDefault("image_base64", ""));
        if (!md5((form.get("soft") + md5(image) + KEY).getBytes(StandardCharsets.UTF_8)).equals(form.get("sign"))) {
            return "{\"code\":401}";
        }
        String id = "task" + (TASKS.size() + 1);
        TASKS.put(id, new Task(System.currentTimeMillis(), image));
        return "{\"code\":200,\"data\":{\"id\":\"" + id + "\",\"index\":" + form.get("index") + "}}";
    }

    static String check(Map<String, String> form) throws IOException {
        String id = form.get("id");
        String data = ",\"data\":{\"imgId\":\"" + id + "\"";
        Task task = TASKS.get(id);
        if (!md5((form.get("soft") + id + KEY).getBytes(StandardCharsets.UTF_8)).equals(form.get("sign"))) {
            return "{\"code\":401" + data + "}}";
        }
        if (task == null) {
            return "{\"code\":404" + data + "}}";
        }
        if (System.currentTimeMillis() < task.time() + delay) {
            return "{\"code\":102" + data + "}}";
        }
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(task.image()));
        if (page == null) {
            return "{\"code\":415" + data + "}}";
        }
        BufferedImage lifted = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < page.getHeight(); y++) {
            int brightest = 1;
            for (int x = 0; x < page.getWidth(); x++) {
                int rgb = page.getRGB(x, y);
                brightest = Math.max(brightest, Math.max(rgb >> 16 & 255, Math.max(rgb >> 8 & 255, rgb & 255)));
            }
            for (int x = 0; x < page.getWidth(); x++) {
                int rgb = page.getRGB(x, y);
                int r = (rgb >> 16 & 255) * 255 / brightest, g = (rgb >> 8 & 255) * 255 / brightest, b = (rgb & 255) * 255 / brightest;
                lifted.setRGB(x, y, r << 16 | g << 8 | b);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(lifted, "jpg", jpeg);
        return "{\"code\":200" + data + ",\"image_base64\":\"" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}}";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
