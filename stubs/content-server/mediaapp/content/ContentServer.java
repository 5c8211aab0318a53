/*
 * Stand-in for the content server that voice search asks (not reachable from here): an HTTP
 * server on 127.0.0.1 that answers /vod/v2 (sources), /channels and
 * /vod/v2/{source}/search-titles?limit=&query= from a data file (stubs/content-server/content.json),
 * filtering the titles by the query and the limit. It keeps each request's path and headers.
 * ProviderVoiceSearch finds it through the mediaapp.contentServer system property.
 */
package mediaapp.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContentServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final JsonNode mData;
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    public ContentServer(File data, int port) throws IOException {
        mData = JSON.readTree(data);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Each request so far, as "path header=value ...", headers sorted. */
    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> headers = new ArrayList<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.add(name + "=" + String.join(",", values)));
        Collections.sort(headers);
        mRequests.add(path + " " + String.join(" ", headers));

        JsonNode body = null;
        String[] parts = path.split("/");
        if (path.equals("/vod/v2")) {
            body = JSON.createObjectNode().set("sources", mData.get("sources"));
        } else if (path.equals("/channels")) {
            body = channels();
        } else if (parts.length == 5 && path.startsWith("/vod/v2/") && parts[4].equals("search-titles")) {
            body = titles(parts[3], query(exchange.getRequestURI().getRawQuery()));
        }
        byte[] bytes = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonNode channels() {
        ArrayNode channels = JSON.createArrayNode();
        for (JsonNode channel : mData.get("channels")) {
            ObjectNode info = JSON.createObjectNode();
            info.putObject("metaInfo").put("title", channel.get("title").asText()).set("genres", channel.get("genres"));
            info.putObject("mediaInfo").putArray("thumbnails").addObject().put("url", channel.get("thumbnail").asText());
            channels.addObject().put("id", channel.get("id").asText()).set("info", info);
        }
        return JSON.createObjectNode().set("channels", channels);
    }

    private JsonNode titles(String source, Map<String, String> query) {
        String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        ArrayNode titles = JSON.createArrayNode();
        for (JsonNode title : mData.path("titles").path(source)) {
            if (titles.size() < limit && title.get("title").asText().toLowerCase(Locale.ROOT).contains(text)) {
                ObjectNode found = titles.addObject().put("id", title.get("id").asText()).put("title", title.get("title").asText());
                found.putArray("posters").addObject().put("path", title.get("poster").asText());
                if (title.has("year")) {
                    found.putArray("years").add(title.get("year").asInt());
                }
                found.put("duration", title.path("duration").asInt());
                found.put("hasSeries", title.path("hasSeries").asBoolean());
            }
        }
        return JSON.createObjectNode().set("titles", titles);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
