/*
 * Carries one invoice line as an id, a description, a product type and a single double total. The
 * string fields start empty, while the id and the total start at Java's default of 0.
 */
package nl.dorteza.team.student.model;

public class InvoiceLineDTO {

    private long invoiceLineId;
    private String lineDescription = "";
    private String productType = "";
    /**
     * Only this one combined amount is held, so a line gives no separate discount or VAT figure.
     */
    private double totalAmountWithDiscountIncludingVat;

    public long getInvoiceLineId() {
        return invoiceLineId;
    }

    public void setInvoiceLineId(long invoiceLineId) {
        this.invoiceLineId = invoiceLineId;
    }

    public String getLineDescription() {
        return lineDescription;
    }

    public void setLineDescription(String lineDescription) {
        this.lineDescription = lineDescription;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public double getTotalAmountWithDiscountIncludingVat() {
        return totalAmountWithDiscountIncludingVat;
    }

    public void setTotalAmountWithDiscountIncludingVat(double totalAmountWithDiscountIncludingVat) {
        this.totalAmountWithDiscountIncludingVat = totalAmountWithDiscountIncludingVat;
    }
}
