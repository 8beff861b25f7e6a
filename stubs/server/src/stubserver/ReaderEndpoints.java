// Stand-in for the app's backend: the reader's calls (page share links, a paper's article details).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

/**
 * shareApi.php answers a share link for a page of a paper of the catalogue; magazine_details.php answers
 * a paper's pages, article interactions and sections from magazine_details.json, and its release date
 * from the catalogue.
 */
final class ReaderEndpoints {

    static final String API = ConfigEndpoints.API;

    private final DataStore store;

    ReaderEndpoints(DataStore store) {
        this.store = store;
    }

    void register(Router router) {
        router.api("GET", "/epaper/mobimax/reader/api/shareApi.php", this::share);
        router.api("GET", API + "magazine_details.php", this::magazineDetails);
    }

    /**
     * GET shareApi.php?mag_id=&amp;cust_id=&amp;mag_sku=&amp;mag_page=&amp;is_article=&amp;article_id= :
     * {"status":true,"data":{"url":...}} with a link to the page (or the article) on this server;
     * status false for a paper the catalogue lacks or a page past its page count.
     */
    private Reply share(Request request) {
        String magId = request.param("mag_id").trim();
        String page = request.param("mag_page").trim();
        Catalogue.Paper paper = Catalogue.of(store).paper(magId);
        if (paper == null || !page.matches("[1-9][0-9]{0,8}") || Integer.parseInt(page) > paper.headlines.size()) {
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
     * article image paths made into links on this server, and publish_date the catalogue's release
     * date; a paper without an entry has no pages.
     */
    private Reply magazineDetails(Request request) {
        String magId = request.param("magId").trim();
        Catalogue.Paper paper = Catalogue.of(store).paper(magId);
        for (JsonElement element : store.json("magazine_details").getAsJsonObject().getAsJsonArray("magazines")) {
            JsonObject magazine = element.getAsJsonObject();
            if (!magazine.get("magId").getAsString().equals(magId)) {
                continue;
            }
            if (paper != null) {
                magazine.addProperty("publish_date", Catalogue.releaseDate(paper));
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
