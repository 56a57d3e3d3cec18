/*
 * Three visibility states, named like Android's own View visibility values.
 */
package nl.dorteza.team.student.model;

public enum AndroidImageVisibility {
    INVISIBLE,
    VISIBLE,
    GONE
}
