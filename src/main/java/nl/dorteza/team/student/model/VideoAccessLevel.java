/*
 * String constants naming the video access levels, each equal to its own name.
 */
package nl.dorteza.team.student.model;

public class VideoAccessLevel {

    public static final String NORMAL = "NORMAL";

    public static final String DENIED_PRODUCT = "DENIED_PRODUCT";

    public static final String DENIED_MEDAL = "DENIED_MEDAL";
}
