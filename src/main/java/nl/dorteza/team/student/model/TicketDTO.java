package nl.dorteza.team.student.model;

import java.io.Serializable;

/**
 * A product that can be bought for a calendar entry or a video folder: a ticket, punch card or
 * subscription, with its price and the link that pays for it.
 */
public class TicketDTO implements Serializable {

    private long ticketId = 0L;
    private ProductType productType;
    private String title = "";
    private String description = "";
    /**
     * In euros, including VAT.
     */
    private double price = 0.0;
    private String paymentLinkUrl = "";

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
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

    public String getPaymentLinkUrl() {
        return paymentLinkUrl;
    }

    public void setPaymentLinkUrl(String paymentLinkUrl) {
        this.paymentLinkUrl = paymentLinkUrl;
    }
}
