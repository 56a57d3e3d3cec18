/*
 * Describes a join button as plain values (hex colors with alpha, drawable names, a visibility
 * enum, a join status string) and converts them into values Android views can use. build is the
 * conversion path. It resolves drawable names to resources through getDrawable, scales the
 * background alpha with mapAlpha and parses the title color. It then maps the visibility enum with
 * mapVisibility and writes each result into a new JoinButtonPropertiesWrapper.
 */
package nl.dorteza.team.student.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import nl.dorteza.team.student.R;

public class JoinButtonPropertiesDTO {

    private String backgroundDrawable = "";
    private HexAlphaColor backgroundColor;
    private String contentMode = "";
    private String title = "";
    private HexAlphaColor titleColor;
    private String imageName = "";
    private boolean clipsToBound;
    private double cornerRadius;
    private double borderWidth;
    private HexAlphaColor borderColor;
    /**
     * Copied into the wrapper unchanged by build; it starts as null, unlike the string fields
     * above.
     */
    private String joinStatus;
    /**
     * May stay null, because mapVisibility then falls back to View.VISIBLE.
     */
    private AndroidImageVisibility imageVisibility;

    public HexAlphaColor getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(HexAlphaColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getContentMode() {
        return contentMode;
    }

    public void setContentMode(String contentMode) {
        this.contentMode = contentMode;
    }

    public HexAlphaColor getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(HexAlphaColor titleColor) {
        this.titleColor = titleColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public boolean isClipsToBound() {
        return clipsToBound;
    }

    public void setClipsToBound(boolean clipsToBound) {
        this.clipsToBound = clipsToBound;
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public double getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(double borderWidth) {
        this.borderWidth = borderWidth;
    }

    public HexAlphaColor getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(HexAlphaColor borderColor) {
        this.borderColor = borderColor;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public String getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(String backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public AndroidImageVisibility getImageVisibility() {
        return imageVisibility;
    }

    public void setImageVisibility(AndroidImageVisibility imageVisibility) {
        this.imageVisibility = imageVisibility;
    }

    /**
     * Requires backgroundColor and titleColor to be set, since their getters are called directly.
     * titleColor's hex must be a form Color.parseColor accepts, such as #RRGGBB or #AARRGGBB, or
     * it throws IllegalArgumentException. A drawable name that getDrawable does not know yields a
     * null drawable in the wrapper, not an error.
     */
    public JoinButtonPropertiesWrapper build(Context context) {
        JoinButtonPropertiesWrapper joinButtonPropertiesWrapper = new JoinButtonPropertiesWrapper();
        joinButtonPropertiesWrapper.setContainerBackgroundDrawable(getDrawable(context, backgroundDrawable));
        // Only the alpha part of backgroundColor is read here; for example, an alpha of 0.5
        // becomes 127.
        joinButtonPropertiesWrapper.setContainerBackGroundAlpha(mapAlpha(backgroundColor.getAlpha()));
        joinButtonPropertiesWrapper.setTextColor(Color.parseColor(titleColor.getHex()));
        joinButtonPropertiesWrapper.setText(title);
        joinButtonPropertiesWrapper.setImageDrawable(getDrawable(context, imageName));
        joinButtonPropertiesWrapper.setImageViewVisibility(mapVisibility());
        joinButtonPropertiesWrapper.setJoinStatus(joinStatus);

        return joinButtonPropertiesWrapper;
    }

    /**
     * Compares the name exactly against six known resource names and loads the matching resource
     * from the context. Any other name returns null, and a null name throws NullPointerException
     * from equals.
     */
    public Drawable getDrawable(Context context, String drawableName) {

        if (drawableName.equals("join_button_white_background")) {
            return context.getDrawable(R.drawable.join_button_white_background);
        }
        if (drawableName.equals("join_button_green_background")) {
            return context.getDrawable(R.drawable.join_button_green_background);
        }
        if (drawableName.equals("padlock_red")) {
            return context.getDrawable(R.drawable.padlock_red);
        }
        if (drawableName.equals("padlock_unlock_green")) {
            return context.getDrawable(R.drawable.padlock_unlock_green);
        }
        if (drawableName.equals("padlock_unlock_white")) {
            return context.getDrawable(R.drawable.padlock_unlock_white);
        }
        if (drawableName.equals("padlock_white")) {
            return context.getDrawable(R.drawable.padlock_white);
        }

        return null;
    }

    /**
     * Translates the model's visibility enum into the matching View constant; a null or unmatched
     * value gives View.VISIBLE, so an unset field shows the image.
     */
    public int mapVisibility() {

        if (imageVisibility == AndroidImageVisibility.VISIBLE) return View.VISIBLE;
        if (imageVisibility == AndroidImageVisibility.INVISIBLE) return View.INVISIBLE;
        if (imageVisibility == AndroidImageVisibility.GONE) return View.GONE;

        return View.VISIBLE;
    }

    /**
     * Scales a 0.0–1.0 alpha to 0–255 by multiplying and truncating: 1.0 gives 255 and 0.5 gives
     * 127 (127.5 truncated). Values outside 0–1 are not clamped, so 1.2 gives 306.
     */
    public int mapAlpha(double alpha) {
        if (alpha == 0.0) return 0;

        return (int) (alpha * 255);
    }
}
