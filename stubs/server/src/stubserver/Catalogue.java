// Stand-in for the app's backend: the catalogue of papers (catalogue.json) and the favourites kept per customer.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * catalogue.json: editions, their sections, the lot categories (the papers' titles) of each
 * section, and the papers (one lot category on one day). A paper's release date is the server's
 * today minus days_ago, so the app's default date always has papers. An edition is free, or open
 * to the customer ids in its subscribers.
 */
final class Catalogue {

    static final class Edition {
        String id;
        String name;
        String translate;
        String isnation;
        String night;
        int mobileCat;
        boolean free;
        List<String> subscribers = new ArrayList<>();
    }

    static final class Section {
        String id;
        String name;
        String translate;
        String edition;
    }

    static final class LotCategory {
        String id;
        String name;
        String translate;
        String section;
        String sku;
        String night;
        String price;
    }

    static final class Paper {
        String id;
        String lotCategory;
        int daysAgo;
        /** One per page: the page's headline; the page count is the list's length. */
        List<String> headlines = new ArrayList<>();
    }

    List<Edition> editions = new ArrayList<>();
    List<Section> sections = new ArrayList<>();
    List<LotCategory> lotCategories = new ArrayList<>();
    /** Pages of the preview copy. */
    int previewPages = 1;
    List<Paper> papers = new ArrayList<>();

    /** Favourite pages, favourites.json. */
    static final class Favourites {
        static final class Favourite {
            String userId;
            String magId;
            String page;
        }

        List<Favourite> favourites = new ArrayList<>();
    }

    static Catalogue of(DataStore store) {
        return store.read("catalogue", Catalogue.class);
    }

    static String releaseDate(Paper paper) {
        return LocalDate.now().minusDays(paper.daysAgo).toString();
    }

    Paper paper(String id) {
        return byId(papers, paper -> paper.id, id);
    }

    LotCategory lotCategory(String id) {
        return byId(lotCategories, category -> category.id, id);
    }

    Section section(String id) {
        return byId(sections, section -> section.id, id);
    }

    Edition edition(String id) {
        return byId(editions, edition -> edition.id, id);
    }

    /** The item whose id (as idOf reads it) is id, or null. */
    private static <T> T byId(List<T> items, Function<T, String> idOf, String id) {
        for (T item : items) {
            if (idOf.apply(item).equals(id)) {
                return item;
            }
        }
        return null;
    }

    Edition editionOf(Paper paper) {
        LotCategory category = lotCategory(paper.lotCategory);
        Section section = category == null ? null : section(category.section);
        return section == null ? null : edition(section.edition);
    }

    /** True when the customer (custid, "" for a guest) may download the full paper. */
    static boolean open(Edition edition, String customerId) {
        return edition != null && (edition.free || (!customerId.isEmpty() && edition.subscribers.contains(customerId)));
    }

    String title(Paper paper) {
        LotCategory category = lotCategory(paper.lotCategory);
        return category == null ? paper.id : category.name;
    }
}
