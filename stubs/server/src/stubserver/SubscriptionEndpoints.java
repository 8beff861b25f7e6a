// Stand-in for the app's backend: subscription web pages and the social-id check of sign-up.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The web pages the app shows in its WebViews (subscription history, the list of plans, the
 * purchase redirects) from subscriptions.json, and checkSocial.php. Nothing here takes a payment:
 * a purchase answers success only when subscriptions.json already says the customer holds the
 * plan, else it fails.
 */
final class SubscriptionEndpoints {

    static final String WEB = "/epaper/e-commerce/web-view/";

    /** Content of subscriptions.json. */
    static final class Subscriptions {
        List<Plan> plans = new ArrayList<>();
        List<Holding> holdings = new ArrayList<>();
    }

    static final class Plan {
        String id = "";
        String name = "";
        String price = "";
    }

    static final class Holding {
        String userId = "";
        String planId = "";
        String start = "";
        String end = "";
        String amount = "";

        boolean activeOn(LocalDate day) {
            return !day.isBefore(LocalDate.parse(start)) && !day.isAfter(LocalDate.parse(end));
        }
    }

    private final DataStore store;
    private final Sessions sessions;

    SubscriptionEndpoints(DataStore store, Sessions sessions) {
        this.store = store;
        this.sessions = sessions;
    }

    void register(Router router) {
        router.api("GET", ConfigEndpoints.API + "checkSocial.php", this::checkSocial);
        router.plain("GET", "/epaper/e-commerce/api_v2/subscriptionHistoryList.php", this::history);
        router.plain("GET", WEB + "listofSubscription.php", this::plans);
        router.plain("GET", ConfigEndpoints.API + "autoRedirect.php", this::autoRedirect);
        router.plain("GET", WEB + "purchase.php", this::purchase);
        router.plain("GET", WEB + "status.php", this::status);
    }

    /** GET checkSocial.php?fbid=&amp;googleid= : "success" while neither id belongs to an account. */
    private Reply checkSocial(Request request) {
        String fbId = request.param("fbid").trim();
        String googleId = request.param("googleid").trim();
        if (fbId.isEmpty() && googleId.isEmpty()) {
            return Reply.json(JsonMap.fail("No Facebook or Google id given"));
        }
        Accounts accounts = store.read("accounts", Accounts.class);
        if (accounts.byFacebook(fbId) != null || accounts.byGoogle(googleId) != null) {
            return Reply.json(JsonMap.fail("This account is already registered. Please sign in instead."));
        }
        return Reply.json(JsonMap.success("You may sign up with this account"));
    }

    /**
     * GET subscriptionHistoryList.php?id= : the customer's subscriptions, only for a request whose
     * bearer token is a live session of that customer (else HTTP 401).
     */
    private Reply history(Request request) {
        String customerId = request.param("id").trim();
        Sessions.Session session = sessions.active(request);
        if (session == null || !customerId.equals(session.customerId)) {
            return html(401, "Please sign in again", "<p>This page needs your signed-in session.</p>");
        }
        StringBuilder body = new StringBuilder("<table>");
        int rows = 0;
        for (Holding holding : subscriptions().holdings) {
            if (holding.userId.equals(customerId)) {
                body.append("<tr><td>").append(esc(plan(holding.planId).name)).append("</td><td>")
                        .append(holding.start).append(" - ").append(holding.end).append("</td><td>")
                        .append(esc(holding.amount)).append("</td></tr>");
                rows++;
            }
        }
        body.append("</table>");
        if (rows == 0) {
            body = new StringBuilder("<p>No subscriptions yet.</p>");
        }
        body.append("<a href=\"").append(request.baseUrl()).append(WEB.substring(1))
                .append("listofSubscription.php?custid=").append(customerId).append("\">Subscribe</a>");
        return html(200, "Subscription history", body.toString());
    }

    /** GET listofSubscription.php?custid= : the plans; the customer's active ones marked held. */
    private Reply plans(Request request) {
        String customerId = request.param("custid").trim();
        StringBuilder body = new StringBuilder("<ul>");
        for (Plan plan : subscriptions().plans) {
            body.append("<li>").append(esc(plan.name)).append(" ").append(esc(plan.price)).append(" ");
            Holding held = holding(customerId, plan.id);
            if (held != null) {
                body.append("Subscribed until ").append(held.end);
            } else {
                body.append("<a href=\"purchase.php?plan=").append(plan.id).append("&custid=")
                        .append(customerId).append("\">Buy</a>");
            }
            body.append("</li>");
        }
        return html(200, "Subscription plans", body.append("</ul>").toString());
    }

    /** GET autoRedirect.php?custid=&amp;url= : on to url for that customer. */
    private Reply autoRedirect(Request request) {
        String url = request.param("url");
        if (!url.startsWith("http")) {
            return html(400, "Bad request", "<p>No page to go to.</p>");
        }
        return redirect(url + (url.contains("?") ? "&" : "?") + "custid=" + request.param("custid").trim());
    }

    /** GET purchase.php?plan=&amp;custid= : success only for a plan the data says is held. */
    private Reply purchase(Request request) {
        Holding held = holding(request.param("custid").trim(), request.param("plan").trim());
        String query = held != null
                ? "state=success&message=" + enc("Subscribed until " + held.end)
                : "state=fail&message=" + enc("Payment was not completed");
        return redirect(request.baseUrl() + WEB.substring(1) + "status.php?" + query);
    }

    private Reply status(Request request) {
        return html(200, request.param("state"), "<p>" + esc(request.param("message")) + "</p>");
    }

    private Subscriptions subscriptions() {
        return store.read("subscriptions", Subscriptions.class);
    }

    private Plan plan(String id) {
        for (Plan plan : subscriptions().plans) {
            if (plan.id.equals(id)) {
                return plan;
            }
        }
        Plan unknown = new Plan();
        unknown.name = id;
        return unknown;
    }

    private Holding holding(String customerId, String planId) {
        for (Holding holding : subscriptions().holdings) {
            if (holding.userId.equals(customerId) && holding.planId.equals(planId)
                    && holding.activeOn(LocalDate.now())) {
                return holding;
            }
        }
        return null;
    }

    private static Reply redirect(String url) {
        return Reply.text(302, "").header("Location", url);
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return Reply.text(status, page).header("Content-Type", "text/html; charset=utf-8");
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
