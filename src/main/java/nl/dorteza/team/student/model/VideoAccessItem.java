package nl.dorteza.team.student.model;

import java.io.Serializable;

/**
 * One thing that unlocks a video folder: a medal, or a product with its price and payment link.
 * For a medal, id is the schoolMedalId and only the title is shown.
 */
public class VideoAccessItem implements Serializable {

    private long id = 0L;
    private String title = "";
    private String description = "";
    /**
     * In euros, including VAT.
     */
    private double price = 0.0;
    private String url = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
