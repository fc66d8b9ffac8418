// Stand-in for the public weather service, which can't be reached here: answers
// GET /forecastrss?lat=..&lon=.. in the service's JSON shape with the place of places.csv nearest
// to the asked position. Start: java stubs/weather/WeatherServer.java [port] [places file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class WeatherServer {

    public static void main(String[] args) throws IOException {
        // With no arguments it listens on port 8765 and reads the places file by a path relative
        // to the working directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String file = args.length > 1 ? args[1] : "stubs/weather/places.csv";
        // Each line that is not blank and does not start with # is split on commas. Columns used
        // below are 0 city, 1 latitude, 2 longitude, 3 current temperature, 4 high and 5 low.
        List<String[]> places = Files.readAllLines(Paths.get(file)).stream()
                .filter(line -> !line.startsWith("#") && !line.trim().isEmpty())
                .map(line -> line.split(",")).collect(Collectors.toList());
        // The server binds to loopback only, and a backlog of 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forecastrss", exchange -> answer(exchange, places));
        server.start();
        System.out.println("weather stand-in on http://127.0.0.1:" + port + "/forecastrss");
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Values are not URL-decoded. A pair without '=' maps to "", and a repeated key keeps its
        // last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        try {
            // A missing lat or lon reaches parseDouble as null and throws NullPointerException.
            // That exception and malformed numbers both end in the 400 reply.
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            // The strict < keeps the first listed place when two places are equally near.
            String[] nearest = places.get(0);
            for (String[] place : places)
                if (distance(place, lat, lon) < distance(nearest, lat, lon))
                    nearest = place;
            // Fields are inserted as written in the file. The low comes from column 5 and the high
            // from column 4.
            send(exchange, 200, String.format(Locale.US,
                    "{\"location\":{\"city\":\"%s\",\"lat\":%s,\"long\":%s},"
                            + "\"current_observation\":{\"condition\":{\"temperature\":%s}},"
                            + "\"forecasts\":[{\"low\":%s,\"high\":%s}]}",
                    nearest[0], nearest[1], nearest[2], nearest[3], nearest[5], nearest[4]));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"error\":\"lat and lon are required\"}");
        }
    }

    /** Squared angle on a sphere's surface, small-distance approximation, good for ranking. */
    private static double distance(String[] place, double lat, double lon) {
        double dLat = Double.parseDouble(place[1]) - lat;
        // This wraps the difference into [-180, 180). For example, a place at 179 asked from -179
        // gives (358+540)%360-180 = -2.
        double dLon = (Double.parseDouble(place[2]) - lon + 540) % 360 - 180;
        // Longitude degrees shrink toward the poles, so at latitude 60 the difference is halved.
        dLon *= Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The body length is known beforehand, so the response is sent with a fixed
        // Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
