/*
 * Holds one row of the section navigation list. A row is either a heading, with its section index
 * and article count, or an article, with its page number, and the header flag tells the two apart.
 */
package my.fireworks.pdfinteractive.model;

public class SectionNavigationItem {

    private String title;
    private String id;
    private Boolean header;
    private int sectionIndex;
    private int sectionCount;
    private String pageNo;

    public SectionNavigationItem(String title, String id, Boolean header, int sectionIndex, int count, String pageno) {
        this.title = title;
        this.id = id;
        this.header = header;
        this.sectionIndex = sectionIndex;
        this.sectionCount = count;
        this.pageNo = pageno;
    }

    /**
     * The count comes back as a String so a TextView can show it directly instead of taking it for
     * a resource id.
     */
    public String getSectionCount() {
        return String.valueOf(sectionCount);
    }

    public String getPageNo() { return pageNo; }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * The flag is boxed; if the constructor got null, it returns null, and a caller that unboxes
     * it throws.
     */
    public Boolean isHeader() {
        return header;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }
}
