/*
 * Carries one product the profile owns, as received: its type, title, validity window as date
 * strings, how many uses are spent and left, and which classes were missed. It holds data only;
 * ProductItem reads expirationStatus.
 */
package nl.dorteza.team.student.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product the profile owns. productId is the purchase item id used when joining a class with
 * it. Dates are "dd-MM-yyyy HH:mm" in UTC.
 */
public class ProductDTO {

    private long productId = 0L;
    /**
     * Has no default, so productType is null when the reply leaves it out.
     */
    private ProductType productType;
    private String title = "";
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * Uses spent and uses left, both 0 by default, so a product with neither set reads as 0 used
     * and 0 available.
     */
    private int quantityUsed = 0;
    private int quantityAvailable = 0;
    /**
     * One entry per missed class; only the count is shown.
     */
    private List<String> missedClasses = new ArrayList<>();
    /**
     * "Active" or "Expired", matched exactly by ProductItem.
     */
    private String expirationStatus = "";

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getQuantityUsed() {
        return quantityUsed;
    }

    public void setQuantityUsed(int quantityUsed) {
        this.quantityUsed = quantityUsed;
    }

    public int getQuantityAvailable() {
        return quantityAvailable;
    }

    public void setQuantityAvailable(int quantityAvailable) {
        this.quantityAvailable = quantityAvailable;
    }

    public List<String> getMissedClasses() {
        return missedClasses;
    }

    /**
     * Replaces the list the object holds, so passing null here undoes the empty-list default.
     */
    public void setMissedClasses(List<String> missedClasses) {
        this.missedClasses = missedClasses;
    }

    public String getExpirationStatus() {
        return expirationStatus;
    }

    /**
     * Because ProductItem matches exactly, a value in another case or with extra spaces fits
     * neither state.
     */
    public void setExpirationStatus(String expirationStatus) {
        this.expirationStatus = expirationStatus;
    }
}
