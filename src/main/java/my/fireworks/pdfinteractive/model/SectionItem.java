/*
 * Groups the ArticleItem objects under one section title. The list is kept as passed in, not
 * copied, so later changes to it show through getArticleItems.
 */
package my.fireworks.pdfinteractive.model;

import java.util.ArrayList;

public class SectionItem {

    String sectionTitle;
    ArrayList<ArticleItem> articleItems;

    public SectionItem(String sectionTitle, ArrayList<ArticleItem> articleItems) {
        this.sectionTitle = sectionTitle;
        this.articleItems = articleItems;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public ArrayList<ArticleItem> getArticleItems() {
        return articleItems;
    }
}
