/*
 * Holds one article region of a page: its ids, section and title, description, image and page
 * references, plus the box position and size kept as strings. getX, getY, getW and getH parse
 * those strings and scale them from a reference size to a displayed size, so the box can be placed
 * over a page image drawn at any size.
 */
package my.fireworks.pdfinteractive.model;

public class ArticleItem {

    String interactionId;
    String parentInteractionId;
    String sectionTitle;
    String title;
    String description;
    String x;
    String y;
    String w;
    String h;
    String imageUrl;
    String pageUrl;
    String imageId;
    String pageNo;

    /**
     * The parameter pageImage is stored as pageUrl and imageName as imageUrl, so the argument
     * order does not follow the field order.
     */
    public ArticleItem(String interactionId, String parentInteractionId, String sectionTitle, String title, String description,
                       String x, String y, String w, String h, String imageId, String pageImage, String imageName,
                       String pageNo) {
        this.interactionId = interactionId;
        this.parentInteractionId = parentInteractionId;
        this.sectionTitle = sectionTitle;
        this.title = title;
        this.description = description;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.imageId = imageId;
        this.pageUrl = pageImage;
        this.imageUrl = imageName;
        this.pageNo = pageNo;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public String getParentInteractionId() {
        return parentInteractionId;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPageNo() {
        return pageNo;
    }

    public Float getX(int sizeW,int defaultW) {
        // Worked example: x "120" with sizeW 540 and defaultW 1080 gives 120 * 540 / 1080 = 60.0.
        // The arithmetic is all in double, so nothing is truncated; a defaultW of 0 gives Infinity
        // or NaN, not an exception, and a null or non-numeric x throws.
        double pos =  Double.valueOf(x)* sizeW /defaultW ;
        // The double goes through its decimal text to become a Float, which rounds it to the
        // nearest float value; the other three getters do the same.
        return Float.valueOf(String.valueOf(pos));
    }

    public Float getY(int sizeH, int defaultH) {
        // Same scaling along the vertical axis, using the height sizes.
        double pos =  Double.valueOf(y)* sizeH /defaultH ;
        return Float.valueOf(String.valueOf(pos));
    }

    public Float getW(int sizeW,int defaultW) {
        // The width is scaled by the same ratio as x, so the box keeps its proportions on screen.
        double pos =  Double.valueOf(w)* sizeW /defaultW ;
        return Float.valueOf(String.valueOf(pos));
    }

    public Float getH(int sizeH, int defaultH) {
        double pos =  Double.valueOf(h)*sizeH /defaultH;
        return Float.valueOf(String.valueOf(pos));
    }

    public String getImageId() { return imageId; }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
