/*
 * String constants for two gender values, matched by string equality.
 */
package nl.dorteza.team.student.model;

public class Gender {

    public static final String FEMALE = "FEMALE";

    public static final String MALE = "MALE";

}
