/*
 * Holds a single drawable resource id as a compile-time constant.
 */
package wetc.mylibrary;

public final class DrawableResIds {
public static final int iconPlaceholderResId = 2131230870;
}
