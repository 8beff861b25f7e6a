/*
 * Gson model of one article interaction on a page: a box given by pos_x, pos_y, pos_w and pos_h as
 * strings, a title, a plain and a "wformat" description, a section name, an image list, an image
 * title and links to its own and a parent interaction id. Each field is bound to its JSON key by
 * SerializedName, so a field can be renamed freely, but changing an annotation value stops that
 * key from being read. Any key missing from the JSON leaves its field null.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArticleInteractionsItem {

    /**
     * The box values are kept as strings; Gson also accepts a JSON number here and stores its
     * text, so any numeric parsing is left to the caller.
     */
    @SerializedName("pos_y")
    private String posY;

    @SerializedName("pos_w")
    private String posW;

    /**
     * There is no setter for this field, so only Gson fills it, by setting the private field
     * through reflection.
     */
    @SerializedName("image_title")
    private String imageTitle;

    /**
     * The list is null, not empty, when the key is absent, so a caller must check before
     * iterating.
     */
    @SerializedName("images")
    private List<String> images;

    @SerializedName("pos_x")
    private String posX;

    @SerializedName("pos_h")
    private String posH;

    @SerializedName("description")
    private String description;

    @SerializedName("section")
    private String section;

    @SerializedName("interaction_id")
    private String interactionId;

    @SerializedName("parent_interaction_id")
    private String parentInteractionId;

    @SerializedName("title")
    private String title;

    @SerializedName("description_wformat")
    private String descriptionWformat;

    public String getImageTitle() {
        return imageTitle;
    }

    /**
     * The setters let code build or adjust an item after parsing; Gson does not call them.
     */
    public void setPosY(String posY) {
        this.posY = posY;
    }

    public String getPosY() {
        return posY;
    }

    public void setPosW(String posW) {
        this.posW = posW;
    }

    public String getPosW() {
        return posW;
    }

    public void setImages(List<String> imagesItem) {
        images = imagesItem;
    }

    public List<String> getImages() {
        return images;
    }

    public void setPosX(String posX) {
        this.posX = posX;
    }

    public String getPosX() {
        return posX;
    }

    public void setPosH(String posH) {
        this.posH = posH;
    }

    public String getPosH() {
        return posH;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setParentInteractionId(String parentInteractionId) {
        this.parentInteractionId = parentInteractionId;
    }

    public String getParentInteractionId() {
        return parentInteractionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescriptionWformat(String descriptionWformat) {
        this.descriptionWformat = descriptionWformat;
    }

    public String getDescriptionWformat() {
        return descriptionWformat;
    }

    /**
     * Each value is labelled with its JSON key rather than the Java field name, and image_title is
     * left out.
     */
    @Override
    public String toString() {
        return
                "ArticleInteractionsItem{" +
                        "pos_y = '" + posY + '\'' +
                        ",pos_w = '" + posW + '\'' +
                        ",images = '" + images + '\'' +
                        ",pos_x = '" + posX + '\'' +
                        ",pos_h = '" + posH + '\'' +
                        ",description = '" + description + '\'' +
                        ",section = '" + section + '\'' +
                        ",interaction_id = '" + interactionId + '\'' +
                        ",parent_interaction_id = '" + parentInteractionId + '\'' +
                        ",title = '" + title + '\'' +
                        ",description_wformat = '" + descriptionWformat + '\'' +
                        "}";
    }
}
