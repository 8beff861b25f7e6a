/*
 * Gson model of one entry in a section's related_contents list: an article interaction id together
 * with the page id and page number. All three values are strings, and each is null when its key is
 * missing.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RelatedContentsItem {

    @SerializedName("article_interaction_id")
    private String articleInteractionId;

    @SerializedName("page_id")
    private String pageId;

    @SerializedName("page_no")
    private String pageNo;

    /**
     * Setters let code build an entry by hand; Gson sets the private fields directly and does not
     * call them.
     */
    public void setArticleInteractionId(String articleInteractionId) {
        this.articleInteractionId = articleInteractionId;
    }

    public String getArticleInteractionId() {
        return articleInteractionId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageNo() {
        return pageNo;
    }

    /**
     * Values are labelled with their JSON keys, not the Java field names.
     */
    @Override
    public String toString() {
        return
                "RelatedContentsItem{" +
                        "article_interaction_id = '" + articleInteractionId + '\'' +
                        ",page_id = '" + pageId + '\'' +
                        ",page_no = '" + pageNo + '\'' +
                        "}";
    }
}
