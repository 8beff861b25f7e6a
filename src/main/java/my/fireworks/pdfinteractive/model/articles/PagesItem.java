/*
 * Gson model of one page: its id, page number, full image and thumbnail references, and two lists
 * of what sits on it, article interactions and page interactions. Both lists come straight from
 * the JSON and are null, not empty, when their key is missing, so callers must check before
 * iterating. toString goes down into both lists through each element's own toString.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class PagesItem {

    @SerializedName("page_id")
    private String pageId;

    /**
     * Each element carries its own box and ids; the page number lives here rather than on the
     * interaction.
     */
    @SerializedName("article_interactions")
    private List<ArticleInteractionsItem> articleInteractions;

    /**
     * The page number is kept as text, as ArticleItem and SectionNavigationItem also keep theirs.
     */
    @SerializedName("page_no")
    private String pageNo;

    @SerializedName("page_thumbnail")
    private String pageThumbnail;

    /**
     * Page-level interactions have only a box, an id and a title, with no description or images.
     */
    @SerializedName("page_interactions")
    private List<PageInteractionsItem> pageInteractions;

    @SerializedName("page_image")
    private String pageImage;

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setArticleInteractions(List<ArticleInteractionsItem> articleInteractions) {
        this.articleInteractions = articleInteractions;
    }

    public List<ArticleInteractionsItem> getArticleInteractions() {
        return articleInteractions;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageThumbnail(String pageThumbnail) {
        this.pageThumbnail = pageThumbnail;
    }

    public String getPageThumbnail() {
        return pageThumbnail;
    }

    public void setPageInteractions(List<PageInteractionsItem> pageInteractions) {
        this.pageInteractions = pageInteractions;
    }

    public List<PageInteractionsItem> getPageInteractions() {
        return pageInteractions;
    }

    public void setPageImage(String pageImage) {
        this.pageImage = pageImage;
    }

    public String getPageImage() {
        return pageImage;
    }

    /**
     * List.toString calls each element's toString, so this output includes every field of every
     * interaction on the page and can be long.
     */
    @Override
    public String toString() {
        return
                "PagesItem{" +
                        "page_id = '" + pageId + '\'' +
                        ",article_interactions = '" + articleInteractions + '\'' +
                        ",page_no = '" + pageNo + '\'' +
                        ",page_thumbnail = '" + pageThumbnail + '\'' +
                        ",page_interactions = '" + pageInteractions + '\'' +
                        ",page_image = '" + pageImage + '\'' +
                        "}";
    }
}
