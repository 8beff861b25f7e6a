// Stand-in for the app's backend: the reader's calls (page favourites, page share links, a paper's article details).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * addFav.php / delFav.php keep page favourites per customer in favourites.json; shareApi.php
 * answers a share link for a page of a paper; magazine_details.php answers a paper's pages,
 * article interactions and sections from magazine_details.json.
 */
final class ReaderEndpoints {

    static final String API = ConfigEndpoints.API;

    /** Content of favourites.json. */
    static final class Favourites {
        List<Favourite> favourites = new ArrayList<>();
    }

    static final class Favourite {
        String userId = "";
        String magid = "";
        String page = "";
        String addedAt = "";
    }

    private final DataStore store;

    ReaderEndpoints(DataStore store) {
        this.store = store;
    }

    void register(Router router) {
        router.api("GET", API + "addFav.php", this::addFavourite);
        router.api("GET", API + "delFav.php", this::deleteFavourite);
        router.api("GET", "/epaper/mobimax/reader/api/shareApi.php", this::share);
        router.api("GET", API + "magazine_details.php", this::magazineDetails);
    }

    /** The refusal for a call without a known customer, paper or page; null when all are given. */
    private String refusal(Request request) {
        String userId = request.param("userid").trim();
        if (userId.isEmpty() || store.read("accounts", Accounts.class).byId(userId) == null) {
            return "Please login to keep favourites";
        }
        if (request.param("magid").trim().isEmpty() || !request.param("page").trim().matches("[1-9][0-9]*")) {
            return "No paper or page given";
        }
        return null;
    }

    /** GET addFav.php?magid=&amp;userid=&amp;page= : adds the page to the customer's favourites. */
    private Reply addFavourite(Request request) {
        String refused = refusal(request);
        if (refused != null) {
            return Reply.json(JsonMap.fail(refused));
        }
        return store.update("favourites", Favourites.class, data -> {
            if (find(data, request) != null) {
                return Reply.json(JsonMap.fail("This page is already in your favourites"));
            }
            Favourite favourite = new Favourite();
            favourite.userId = request.param("userid").trim();
            favourite.magid = request.param("magid").trim();
            favourite.page = request.param("page").trim();
            favourite.addedAt = Instant.now().toString();
            data.favourites.add(favourite);
            return Reply.json(JsonMap.success("Page " + favourite.page + " added to your favourites"));
        });
    }

    /** GET delFav.php?magid=&amp;userid=&amp;page= : removes the page from the customer's favourites. */
    private Reply deleteFavourite(Request request) {
        String refused = refusal(request);
        if (refused != null) {
            return Reply.json(JsonMap.fail(refused));
        }
        return store.update("favourites", Favourites.class, data -> {
            Favourite favourite = find(data, request);
            if (favourite == null) {
                return Reply.json(JsonMap.fail("This page is not in your favourites"));
            }
            data.favourites.remove(favourite);
            return Reply.json(JsonMap.success("Page " + favourite.page + " removed from your favourites"));
        });
    }

    private static Favourite find(Favourites data, Request request) {
        for (Favourite favourite : data.favourites) {
            if (favourite.userId.equals(request.param("userid").trim()) && favourite.magid.equals(request.param("magid").trim())
                    && favourite.page.equals(request.param("page").trim())) {
                return favourite;
            }
        }
        return null;
    }

    /**
     * GET shareApi.php?mag_id=&amp;cust_id=&amp;mag_sku=&amp;mag_page=&amp;is_article=&amp;article_id= :
     * {"status":true,"data":{"url":...}} with a link to the page (or the article) on this server.
     */
    private Reply share(Request request) {
        String magId = request.param("mag_id").trim();
        String page = request.param("mag_page").trim();
        if (magId.isEmpty() || !page.matches("[1-9][0-9]*")) {
            return Reply.json(JsonMap.of("status", false, "message", "No paper or page to share"));
        }
        String url = request.baseUrl() + "share/" + magId + "/" + page;
        if ("true".equals(request.param("is_article")) && !request.param("article_id").trim().isEmpty()) {
            url += "/" + request.param("article_id").trim();
        }
        return Reply.json(JsonMap.of("status", true, "message", "", "data", JsonMap.of("url", url)));
    }

    /**
     * GET magazine_details.php?magId= : the paper's entry of magazine_details.json, with page and
     * article image paths made into links on this server; a paper without an entry has no pages.
     */
    private Reply magazineDetails(Request request) {
        String magId = request.param("magId").trim();
        for (JsonElement element : store.json("magazine_details").getAsJsonObject().getAsJsonArray("magazines")) {
            JsonObject magazine = element.getAsJsonObject();
            if (!magazine.get("magId").getAsString().equals(magId)) {
                continue;
            }
            for (JsonElement pageElement : magazine.getAsJsonArray("pages")) {
                JsonObject page = pageElement.getAsJsonObject();
                link(page, "page_image", request);
                link(page, "page_thumbnail", request);
                for (JsonElement article : page.getAsJsonArray("article_interactions")) {
                    JsonArray images = article.getAsJsonObject().getAsJsonArray("images");
                    for (int i = 0; i < images.size(); i++) {
                        images.set(i, new JsonPrimitive(absolute(images.get(i).getAsString(), request)));
                    }
                }
            }
            return Reply.json(magazine);
        }
        return Reply.json(JsonMap.of("magId", magId, "pages", new ArrayList<>(), "sections", new ArrayList<>()));
    }

    private static void link(JsonObject object, String key, Request request) {
        if (object.has(key)) {
            object.addProperty(key, absolute(object.get(key).getAsString(), request));
        }
    }

    private static String absolute(String path, Request request) {
        return path.isEmpty() || path.contains("://") ? path : request.baseUrl() + path;
    }
}
