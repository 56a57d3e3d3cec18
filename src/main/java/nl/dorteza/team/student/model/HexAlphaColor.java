/*
 * Pairs a hex color string with a separate alpha; JoinButtonPropertiesDTO parses the hex and
 * scales the alpha to 0–255.
 */
package nl.dorteza.team.student.model;

public class HexAlphaColor {

    private String hex = "";
    private double alpha = 0.0;

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }



    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }
}
