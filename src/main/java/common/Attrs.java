/*
 * Re-exports generated R.styleable values under short names. Each index is a position inside its
 * own array and is valid only with the array of the same group: the toolbar indexes with
 * toolbarStyleable when obtaining styled attributes, and loadOnAttachAttr with adLayoutStyleable.
 */
package common;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * Styleable arrays and attribute indexes read by CooToolbar and AdLayout.
 */
public final class Attrs {

    /**
     * This is the generated array itself, not a copy, so callers must not write into it.
     */
    public static final int[] toolbarStyleable = R.styleable.CooToolbar;
    public static final int titleAttr = R.styleable.CooToolbar_toolbarTitle;
    public static final int subtitleAttr = R.styleable.CooToolbar_toolbarSubtitle;
    public static final int titleSizeAttr = R.styleable.CooToolbar_toolbarTitleSize;
    public static final int subtitleSizeAttr = R.styleable.CooToolbar_toolbarSubtitleSize;
    public static final int titleBoldAttr = R.styleable.CooToolbar_toolbarTitleBold;
    public static final int backBtnAttr = R.styleable.CooToolbar_toolbarBackIcon;
    public static final int menu1Attr = R.styleable.CooToolbar_toolbarMenu1Icon;
    public static final int menu2Attr = R.styleable.CooToolbar_toolbarMenu2Icon;
    public static final int menu3Attr = R.styleable.CooToolbar_toolbarMenu3Icon;
    public static final int titleColorAttr = R.styleable.CooToolbar_toolbarTitleColor;
    public static final int subtitleColorAttr = R.styleable.CooToolbar_toolbarSubtitleColor;
    public static final int iconColorAttr = R.styleable.CooToolbar_toolbarIconColor;

    public static final int[] adLayoutStyleable = R.styleable.AdLayout;
    public static final int loadOnAttachAttr = R.styleable.AdLayout_loadOnAttach;
}
