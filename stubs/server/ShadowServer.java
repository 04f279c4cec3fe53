// Stand-in for the remote image service that lifts the shadows off a page, JDK only:
//   java stubs/server/ShadowServer.java PORT DELAY_MS
// POST /shadow/upload (soft, image_base64, index, sign = MD5(soft + MD5(image) + key)): code 200
// with a new task id and the index, or 401 for a wrong sign.
// POST /shadow/check (soft, id, sign): code 102 until DELAY_MS after the upload, then 200 with the
// page, each pixel divided by the brightest of its row; 404 for an unknown id.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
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
        if (task == null) {
            return "{\"code\":404" + data + "}}";
        }
        if (System.currentTimeMillis() < task.time() + delay) {
            return "{\"code\":102" + data + "}}";
        }
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(task.image()));
        BufferedImage lifted = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
        lifted.getGraphics().drawImage(page, 0, 0, null);
        WritableRaster raster = lifted.getRaster();
        for (int y = 0; y < page.getHeight(); y++) {
            int[] row = raster.getPixels(0, y, page.getWidth(), 1, (int[]) null);
            int brightest = Math.max(1, Arrays.stream(row).max().getAsInt());
            for (int i = 0; i < row.length; i++) {
                row[i] = row[i] * 255 / brightest;
            }
            raster.setPixels(0, y, page.getWidth(), 1, row);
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
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
