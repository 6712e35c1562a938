/*
 * Holds three layout resource ids as plain int compile-time constants.
 */
package wetc.mylibrary;

public final class LayoutResIds {

public static final int giftLayoutResId = 2131492893;

public static final int privacyLayoutResId = 2131492894;

public static final int giftItemLayoutResId = 2131492926;
}
