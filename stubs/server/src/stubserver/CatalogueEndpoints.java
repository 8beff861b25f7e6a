// Stand-in for the app's backend: papers by date and section, section list, search, dashboard, favourites.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The store's calls over catalogue.json (see {@link Catalogue}) and favourites.json. Image and
 * file addresses point at the download host, where {@link PaperFileEndpoints} serves them.
 */
final class CatalogueEndpoints {

    static final String API = ConfigEndpoints.API;
    static final String STORE = "/epaper/mobimax/";
    static final String DOWNLOAD_BASE = "https://bucket.example/epaper/mobimax/";

    private final DataStore store;
    private final PaperFileEndpoints files;

    CatalogueEndpoints(DataStore store, PaperFileEndpoints files) {
        this.store = store;
        this.files = files;
    }

    void register(Router router) {
        router.api("GET", STORE + "mobimax_ver.php", r -> papers(r, ""));
        router.api("GET", STORE + "publication.php", r -> papers(r, ""));
        router.api("GET", STORE + "mobimax_edi.php", r -> papers(r, r.param("lotid").trim()));
        router.api("GET", API + "searchlist.php", this::searchList);
        router.api("GET", API + "searchmag.php", this::search);
        router.api("GET", API + "dashboard_banner.php", this::dashboard);
        router.api("GET", API + "fav.php", this::favourites);
        router.api("GET", API + "addFav.php", r -> changeFavourites(r, true));
        router.api("GET", API + "delFav.php", r -> changeFavourites(r, false));
    }

    /** One paper as the store's "books" list carries it. */
    JsonMap book(Catalogue catalogue, Catalogue.Paper paper) {
        Catalogue.LotCategory category = catalogue.lotCategory(paper.lotCategory);
        Catalogue.Section section = category == null ? null : catalogue.section(category.section);
        String date = Catalogue.releaseDate(paper);
        String folder = "draft/" + paper.id + "/pages/";
        return JsonMap.of("id", paper.id, "arrangeid", catalogue.papers.indexOf(paper) + 1,
                "sku_id", category == null ? "" : category.sku, "title", catalogue.title(paper),
                "thumbnail", folder + "small/1.JPG", "cover", folder + "large/1.JPG",
                "item_date", date, "date", date, "updated", date + " 06:00:00",
                "price", category == null ? "" : category.price, "status", "1", "issues", date,
                "edicategory_id", section == null ? "" : section.edition, "lotcategory_id", paper.lotCategory,
                "desc", catalogue.title(paper) + " of " + date, "content", String.join(" / ", paper.headlines),
                "size", files.size(catalogue, paper, false), "preview_size", files.size(catalogue, paper, true),
                "type", "epaper", "book_type", "newspaper", "type_file", "pdf", "catalogue", "",
                "user_group", "", "mag_level", "", "sharing_url", "", "moreImages", new ArrayList<>());
    }

