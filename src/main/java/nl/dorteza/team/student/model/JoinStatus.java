/*
 * Defines the join status strings as shared constants, so callers compare against one value
 * instead of repeated literals.
 */
package nl.dorteza.team.student.model;

public class JoinStatus {

public static final String JOINED = "JOINED";
public static final String JOIN = "JOIN";
public static final String FULL_INCLUDING = "FULL_INCLUDING";
public static final String FULL_EXCLUDING = "FULL_EXCLUDING";
public static final String WAITING_LIST = "WAITING_LIST";

}
