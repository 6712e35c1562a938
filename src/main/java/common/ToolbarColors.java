/*
 * The toolbar's default color, as a resource id to resolve before use.
 */
package common;

import volumebooster.speaker.louder.booster.pro.R;

public final class ToolbarColors {

    public static final int defaultColor = R.color.toolbarDefault;
}
