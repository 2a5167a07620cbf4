// Stand-in for the app's ad server, which is not rebuilt: a small HTTP server on this machine.
// The app keeps its own ad address; its HTTP reaches this server through the JVM's proxy settings
// (http.proxyHost / http.proxyPort), so requests are answered by path:
//   /ads/ads.php     the ad, as JSON made from this server's settings (or the raw body it is given)
//   anything else    the banner image, a solid PNG
// Start: java stubs/test/adserver/AdServer.java PORT STATE IMAGE_URL ADS_URL
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {

    private final HttpServer server;
    private final AtomicInteger answered = new AtomicInteger();
    private volatile String body;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads/ads.php", exchange -> answer(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", exchange -> answer(exchange, "image/png", banner()));
        server.start();
    }

    /** Answers the next ad requests with this state, image address and ad address. */
    public void setAd(int state, String imageUrl, String adsUrl) {
        body = "{\"ads_state\":" + state + ",\"image_url\":\"" + imageUrl + "\",\"ads_url\":\"" + adsUrl + "\"}";
    }

    /** Answers the next ad requests with this body as it is. */
    public void setBody(String body) {
        this.body = body;
    }

    /** How many requests have been answered in full. */
    public int answered() {
        return answered.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        answered.incrementAndGet();
    }

    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, new Color(255, 152, 0).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]));
        server.setAd(Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("ad server stand-in listening on 127.0.0.1:" + args[0]);
    }
}
