/*
 * Stand-in for the daily-readings web service, which can't be had here. It serves the four scripts
 * the app calls (langsService, labelsListService, entryOfTheDayService, prayersService) on
 * 127.0.0.1 with the JDK's HTTP server. Every answer is computed from the request and the language
 * files in stubs/data; a calendar it does not hold answers "No data found".
 */
package org.cyrelio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyReadingsService {

    private static final String NO_DATA = "No data found";

    /** Language files, in file-name order. */
    private final JSONObject[] languages;
    private HttpServer server;

    public DailyReadingsService(File data_dir) throws IOException, JSONException {
        File[] files = data_dir.listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        languages = new JSONObject[files.length];
        for (int i = 0; i < files.length; i++) {
            languages[i] = new JSONObject(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
        }
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL the app's scripts hang from. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webServices/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webServices/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body;
        try {
            body = answer(script, query);
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? NO_DATA : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (body == null ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON text of the answer, or null when there is none. */
    private String answer(String script, Map<String, String> query) throws JSONException {
        if (script.equals("langsService.php")) {
            JSONArray list = new JSONArray();
            for (JSONObject language : languages) {
                JSONArray calendars = language.getJSONArray("calendars");
                for (int i = 0; i < calendars.length(); i++) {
                    JSONObject calendar = calendars.getJSONObject(i);
                    list.put(new JSONObject().put("code", language.getString("code"))
                            .put("calendarCode", calendar.getString("calendarCode"))
                            .put("name", calendar.getString("name")));
                }
            }
            return list.toString();
        }
        String calendar_code = query.get("language");
        JSONObject language = languageOf(calendar_code);
        if (language == null) {
            return null;
        }
        switch (script) {
            case "labelsListService.php":
                return language.getJSONObject("labels").toString();
            case "prayersService.php":
                JSONArray prayers = language.getJSONArray("prayers");
                JSONArray list = new JSONArray();
                for (int i = 0; i < prayers.length(); i++) {
                    JSONObject prayer = new JSONObject(prayers.getJSONObject(i).toString());
                    // The service sends each text as a JSON array encoded in a string.
                    prayer.put("text", prayer.getJSONArray("text").toString());
                    list.put(prayer);
                }
                return list.toString();
            case "entryOfTheDayService.php":
                LocalDate date = LocalDate.of(Integer.parseInt(query.get("year")),
                        Integer.parseInt(query.get("month")), Integer.parseInt(query.get("day")));
                return entry(language, calendar_code, date).toString();
            default:
                return null;
        }
    }

    /**
     * Builds the day's entry from the language's texts, chosen by the day number and the calendar:
     * one to three readings, a comment on two days out of three, and two saints.
     */
    private JSONObject entry(JSONObject language, String calendar_code, LocalDate date) throws JSONException {
        JSONArray calendars = language.getJSONArray("calendars");
        int calendar_index = 0;
        while (!calendars.getJSONObject(calendar_index).getString("calendarCode").equals(calendar_code)) {
            calendar_index++;
        }
        int n = (int) Math.floorMod(date.toEpochDay() + calendar_index, 1000000L);
        JSONObject labels = language.getJSONObject("labels");
        String title = labels.getString(String.format("iph_text_%03d", 56 + date.getDayOfWeek().getValue()))
                + " " + date.getDayOfMonth()
                + " " + labels.getString(String.format("iph_text_%03d", 63 + date.getMonthValue()))
                + " " + date.getYear()
                + " - " + calendars.getJSONObject(calendar_index).getString("title");

        JSONObject entry = new JSONObject();
        entry.put("day", new JSONObject().put("dayTitle", title));
        entry.put("gsp", pick(language, "gospels", n));
        entry.put("comment", n % 3 == 2 ? "" : pick(language, "comments", n));
        JSONArray readings = language.getJSONArray("readings");
        for (int i = 0; i < 3; i++) {
            boolean present = i == 0 || (i == 1 && n % 2 == 0) || (i == 2 && n % 4 == 0);
            entry.put("text" + (i + 1), present ? readings.getJSONObject((n + i) % readings.length()) : "");
        }
        JSONArray saints = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject saint = new JSONObject(pick(language, "saints", n + i).toString());
            saint.put("hasBio", !saint.getString("life").equals(""));
            saints.put(saint);
        }
        entry.put("saints", saints);
        return entry;
    }

    private static JSONObject pick(JSONObject language, String key, int n) throws JSONException {
        JSONArray array = language.getJSONArray(key);
        return array.getJSONObject(n % array.length());
    }

    private JSONObject languageOf(String calendar_code) throws JSONException {
        for (JSONObject language : languages) {
            JSONArray calendars = language.getJSONArray("calendars");
            for (int i = 0; i < calendars.length(); i++) {
                if (calendars.getJSONObject(i).getString("calendarCode").equals(calendar_code)) {
                    return language;
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
