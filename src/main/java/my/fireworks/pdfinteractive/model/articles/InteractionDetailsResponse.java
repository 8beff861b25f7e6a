/*
 * Gson model of the top-level response: the magazine's id, name, image, thumbnail, publish date
 * and picture size, plus a list of pages and a list of sections. Data nests downward: each
 * PagesItem holds ArticleInteractionsItem and PageInteractionsItem lists, and each SectionsItem
 * holds RelatedContentsItem entries. A parsed instance is what
 * MainDataSuccessCallBack.onMainDataSuccess receives.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InteractionDetailsResponse {

    @SerializedName("mag_image")
    private String magImage;

    /**
     * Unlike the other keys this one is camelCase, so the annotation must keep that exact spelling
     * to match the JSON.
     */
    @SerializedName("magId")
    private String magId;

    /**
     * Both lists are null, not empty, when their key is missing.
     */
    @SerializedName("pages")
    private List<PagesItem> pages;

    @SerializedName("sections")
    private List<SectionsItem> sections;

    @SerializedName("mag_name")
    private String magName;

    @SerializedName("mag_thumbnail")
    private String magThumbnail;

    @SerializedName("publish_date")
    private String publishDate;

    /**
     * The width and height are ints, so an absent key leaves 0; using that as a divisor, like
     * defaultW in ArticleItem.getX, gives Infinity or NaN rather than an exception. A value that
     * is not a whole number makes parsing fail.
     */
    @SerializedName("picture_width")
    private int magWidth;

    @SerializedName("picture_height")
    private int magHeight;

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public int getMagWidth() { return magWidth; }

    public void setMagWidth(int magWidth) {
        this.magWidth = magWidth;
    }

    public int getMagHeight() {
        return magHeight;
    }

    public void setMagHeight(int magHeight) {
        this.magHeight = magHeight;
    }

    public void setMagImage(String magImage) {
        this.magImage = magImage;
    }

    public String getMagImage() {
        return magImage;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public String getMagId() {
        return magId;
    }

    public void setPages(List<PagesItem> pages) {
        this.pages = pages;
    }

    public List<PagesItem> getPages() {
        return pages;
    }

    public void setMagName(String magName) {
        this.magName = magName;
    }

    public String getMagName() {
        return magName;
    }

    public void setMagThumbnail(String magThumbnail) {
        this.magThumbnail = magThumbnail;
    }

    public String getMagThumbnail() {
        return magThumbnail;
    }

    public List<SectionsItem> getSections() {
        return sections;
    }

    public void setSections(List<SectionsItem> sections) {
        this.sections = sections;
    }

    /**
     * The sections list, publish date and picture size are not included in this text.
     */
    @Override
    public String toString() {
        return
                "InteractionDetailsResponse{" +
                        "mag_image = '" + magImage + '\'' +
                        ",magId = '" + magId + '\'' +
                        ",pages = '" + pages + '\'' +
                        ",mag_name = '" + magName + '\'' +
                        ",mag_thumbnail = '" + magThumbnail + '\'' +
                        "}";
    }
}
