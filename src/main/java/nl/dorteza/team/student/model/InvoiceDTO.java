/*
 * Carries one invoice as received, with its status, total, date, payment link and lines; it holds
 * data only and formats nothing itself.
 */
package nl.dorteza.team.student.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One invoice of the profile. invoiceDateTime is "dd-MM-yyyy HH:mm" in UTC, and paymentUrl is
 * opened to pay an unpaid invoice.
 */
public class InvoiceDTO {

    private long invoiceId = 0L;
    private String invoiceNumber = "";
    /**
     * Has no default, so it stays null when the reply leaves it out, unlike the string fields,
     * which start empty.
     */
    private InvoiceStatus invoiceStatus;
    /**
     * A double, so it carries binary rounding; amounts are shown with two decimals, as 12.5
     * becomes 12.50.
     */
    private double totalAmountWithDiscountIncludingVat = 0.0;
    private String invoiceDateTime = "";
    private String paymentUrl = "";
    /**
     * Starts as an empty list, so a reply without lines can be iterated with no null check;
     * setInvoiceLines can still put null in.
     */
    private List<InvoiceLineDTO> invoiceLines = new ArrayList<>();

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public InvoiceStatus getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(InvoiceStatus invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public double getTotalAmountWithDiscountIncludingVat() {
        return totalAmountWithDiscountIncludingVat;
    }

    public void setTotalAmountWithDiscountIncludingVat(double totalAmountWithDiscountIncludingVat) {
        this.totalAmountWithDiscountIncludingVat = totalAmountWithDiscountIncludingVat;
    }

    public String getInvoiceDateTime() {
        return invoiceDateTime;
    }

    public void setInvoiceDateTime(String invoiceDateTime) {
        this.invoiceDateTime = invoiceDateTime;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public List<InvoiceLineDTO> getInvoiceLines() {
        return invoiceLines;
    }

    public void setInvoiceLines(List<InvoiceLineDTO> invoiceLines) {
        this.invoiceLines = invoiceLines;
    }
}
