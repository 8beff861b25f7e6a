/*
 * Flattens a magazine interaction response into a page-ordered article list and a list of sections
 * that reuse those article objects. The constructor builds articles first and then sections,
 * because sections resolve their entries by interaction id against the finished article list. Id
 * lookups are linear scans, and the index lookups return 0 when nothing matches. The lists are
 * built once and the getters hand out the same mutable lists.
 */
package my.fireworks.pdfinteractive.viewmodel;

import java.util.ArrayList;

import my.fireworks.pdfinteractive.model.ArticleItem;
import my.fireworks.pdfinteractive.model.SectionItem;
import my.fireworks.pdfinteractive.model.articles.ArticleInteractionsItem;
import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;
import my.fireworks.pdfinteractive.model.articles.PagesItem;
import my.fireworks.pdfinteractive.model.articles.RelatedContentsItem;
import my.fireworks.pdfinteractive.model.articles.SectionsItem;

public class InteractiveViewModel {

    /**
     * May be null, in which case both lists stay empty.
     */
    private InteractionDetailsResponse interactionDetailsResponse;
    private ArrayList<ArticleItem> articles = new ArrayList<>();
    private ArrayList<SectionItem> sections = new ArrayList<>();

    public InteractiveViewModel(InteractionDetailsResponse interactionDetailsResponse) {
        this.interactionDetailsResponse = interactionDetailsResponse;
        generateArticles();
    }

    public String getReleaseDate() {
        return interactionDetailsResponse.getPublishDate();
    }

    public String getBookId() {
        return interactionDetailsResponse.getMagId();
    }

    public ArrayList<ArticleItem> getArticles() {
        return articles;
    }

    public ArrayList<SectionItem> getSections() {
        return sections;
    }

    public InteractionDetailsResponse getInteractionDetailsResponse() {
        return interactionDetailsResponse;
    }

    private void generateArticles() {
        if (interactionDetailsResponse != null) {
            if (interactionDetailsResponse.getPages() != null) {
                for (int i = 0; i < interactionDetailsResponse.getPages().size(); i++) {
                    PagesItem pagesItem = interactionDetailsResponse.getPages().get(i);
                    // Each page's interaction list and each interaction's image list are iterated
                    // without null checks, so both must be present.
                    for (int j = 0; j < pagesItem.getArticleInteractions().size(); j++) {
                        ArticleInteractionsItem articleInteractionsItem = pagesItem.getArticleInteractions().get(j);
                        // The first image of the interaction, or an empty string when it has none.
                        String top = "";
                        if (articleInteractionsItem.getImages().size() != 0) {
                            top = articleInteractionsItem.getImages().get(0);
                        }

                        // Articles are appended page by page and, within a page, in interaction
                        // order; each also carries its page's image and number.
                        articles.add(new ArticleItem(
                                    articleInteractionsItem.getInteractionId(),
                                    articleInteractionsItem.getParentInteractionId(),
                                    articleInteractionsItem.getSection(),
                                    articleInteractionsItem.getTitle(),
                                    articleInteractionsItem.getDescription(),
                                    articleInteractionsItem.getPosX(),
                                    articleInteractionsItem.getPosY(),
                                    articleInteractionsItem.getPosW(),
                                    articleInteractionsItem.getPosH(),
                                    articleInteractionsItem.getImageTitle(),
                                    pagesItem.getPageImage(),
                                    top,
                                    pagesItem.getPageNo()
                        ));
                    }
                }

                // Runs only after every page is processed, so a section can reference an article
                // from any page; with no pages, no sections are built either.
                generateSections();

            }
        }
    }

    /**
     * Keeps each section's related-content order; ids with no matching article are dropped, so a
     * section may hold an empty list, and a repeated id adds the same article twice.
     */
    private void generateSections() {
        if (interactionDetailsResponse != null) {
            if (interactionDetailsResponse.getSections() != null) {
                for (SectionsItem sectionsItem : interactionDetailsResponse.getSections()) {
                    ArrayList<ArticleItem> itemList = new ArrayList<>();
                    for (RelatedContentsItem relatedContentsItem : sectionsItem.getRelatedContents()) {
                        ArticleItem articleItem = getArticleById(relatedContentsItem.getArticleInteractionId());
                        if (articleItem != null) {
                            itemList.add(articleItem);
                        }
                    }

                    sections.add(new SectionItem(
                            sectionsItem.getSection(),
                            itemList
                    ));
                }
            }
        }
    }

    /**
     * First match wins if interaction ids repeat; null when none matches.
     */
    private ArticleItem getArticleById(String articleId) {
        for (ArticleItem articleItem : articles) {
            if (articleItem.getInteractionId().equals(articleId)) {
                return articleItem;
            }
        }

        return null;
    }

    /**
     * An unknown id also returns 0, the index of the first article, so a miss looks like a match
     * at position 0.
     */
    public int getArticleIndexId(String articleId) {
        for (int i = 0; i < articles.size(); i++) {
            ArticleItem articleItem = articles.get(i);
            if (articleItem.getInteractionId().equals(articleId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the first section whose articles include the id, e.g. sections [x, y] and [z] with
     * id z give 1; no match returns 0.
     */
    public int getSectionIndexFromArticleId(String articleId)
    {
        for(int i = 0; i < sections.size(); i++)
        {
            SectionItem section = sections.get(i);
            for(int k = 0; k < section.getArticleItems().size(); k++)
            {
                if(section.getArticleItems().get(k).getInteractionId().equals(articleId))
                {
                    return i;
                }
            }
        }
        return 0;
    }
}
