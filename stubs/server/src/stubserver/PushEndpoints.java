// Stand-in for the app's backend: push tokens per device, and the plain web pages the app opens.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * addDeviceToken.php / deleteDeviceToken.php keep one push token per device in
 * device_tokens.json. The web pages (website, push history, e-commerce, flipboard) are
 * web_pages.json's pages by path, written out as plain HTML; the push history page lists the
 * messages of push_history in that file.
 */
final class PushEndpoints {

    static final String API = ConfigEndpoints.API;

    /** Content of device_tokens.json. */
    static final class DeviceTokens {
        List<Device> devices = new ArrayList<>();
    }

    static final class Device {
        String deviceId;
        String deviceToken;
        String deviceType;
        String deviceOs;
        String storeType;
        String appVersion;
        String phonemodel;
    }

    /** Content of web_pages.json. */
    static final class WebPages {
        Map<String, Page> pages = new LinkedHashMap<>();
        String pushHistoryPath;
        List<String> pushHistory = new ArrayList<>();
    }

    static final class Page {
        String title;
        String body;
    }

    private final DataStore store;

    PushEndpoints(DataStore store) {
        this.store = store;
    }

    void register(Router router) {
        router.api("GET", API + "addDeviceToken.php", this::addDeviceToken);
        router.api("GET", API + "deleteDeviceToken.php", this::deleteDeviceToken);
        for (String path : store.read("web_pages", WebPages.class).pages.keySet()) {
            router.plain("GET", path, this::page);
        }
    }

    /** Records (or replaces) the token of the device named by deviceID. */
    private Reply addDeviceToken(Request request) {
        String token = request.param("devicetoken").trim();
        String deviceId = request.param("deviceID").trim();
        if (token.isEmpty() || deviceId.isEmpty()) {
            return Reply.json(JsonMap.fail("devicetoken and deviceID are required"));
        }
        return Reply.json(store.update("device_tokens", DeviceTokens.class, tokens -> {
            tokens.devices.removeIf(d -> deviceId.equals(d.deviceId));
            Device device = new Device();
            device.deviceId = deviceId;
            device.deviceToken = token;
            device.deviceType = request.param("deviceType");
            device.deviceOs = request.param("deviceOS");
            device.storeType = request.param("storeType");
            device.appVersion = request.param("appVersion");
            device.phonemodel = request.param("phonemodel");
            tokens.devices.add(device);
            return JsonMap.success("Device token saved").with("devices", tokens.devices.size());
        }));
    }

    /** Drops every device entry holding the token. */
    private Reply deleteDeviceToken(Request request) {
        String token = request.param("devicetoken").trim();
        return Reply.json(store.update("device_tokens", DeviceTokens.class, tokens -> {
            boolean removed = !token.isEmpty() && tokens.devices.removeIf(d -> token.equals(d.deviceToken));
            return removed ? JsonMap.success("Device token deleted") : JsonMap.fail("Unknown device token");
        }));
    }

    private Reply page(Request request) {
        WebPages pages = store.read("web_pages", WebPages.class);
        Page page = pages.pages.get(request.path);
        if (page == null) {
            return Reply.text(404, "No page " + request.path);
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(page.title))
                .append("</title></head><body><h1>").append(escape(page.title)).append("</h1><p>")
                .append(escape(page.body)).append("</p>");
        if (request.path.equals(pages.pushHistoryPath)) {
            html.append("<ul>");
            for (String message : pages.pushHistory) {
                html.append("<li>").append(escape(message)).append("</li>");
            }
            html.append("</ul>");
        }
        html.append("</body></html>");
        return Reply.bytes("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
