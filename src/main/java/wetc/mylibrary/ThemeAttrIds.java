package wetc.mylibrary;

/**
 * Literal resource id; it does not follow regenerated resources.
 */
public final class ThemeAttrIds {

public static final int themeAttrId = 2130772012;
}
