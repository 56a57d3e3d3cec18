/*
 * Enumerates the seven product kinds, invoices included, as named constants.
 */
package nl.dorteza.team.student.model;

public enum ProductType {

    CLASS_TICKET,

    EVENT_TICKET,

    VIDEO_TICKET,

    SUBSCRIPTION,

    PUNCH_CARD,

    INSTALLMENT,

    INVOICE;

}
