// Stand-in for the diagnosis server, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers POST validate and POST predict (multipart form, part "img"; predict's "lang" part is taken,
// answers are in English) with JSON in the shapes of ValidResult and Predict. Every answer is
// measured from the uploaded picture: its size, brightness and contrast decide whether it is good
// enough, and the dark spot in it (its area, its evenness of colour and its asymmetry) decides the
// risk. It is no medical model.
// Start: java stubs/test/java/com/alsavo/dermadoc/host/DiagnosisServer.java [port]   (default 8099)
package com.alsavo.dermadoc.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class DiagnosisServer {
    static final int MIN_SIDE = 64;
    private static final AtomicInteger checks = new AtomicInteger();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/validate", exchange -> answer(exchange, true));
        server.createContext("/predict", exchange -> answer(exchange, false));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Diagnosis server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static void answer(HttpExchange exchange, boolean validate) throws IOException {
        int status = 200;
        String json;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            json = "{\"error\":\"POST only\"}";
        } else {
            Map<String, String> parts = parts(exchange);
            String img = parts.get("img");
            if (img == null) {
                status = 400;
                json = "{\"error\":\"no img part\"}";
            } else {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(img.getBytes(StandardCharsets.ISO_8859_1)));
                if (validate) json = validate(image);
                else if (image == null) {
                    status = 422;
                    json = "{\"error\":\"not an image\"}";
                } else json = predict(image);
            }
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form's parts by name; bytes kept one char each (ISO-8859-1). */
    private static Map<String, String> parts(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headersEnd + 4);
            parts.put(name, content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return parts;
    }

    /** Luminance 0-255 of each pixel, row by row. */
    private static double[] luminance(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        double[] lum = new double[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                lum[y * w + x] = 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
            }
        return lum;
    }

    private static double mean(double[] values) {
        double sum = 0;
        for (double v : values) sum += v;
        return sum / values.length;
    }

    private static double deviation(double[] values, double mean) {
        double sum = 0;
        for (double v : values) sum += (v - mean) * (v - mean);
        return Math.sqrt(sum / values.length);
    }

    /** Good: decodable, both sides at least MIN_SIDE, not too dark or bright, with contrast. */
    static String validate(BufferedImage image) {
        double prob = 0;
        if (image != null && Math.min(image.getWidth(), image.getHeight()) >= MIN_SIDE) {
            double[] lum = luminance(image);
            double mean = mean(lum);
            double exposure = mean < 20 || mean > 235 ? 0.3 : 1.0;
            prob = Math.min(1.0, deviation(lum, mean) / 24.0) * exposure;
        }
        boolean good = prob >= 0.5;
        return String.format(Locale.US, "{\"isgood\":%b,\"class\":%d,\"prob\":%.3f}", good, good ? 1 : 0, prob);
    }

    static String predict(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        double[] lum = luminance(image);
        double mean = mean(lum), dev = deviation(lum, mean);
        double threshold = mean - dev / 2;

        // The spot: pixels darker than the threshold; its centre, area and evenness.
        long count = 0, sumX = 0, sumY = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (lum[y * w + x] < threshold) { count++; sumX += x; sumY += y; }
        if (count == 0) count = 1;
        int cx = (int) (sumX / count), cy = (int) (sumY / count);
        double[] spot = new double[(int) count];
        int i = 0, mismatched = 0;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean in = lum[y * w + x] < threshold;
                if (in && i < spot.length) spot[i++] = lum[y * w + x];
                int mx = 2 * cx - x;
                boolean mirrorIn = mx >= 0 && mx < w && lum[y * w + mx] < threshold;
                if (in && !mirrorIn) mismatched++;
            }
        double area = (double) count / (w * h);
        double asymmetry = Math.min(1.0, (double) mismatched / count);
        double unevenness = Math.min(1.0, deviation(spot, mean(spot)) / 40.0);
        double score = Math.min(1.0, 0.4 * asymmetry + 0.4 * unevenness + 0.2 * Math.min(1.0, area * 4));

        String risk = score < 0.2 ? "low" : score < 0.45 ? "medium" : "high";
        String[][] classes = {
            {"nevus", "NV", "Benign nevus", "low", "No treatment is needed.", "Check the mole again in a year."},
            {"atypical nevus", "AN", "Atypical nevus", "medium", "Watch the mole for changes.", "Check the mole again in three months."},
            {"melanoma", "MEL", "Melanoma", "high", "See a dermatologist for a biopsy.", "Make an appointment with a dermatologist soon."}};
        double[] weights = {Math.pow(1 - score, 2), 2 * score * (1 - score), Math.pow(score, 2)};
        int top = risk.equals("low") ? 0 : risk.equals("medium") ? 1 : 2;
        String[] c = classes[top];
        String description = "Risk assessment: " + risk + "\nDiagnosis: " + c[2] + "\nTreatment: " + c[4] + "\nAdvice: " + c[5];

        StringBuilder topn = new StringBuilder();
        for (int k = 0; k < classes.length; k++) {
            if (k > 0) topn.append(',');
            topn.append(String.format(Locale.US,
                "{\"class\":\"%s\",\"class_raw\":\"%s\",\"description\":\"%s\",\"desease\":\"%s\",\"prob\":%.3f,\"risk_level\":\"%s\"}",
                classes[k][0], classes[k][1], classes[k][4], classes[k][2], weights[k], classes[k][3]));
        }
        int id = checks.incrementAndGet();
        String name = "check_" + id + ".jpg";
        return String.format(Locale.US,
            "{\"atlas_page_link\":\"\",\"check_cx\":%d,\"check_cy\":%d,\"check_cz\":%d,\"check_datetime\":\"%s\","
                + "\"check_id\":%d,\"class\":\"%s\",\"class_raw\":\"%s\",\"colored_s3_url\":\"\",\"description\":\"%s\","
                + "\"desease\":\"%s\",\"high_risk_prob\":%.3f,\"image_url\":\"\",\"lesion_code\":\"%s\",\"masked_s3_url\":\"\","
                + "\"patient_id\":null,\"prob\":%d,\"risk_level\":\"%s\",\"s3_name\":\"%s\",\"s3_url\":\"\","
                + "\"short_recommendation\":\"%s\",\"uid\":\"%s\",\"id\":%d,\"topn\":[%s]}",
            cx, cy, count, LocalDateTime.now().withNano(0), id, c[0], c[1], description.replace("\n", "\\n"),
            c[2], score, c[1], Math.round(100 * weights[top] / (weights[0] + weights[1] + weights[2])), risk, name,
            c[5], UUID.randomUUID(), id, topn);
    }
}
