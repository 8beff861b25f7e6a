/*
 * Gson model of one page-level interaction: a box given by pos_x, pos_y, pos_w and pos_h as
 * strings, an interaction id and a title. Unlike ArticleInteractionsItem it has no description,
 * section or images. Instances make up the page_interactions list of PagesItem.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

/**
 * Silences warnings for members that no shown code calls; Gson reaches the fields through
 * reflection.
 */
@SuppressWarnings("unused")
public class PageInteractionsItem {

    /**
     * The box values are strings, so callers parse them before use, and a missing key leaves null.
     */
    @SerializedName("pos_y")
    private String posY;

    @SerializedName("pos_w")
    private String posW;

    @SerializedName("pos_x")
    private String posX;

    @SerializedName("pos_h")
    private String posH;

    @SerializedName("interaction_id")
    private String interactionId;

    @SerializedName("title")
    private String title;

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

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Values are labelled with their JSON keys, not the Java field names.
     */
    @Override
    public String toString() {
        return
                "PageInteractionsItem{" +
                        "pos_y = '" + posY + '\'' +
                        ",pos_w = '" + posW + '\'' +
                        ",pos_x = '" + posX + '\'' +
                        ",pos_h = '" + posH + '\'' +
                        ",interaction_id = '" + interactionId + '\'' +
                        ",title = '" + title + '\'' +
                        "}";
    }
}
