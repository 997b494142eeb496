// Stand-in for the app's backend API and for the video-info service that the two extractor
// stand-ins ask, plus the media that the player fetches. It runs on this machine (okhttp's
// MockWebServer) and answers from the data files in stubs/server/data and stubs/server/media;
// "{base}" in them becomes this server's own address. start() points the app at it.
package com.evnono.flowers.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer extends Dispatcher {
    public static final String API_KEY = "Android";
    public static final String REQUESTED_WITH = "Android-App";
    public static final int PAGE_SIZE = 6;
    private static final Path DIR = Paths.get("stubs", "server");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonElement> data = new HashMap<>();
    private final Gson gson = new Gson();
    private String base;

    /** Starts the server on a free local port and points the app and the extractors at it. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.setDispatcher(standIn);
        standIn.server.start();
        standIn.base = standIn.server.url("/").toString();
        for (String name : new String[]{"app", "sliders", "programs", "videos", "live", "video-info"}) {
            String text = new String(Files.readAllBytes(DIR.resolve("data/" + name + ".json")), StandardCharsets.UTF_8);
            standIn.data.put(name, standIn.gson.fromJson(text.replace("{base}", standIn.base), JsonElement.class));
        }
        System.setProperty("flowers.api.url", standIn.base);
        System.setProperty("flowers.videoinfo.url", standIn.base);
        return standIn;
    }

    /** The loaded data of one file, for a caller that wants to serve something else. */
    public JsonElement data(String name) {
        return data.get(name);
    }

    public MockWebServer server() {
        return server;
    }

    public String url(String path) {
        return base + path;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String[] parts = request.getRequestUrl().encodedPath().substring(1).split("/");
        try {
            if (parts[0].equals("tv") && parts.length == 3) {
                if (!API_KEY.equals(request.getHeader("X-Api-Key"))) return error(401, "Invalid API key");
                switch (parts[1]) {
                    case "getApps": return json(data.get("app"));
                    case "getSliders": return json(data.get("sliders"));
                    case "getPrograms": return json(data.get("programs"));
                    case "getLiveStreams": return json(data.get("live"));
                }
            } else if (parts[0].equals("flowers") && parts.length >= 4 && parts[1].equals("v2")) {
                if (!REQUESTED_WITH.equals(request.getHeader("X-Requested-With"))) return error(401, "Invalid key");
                String source = parts[2];
                String program = parts.length == 5 && source.equals("programs") ? URLDecoder.decode(parts[3], "UTF-8") : null;
                boolean known = parts.length == 4 && (source.equals("getVideos") || source.equals("getBestVideos"));
                for (JsonElement p : data.get("programs").getAsJsonArray()) {
                    known |= p.getAsJsonObject().get("keyword").getAsString().equals(program);
                }
                if (!known) return error(404, "Not found");
                JsonArray chosen = new JsonArray();
                for (JsonElement video : data.get("videos").getAsJsonArray()) {
                    JsonObject v = video.getAsJsonObject();
                    if (source.equals("getVideos") || source.equals("getBestVideos") && v.get("best").getAsBoolean()
                            || v.get("program").getAsString().equals(program)) chosen.add(video);
                }
                return page(chosen, Integer.parseInt(parts[parts.length - 1]));
            } else if (parts[0].equals("video-info") && parts.length == 2) {
                JsonElement info = data.get("video-info").getAsJsonObject().get(parts[1]);
                return info == null ? error(404, "Unknown video id") : json(info);
            } else if (parts[0].equals("media") && parts.length == 2) {
                Path file = DIR.resolve("media").resolve(parts[1]);
                if (Files.isRegularFile(file)) {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
                }
            }
        } catch (IOException | RuntimeException e) {
            return error(400, e.toString());
        }
        return error(404, "Not found");
    }

    /** One page of the chosen videos, each with its title and link, and the number of pages. */
    private MockResponse page(JsonArray videos, int page) {
        JsonObject reply = new JsonObject();
        reply.addProperty("total_pages", (videos.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray contents = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(videos.size(), page * PAGE_SIZE); i++) {
            JsonObject video = videos.get(i).getAsJsonObject();
            JsonObject content = new JsonObject();
            content.add("title", video.get("title"));
            content.add("link", video.get("link"));
            contents.add(content);
        }
        reply.add("contents", contents);
        return json(reply);
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    private MockResponse error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return json(body).setResponseCode(status);
    }
}