    /**
     * mobimax_ver.php / publication.php (all sections) and mobimax_edi.php (lotid: one lot
     * category, or every lot category of a section) for itemdate (yyyy-MM-dd): the day's papers
     * and the whole category tree; "subscription" tells whether custid may download each
     * edition's full papers.
     */
    private Reply papers(Request request, String lotId) {
        Catalogue catalogue = Catalogue.of(store);
        String customerId = request.param("custid").trim();
        String date = request.param("itemdate").trim();
        List<JsonMap> books = new ArrayList<>();
        String earliest = date;
        String latest = date;
        for (Catalogue.Paper paper : catalogue.papers) {
            String release = Catalogue.releaseDate(paper);
            earliest = release.compareTo(earliest) < 0 ? release : earliest;
            latest = release.compareTo(latest) > 0 ? release : latest;
            Catalogue.LotCategory category = catalogue.lotCategory(paper.lotCategory);
            boolean inFilter = lotId.isEmpty() || paper.lotCategory.equals(lotId)
                    || (category != null && category.section.equals(lotId));
            if (release.equals(date) && inFilter) {
                books.add(book(catalogue, paper));
            }
        }
        List<JsonMap> editions = new ArrayList<>();
        List<JsonMap> mobileCats = new ArrayList<>();
        for (Catalogue.Edition edition : catalogue.editions) {
            editions.add(JsonMap.of("id", edition.id, "name", edition.name, "translate", edition.translate,
                    "parentCat", "", "parentcat_id", "0", "isnation", edition.isnation, "night", edition.night,
                    "mobileCat", edition.mobileCat, "subscription", String.valueOf(Catalogue.open(edition, customerId))));
            mobileCats.add(JsonMap.of("id", String.valueOf(edition.mobileCat), "name", edition.name));
        }
        List<JsonMap> sections = new ArrayList<>();
        for (Catalogue.Section section : catalogue.sections) {
            Catalogue.Edition edition = catalogue.edition(section.edition);
            sections.add(JsonMap.of("id", section.id, "name", section.name, "translate", section.translate,
                    "parentCat", edition == null ? "" : edition.name, "parentcat_id", section.edition));
        }
        List<JsonMap> lotCategories = new ArrayList<>();
        List<JsonMap> categories = new ArrayList<>();
        for (Catalogue.LotCategory category : catalogue.lotCategories) {
            Catalogue.Section section = catalogue.section(category.section);
            lotCategories.add(JsonMap.of("id", category.id, "name", category.name, "translate", category.translate,
                    "parentCat", section == null ? "" : section.name, "parentcat_id", category.section,
                    "sku", category.sku, "night", category.night, "downloadseq", String.valueOf(lotCategories.size() + 1),
                    "previewnum", String.valueOf(catalogue.previewPages)));
            categories.add(JsonMap.of("id", category.id, "name", category.name));
        }
        return Reply.json(JsonMap.of("books", books, "EditionCategory", editions, "SectionCategory", sections,
                "LotCategory", lotCategories, "mobileCat", mobileCats, "category", categories,
                "sort", Arrays.asList(JsonMap.of("id", "date", "name", "Date"), JsonMap.of("id", "section", "name", "Section")),
                "version", JsonMap.of("current", "1"), "date_range", earliest + "," + latest));
    }

    /** searchlist.php: "All Sections" first, then every lot category (id, name). */
    private Reply searchList(Request request) {
        List<JsonMap> result = new ArrayList<>();
        result.add(JsonMap.of("id", "", "name", "All Sections"));
        for (Catalogue.LotCategory category : Catalogue.of(store).lotCategories) {
            result.add(JsonMap.of("id", category.id, "name", category.name));
        }
        return Reply.json(JsonMap.of("result", result));
    }

