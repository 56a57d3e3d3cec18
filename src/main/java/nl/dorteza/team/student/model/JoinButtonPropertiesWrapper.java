/*
 * Holds values already converted for Android views, filled in by JoinButtonPropertiesDTO.build. It
 * carries a packed ARGB text color int, a 0–255 background alpha, a View visibility constant, two
 * drawables and the join status string passed through unchanged.
 */
package nl.dorteza.team.student.model;

import android.graphics.drawable.Drawable;

public class JoinButtonPropertiesWrapper {

    private int textColor;
    private String text;
    /**
     * Null when build was given a drawable name it does not recognise.
     */
    private Drawable containerBackgroundDrawable;
    /**
     * Ranges 0–255 as produced by mapAlpha, where 0 is fully transparent.
     */
    private int containerBackGroundAlpha;
    /**
     * One of View.VISIBLE, View.INVISIBLE or View.GONE when set by build.
     */
    private int imageViewVisibility;
    /**
     * Also null for an unrecognised image name.
     */
    private Drawable imageDrawable;
    private String joinStatus;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable getContainerBackgroundDrawable() {
        return containerBackgroundDrawable;
    }

    public void setContainerBackgroundDrawable(Drawable containerBackgroundDrawable) {
        this.containerBackgroundDrawable = containerBackgroundDrawable;
    }

    public int getContainerBackGroundAlpha() {
        return containerBackGroundAlpha;
    }

    public void setContainerBackGroundAlpha(int containerBackGroundAlpha) {
        this.containerBackGroundAlpha = containerBackGroundAlpha;
    }

    public int getImageViewVisibility() {
        return imageViewVisibility;
    }

    public void setImageViewVisibility(int imageViewVisibility) {
        this.imageViewVisibility = imageViewVisibility;
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

    public void setImageDrawable(Drawable imageDrawable) {
        this.imageDrawable = imageDrawable;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }
}
