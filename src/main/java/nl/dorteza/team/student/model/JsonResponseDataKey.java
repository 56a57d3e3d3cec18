/*
 * Names keys looked up in response data maps; MessageEvent reads UNPAID_INVOICES.
 */
package nl.dorteza.team.student.model;

public class JsonResponseDataKey {

    public static final String WAITINGLIST = "WAITINGLIST";
    public static final String UNPAID_INVOICES = "UNPAID_INVOICES";
}
