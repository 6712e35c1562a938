package wetc.mylibrary;

/**
 * Literal drawable resource id; it does not follow regenerated resources.
 */
public final class DrawableResIds {
public static final int drawableResId = 2131230870;
}
