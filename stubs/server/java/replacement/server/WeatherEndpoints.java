package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The weather server of the weather module (http://weather-api.example:7130/wonderweather/):
 * current weather, air quality, 7-day forecast, indices, 24 hours and feel temperature of the city
 * named by city_code, the nearest city to a position, and feedback. The weather of each city comes
 * from stubs/server/weather-data.json; each other city of the app's city table gets a copy of the
 * nearest city's weather under its own code and names. All are kept in memory, where tests may change them.
 */
public final class WeatherEndpoints {

    private static final String PATH = "/wonderweather/";
    private static final String DATA_FILE = "stubs/server/weather-data.json";
    /** The app's city table: code, English name, name, ..., province (7th), ..., longitude, latitude. */
    private static final String CITY_TABLE = "src/main/res/raw/citys.txt";

    /*
     * The state is kept in java.util objects hung on the JVM's system properties, so that it is one
     * for the whole JVM: Robolectric loads this class anew in each of its sandboxes, while the
     * server started from the first one answers them all.
     */
    private static final String STATE_KEY = "replacement.server.WeatherEndpoints.state";
    /** City code to the city's JSON text. */
    private static final Map<String, String> CITIES = sharedState("cities", new LinkedHashMap<String, String>());
    private static final List<Map<String, String>> FEEDBACK = sharedState("feedback", new ArrayList<Map<String, String>>());

    private WeatherEndpoints() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T sharedState(String name, T initial) {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Map<String, Object> state = (Map<String, Object>) properties.get(STATE_KEY);
            if (state == null) {
                state = new HashMap<String, Object>();
                properties.put(STATE_KEY, state);
            }
            if (!state.containsKey(name)) {
                state.put(name, initial);
            }
            return (T) state.get(name);
        }
    }

    private static JsonObject city(String cityCode) {
        synchronized (CITIES) {
            String json = CITIES.get(cityCode);
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        }
    }

    public static void register(HttpServer server) {
        loadCities();
        server.createContext(PATH, WeatherEndpoints::handle);
    }

    private static void loadCities() {
        synchronized (CITIES) {
            if (CITIES.isEmpty()) {
                readCities();
            }
        }
    }

    private static void readCities() {
        Path file = Paths.get(System.getProperty("user.dir"), DATA_FILE);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonArray cities = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("cities");
            List<JsonObject> given = new ArrayList<JsonObject>();
            for (JsonElement city : cities) {
                CITIES.put(city.getAsJsonObject().get("city_code").getAsString(), city.toString());
                given.add(city.getAsJsonObject());
            }
            for (String line : Files.readAllLines(Paths.get(System.getProperty("user.dir"), CITY_TABLE), StandardCharsets.UTF_8)) {
                String[] data = line.trim().split("\\s+");
                if (data.length >= 12 && !CITIES.containsKey(data[0])) {
                    double lng = Double.parseDouble(data[10]);
                    double lat = Double.parseDouble(data[11]);
                    JsonObject city = nearest(given, lat, lng).deepCopy();
                    city.addProperty("city_code", data[0]);
                    city.addProperty("city_name", data[2]);
                    city.addProperty("city_name_en", data[1]);
                    city.addProperty("province", data[6]);
                    city.addProperty("lng", lng);
                    city.addProperty("lat", lat);
                    CITIES.put(data[0], city.toString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("weather data " + file + " or the city table unreadable", e);
        }
    }

    private static JsonObject nearest(Iterable<JsonObject> cities, double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject city : cities) {
            double dLat = city.get("lat").getAsDouble() - lat;
            double dLng = (city.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = city;
            }
        }
        return nearest;
    }

    /** Feedback received so far, each with "con" and "tel". */
    public static List<Map<String, String>> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<Map<String, String>>(FEEDBACK);
        }
    }

    /** Changes the city's current temperature from now on. */
    public static void setCurrentTemperature(String cityCode, String temperature) {
        loadCities();
        synchronized (CITIES) {
            JsonObject city = city(cityCode);
            city.getAsJsonObject("current").addProperty("temperature", temperature);
            CITIES.put(cityCode, city.toString());
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());
        String cityCode = query.get("city_code");
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));

        JsonObject answer;
        switch (command) {
            case "location":
                answer = location(query);
                break;
            case "feedback":
                answer = feedback(body);
                break;
            case "androiduploadtoken":
                answer = ok("error");
                break;
            default:
                JsonObject city = cityCode == null ? null : city(cityCode);
                answer = city == null ? unknown(cityCode) : weather(command, city);
                break;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.has("status") ? answer.remove("status").getAsInt() : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject weather(String command, JsonObject city) {
        switch (command) {
            case "current":
                return current(city);
            case "air":
                return air(city);
            case "forecast":
                return forecast(city);
            case "index":
                return index(city);
            case "weather24":
                return weather24(city);
            case "feeltemp":
                return feelTemperature(city);
            default:
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 404);
                answer.addProperty("error", "404");
                answer.addProperty("retInfo", "no such command: " + command);
                return answer;
        }
    }

    private static JsonObject current(JsonObject city) {
        JsonObject now = city.getAsJsonObject("current");
        JsonObject instant = new JsonObject();
        instant.addProperty("temperature", now.get("temperature").getAsString());
        instant.addProperty("humidy", now.get("humidity").getAsString());
        instant.addProperty("wind", now.get("wind").getAsString());
        instant.addProperty("wind_direction", now.get("wind_direction").getAsString());
        instant.addProperty("weather", now.get("weather").getAsString());
        instant.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        JsonObject answer = ok("error");
        answer.addProperty("error", "00000");
        answer.addProperty("error_info", "ok");
        answer.addProperty("city_code", city.get("city_code").getAsString());
        answer.addProperty("city_name", city.get("city_name").getAsString());
        answer.add("instant_weather", instant);
        return answer;
    }

    private static JsonObject air(JsonObject city) {
        JsonObject data = city.getAsJsonObject("air").deepCopy();
        data.addProperty("date", LocalDate.now().toString());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "00000");
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    /** Seven days from yesterday on. */
    private static JsonObject forecast(JsonObject city) {
        JsonArray days = new JsonArray();
        JsonArray forecast = city.getAsJsonArray("forecast");
        LocalDate day = LocalDate.now().minusDays(1);
        for (JsonElement element : forecast) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("time", day.toString());
            days.add(item);
            day = day.plusDays(1);
        }
        JsonObject answer = ok("error");
        answer.add("forecast", days);
        return answer;
    }

    private static JsonObject index(JsonObject city) {
        JsonObject answer = ok("error");
        answer.add("data", city.getAsJsonArray("indices").deepCopy());
        return answer;
    }

    private static JsonObject weather24(JsonObject city) {
        JsonArray hours = new JsonArray();
        JsonArray data = city.getAsJsonArray("hours");
        for (int hour = 0; hour < data.size(); hour++) {
            JsonObject source = data.get(hour).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("time", String.format("%02d:00", hour));
            item.addProperty("temperature", source.get("temperature").getAsString());
            item.addProperty("weather", source.get("weather").getAsString());
            item.addProperty("icon", source.get("weather").getAsString());
            hours.add(item);
        }
        JsonObject answer = ok("error");
        answer.add("weather24", hours);
        return answer;
    }

    private static JsonObject feelTemperature(JsonObject city) {
        JsonObject data = new JsonObject();
        data.addProperty("feel_temperature", city.get("feel_temperature").getAsString());
        JsonObject answer = ok("error");
        answer.add("data", data);
        return answer;
    }

    /** The city nearest to lat/lng. */
    private static JsonObject location(Map<String, String> query) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (RuntimeException e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("error", "400");
            answer.addProperty("retInfo", "lat and lng needed");
            return answer;
        }
        List<JsonObject> cities = new ArrayList<JsonObject>();
        synchronized (CITIES) {
            for (String json : CITIES.values()) {
                cities.add(JsonParser.parseString(json).getAsJsonObject());
            }
        }
        JsonObject nearest = nearest(cities, lat, lng);
        JsonObject data = new JsonObject();
        data.addProperty("namecn", nearest.get("city_name").getAsString());
        data.addProperty("areaid", nearest.get("city_code").getAsString());
        data.addProperty("provcn", nearest.get("province").getAsString());
        JsonObject answer = ok("error");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject feedback(String body) {
        JsonObject answer;
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            Map<String, String> item = new HashMap<String, String>();
            item.put("con", json.has("con") ? json.get("con").getAsString() : null);
            item.put("tel", json.has("tel") ? json.get("tel").getAsString() : null);
            if (item.get("con") == null || item.get("con").isEmpty()) {
                answer = new JsonObject();
                answer.addProperty("error", "400");
                answer.addProperty("retInfo", "feedback without content");
                return answer;
            }
            synchronized (FEEDBACK) {
                FEEDBACK.add(item);
            }
            log("Weather feedback: " + item.get("con") + " (contact " + item.get("tel") + ")");
            answer = ok("error");
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("error", "400");
            answer.addProperty("retInfo", "feedback is not JSON");
        }
        return answer;
    }

    private static JsonObject unknown(String cityCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", "404");
        answer.addProperty("retInfo", "no weather for city " + cityCode);
        return answer;
    }

    private static JsonObject ok(String codeName) {
        JsonObject answer = new JsonObject();
        answer.addProperty(codeName, "0");
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        String text = "[weather] " + line;
        System.out.println(text);
        try {
            Files.write(Paths.get("/tmp/replacement-server.log"), (text + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            // the log file is a convenience only
        }
    }
}
