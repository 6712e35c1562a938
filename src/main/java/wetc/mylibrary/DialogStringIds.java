/*
 * String resource ids that showRateDialog uses for the rate dialog's title, message and buttons.
 */
package wetc.mylibrary;

public final class DialogStringIds {
    public static final int negativeButtonStringId = 2131755099;
    public static final int positiveButtonStringId = 2131755100;
    public static final int messageStringId = 2131755187;
    public static final int titleStringId = 2131755188;
}
