// Stand-in for the app's backend: start-up configuration and the device check.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * base_config.php (read by the splash screen before anything else) and deviceCheck.php.
 */
final class ConfigEndpoints {

    static final String API = "/epaper/e-commerce/api_v3/";

    /** Content of base_config.json. */
    static final class BaseConfig {
        /** Passed on as it is: {"live": {"base_url": ...}, "staging": {"base_url": ...}}. */
        JsonObject servers;
        List<String> configDomains;
        /** The alert shown to an app at or above its platform's minimum version. */
        JsonObject alert;
        /** The alert shown instead to an app below min_app_version (id 4: go to the store). */
        JsonObject updateAlert;
        String version = "";
        /** Lowest app_version per app_os ("android": 70) that gets the normal alert. */
        Map<String, Integer> minAppVersion = new HashMap<>();
        /** Client addresses answered with HTTP 403, e.g. ["127.0.0.1"]. */
        List<String> blockedAddresses = new ArrayList<>();
    }

    private final DataStore store;
    private final Sessions sessions;

    ConfigEndpoints(DataStore store, Sessions sessions) {
        this.store = store;
        this.sessions = sessions;
    }

    void register(Router router) {
        router.api("GET", API + "base_config.php", this::baseConfig);
        router.api("GET", API + "deviceCheck.php", this::deviceCheck);
    }

    /**
     * GET base_config.php?app_version=&amp;app_os= : the servers, domains, alert and version of
     * base_config.json, the alert chosen by the app's version. HTTP 403 for a blocked client
     * address. The "token" header always carries a new token: a signed-in customer's session is
     * renewed, anybody else gets a guest token (and "shouldLogout: 1" if their session ended).
     */
    private Reply baseConfig(Request request) {
        BaseConfig config = store.read("base_config", BaseConfig.class);
        String client = request.clientAddress();
        if (config.blockedAddresses != null && config.blockedAddresses.contains(client)) {
            return Reply.json(403, JsonMap.fail("Access from " + client + " is not allowed"));
        }
        int appVersion;
        try {
            appVersion = Integer.parseInt(request.param("app_version").trim());
        } catch (NumberFormatException e) {
            return Reply.json(400, JsonMap.fail("app_version must be a number, got '" + request.param("app_version") + "'"));
        }
        String os = request.param("app_os").trim().toLowerCase();
        JsonObject alert = config.alert;
        Integer minimum = config.minAppVersion == null ? null : config.minAppVersion.get(os);
        if (minimum != null && appVersion < minimum && config.updateAlert != null) {
            alert = config.updateAlert;
        }

        JsonMap body = new JsonMap();
        if (config.servers != null) {
            body.put("servers", config.servers);
        }
        if (config.configDomains != null) {
            body.put("config_domains", config.configDomains);
        }
        if (alert != null) {
            body.put("alert", alert);
        }
        body.put("version", config.version);

        Reply reply = Reply.json(body);
        Sessions.Session previous = sessions.of(request);
        Sessions.Session renewed;
        if (previous != null && previous.isStale()) {
            reply.header("shouldLogout", "1");
            renewed = sessions.open(null);
        } else {
            renewed = sessions.open(previous == null ? null : previous.customerId);
        }
        return reply.header("token", renewed.token);
    }

    /**
     * GET deviceCheck.php?custid=&amp;deviceid=&amp;type=&amp;...&amp;is_test= : records the
     * device for the customer (type, the app's common parameters, is_test, when seen) and
     * answers state, message and service.json's maintenance flag. A guest (empty custid) is
     * only told the maintenance flag. A new device beyond service.json's
     * max_devices_per_customer is refused.
     */
    private Reply deviceCheck(Request request) {
        ServiceSettings settings = ServiceSettings.of(store);
        String customerId = request.param("custid").trim();
        String deviceId = request.param("deviceid").trim();
        String type = request.param("type").trim();
        JsonMap body;
        if (customerId.isEmpty()) {
            body = JsonMap.success("No customer signed in; device not recorded");
        } else if (deviceId.isEmpty()) {
            body = JsonMap.fail("deviceid is required");
        } else {
            body = store.update("accounts", Accounts.class, accounts -> {
                Accounts.Account account = accounts.byId(customerId);
                if (account == null) {
                    return JsonMap.fail("Customer " + customerId + " not found");
                }
                boolean known = account.device(deviceId) != null;
                String refused = Accounts.recordDevice(account, request, deviceId, type, settings.maxDevicesPerCustomer);
                if (refused != null) {
                    return JsonMap.fail(refused);
                }
                return JsonMap.success(known ? "Device verified" : "Device added")
                        .with("devices", account.devices.size());
            });
        }
        return Reply.json(body.with("maintenance", settings.maintenance)
                .with("custid", customerId)
                .with("deviceid", deviceId));
    }
}