    /**
     * searchmag.php?search=&amp;searchFrom=&amp;searchTo=&amp;custid=&amp;recordfrom=&amp;recordto=&amp;lotid= :
     * every page whose headline or paper title holds the term (case-insensitive), in papers
     * released from searchFrom to searchTo (yyyy-MM-dd), of lot category lotid (empty: all),
     * newest first; the hits numbered recordfrom to recordto (1-based, both included).
     */
    private Reply search(Request request) {
        Catalogue catalogue = Catalogue.of(store);
        String term = request.param("search").trim().toLowerCase(Locale.ROOT);
        String from = request.param("searchFrom").trim();
        String to = request.param("searchTo").trim();
        String lotId = request.param("lotid").trim();
        String customerId = request.param("custid").trim();
        List<JsonMap> hits = new ArrayList<>();
        List<Catalogue.Paper> papers = new ArrayList<>(catalogue.papers);
        papers.sort((a, b) -> Integer.compare(a.daysAgo, b.daysAgo));
        for (Catalogue.Paper paper : papers) {
            String date = Catalogue.releaseDate(paper);
            if (term.isEmpty() || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)
                    || (!lotId.isEmpty() && !lotId.equals(paper.lotCategory))) {
                continue;
            }
            boolean titleHit = catalogue.title(paper).toLowerCase(Locale.ROOT).contains(term);
            for (int page = 1; page <= paper.headlines.size(); page++) {
                String headline = paper.headlines.get(page - 1);
                if (titleHit || headline.toLowerCase(Locale.ROOT).contains(term)) {
                    String pages = DOWNLOAD_BASE + "draft/" + paper.id + "/pages/";
                    hits.add(JsonMap.of("mag_id", paper.id, "mag_name", catalogue.title(paper),
                            "mag_image", pages + "large/" + page + ".JPG", "mag_thumbnail", pages + "small/" + page + ".JPG",
                            "mag_date", date, "page", String.valueOf(page), "content", headline,
                            "subscription", String.valueOf(Catalogue.open(catalogue.editionOf(paper), customerId))));
                }
            }
        }
        int first = Math.max(1, parseInt(request.param("recordfrom"), 1));
        int last = Math.min(hits.size(), parseInt(request.param("recordto"), hits.size()));
        return Reply.json(JsonMap.of("result", first > last ? new ArrayList<>() : hits.subList(first - 1, last)));
    }

    /**
     * dashboard_banner.php?limit= : the banner is page 1 of today's first paper; mag_list the
     * newest papers, up to limit.
     */
    private Reply dashboard(Request request) {
        Catalogue catalogue = Catalogue.of(store);
        List<Catalogue.Paper> papers = new ArrayList<>(catalogue.papers);
        papers.sort((a, b) -> Integer.compare(a.daysAgo, b.daysAgo));
        papers = papers.subList(0, Math.min(papers.size(), parseInt(request.param("limit"), 10)));
        List<JsonMap> list = new ArrayList<>();
        for (Catalogue.Paper paper : papers) {
            String date = Catalogue.releaseDate(paper);
            list.add(JsonMap.of("mag_id", paper.id, "mag_name", catalogue.title(paper), "mag_date", date, "publish_date", date,
                    "mag_thumbnail", DOWNLOAD_BASE + "draft/" + paper.id + "/pages/small/1.JPG",
                    "subscription", String.valueOf(Catalogue.open(catalogue.editionOf(paper), ""))));
        }
        JsonMap data = JsonMap.of("mag_list", list);
        if (!papers.isEmpty()) {
            String page = DOWNLOAD_BASE + "draft/" + papers.get(0).id + "/pages/large/1.JPG";
            data.with("mag_id", Integer.parseInt(papers.get(0).id)).with("banner_img", page).with("page_no", 1).with("page_img", page);
        }
        return Reply.json(JsonMap.of("data", data));
    }

    /** fav.php?userid= : the customer's favourite pages, each a paper of "books" plus its "page". */
    private Reply favourites(Request request) {
        String userId = request.param("userid").trim();
        if (userId.isEmpty() || store.read("accounts", Accounts.class).byId(userId) == null) {
            return Reply.json(JsonMap.fail("Unknown user"));
        }
        Catalogue catalogue = Catalogue.of(store);
        List<JsonMap> result = new ArrayList<>();
        for (Catalogue.Favourites.Favourite favourite : store.read("favourites", Catalogue.Favourites.class).favourites) {
            Catalogue.Paper paper = catalogue.paper(favourite.magId);
            if (favourite.userId.equals(userId) && paper != null) {
                result.add(book(catalogue, paper).with("page", favourite.page));
            }
        }
        return Reply.json(JsonMap.success(result.size() + " favourites").with("result", result));
    }

    /**
     * addFav.php / delFav.php ?magid=&amp;userid=&amp;page= : magid and page are comma-separated lists
     * of the same length; each pair is added (once) or removed for the customer. Nothing to add or
 * remove is a "fail".
     */
    private Reply changeFavourites(Request request, boolean add) {
        String userId = request.param("userid").trim();
        List<String> ids = Arrays.asList(request.param("magid").split(","));
        List<String> pages = Arrays.asList(request.param("page").split(","));
        if (userId.isEmpty() || store.read("accounts", Accounts.class).byId(userId) == null) {
            return Reply.json(JsonMap.fail("Unknown user"));
        }
        if (request.param("magid").trim().isEmpty() || ids.size() != pages.size()) {
            return Reply.json(JsonMap.fail("magid and page must list the same number of items"));
        }
        Catalogue catalogue = Catalogue.of(store);
        for (String id : ids) {
            if (catalogue.paper(id.trim()) == null) {
                return Reply.json(JsonMap.fail("Paper " + id + " not found"));
            }
        }
        int changed = store.update("favourites", Catalogue.Favourites.class, favourites -> {
            int count = 0;
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i).trim();
                String page = pages.get(i).trim();
                boolean removed = favourites.favourites.removeIf(f -> f.userId.equals(userId) && f.magId.equals(id) && f.page.equals(page));
                if (add) {
                    Catalogue.Favourites.Favourite favourite = new Catalogue.Favourites.Favourite();
                    favourite.userId = userId;
                    favourite.magId = id;
                    favourite.page = page;
                    favourites.favourites.add(favourite);
                }
                count += add != removed ? 1 : 0;
            }
            return count;
        });
        if (changed == 0) {
            return Reply.json(JsonMap.fail(add ? "This page is already in your favourites" : "This page is not in your favourites"));
        }
        return Reply.json(JsonMap.success("Page " + request.param("page") + (add ? " added to" : " removed from") + " your favourites"));
    }

    static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
