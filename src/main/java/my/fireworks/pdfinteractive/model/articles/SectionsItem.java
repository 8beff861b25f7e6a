/*
 * Gson model of one section in the response's sections list: the section name and its related
 * content entries, each giving a page id, page number and article interaction id.
 */
package my.fireworks.pdfinteractive.model.articles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class SectionsItem {

    /**
     * Null, not empty, when the key is missing, so a caller must check before iterating.
     */
    @SerializedName("related_contents")
    private List<RelatedContentsItem> relatedContents;

    @SerializedName("section")
    private String section;

    public void setRelatedContents(List<RelatedContentsItem> relatedContents) {
        this.relatedContents = relatedContents;
    }

    public List<RelatedContentsItem> getRelatedContents() {
        return relatedContents;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection() {
        return section;
    }

    /**
     * The nested list prints through each RelatedContentsItem's own toString.
     */
    @Override
    public String toString() {
        return
                "SectionsItem{" +
                        "related_contents = '" + relatedContents + '\'' +
                        ",section = '" + section + '\'' +
                        "}";
    }
}
