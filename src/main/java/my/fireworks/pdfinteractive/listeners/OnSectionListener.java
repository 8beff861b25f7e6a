/*
 * Receives taps from the section list: one method for headings and one for article rows.
 */
package my.fireworks.pdfinteractive.listeners;

public interface OnSectionListener {
    void onSectionHeaderClick(String articleId, String title, int sectionIndex, boolean isScrollToTop);
    void onSectionItemClick(String articleId, int position);
}
