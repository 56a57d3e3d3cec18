/*
 * Lists the three invoice states: unpaid, paid and in progress.
 */
package nl.dorteza.team.student.model;

public enum InvoiceStatus {
    UNPAID, PAID, IN_PROGRESS
}
