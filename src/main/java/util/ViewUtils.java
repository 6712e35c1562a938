/*
 * Tints a CheckBox's button one color when checked and another when not.
 */
package util;

import android.content.res.ColorStateList;
import android.widget.CheckBox;

public final class ViewUtils {

    public static void tintCheckBox(CheckBox checkBox, int uncheckedColor, int checkedColor) {
        // States match in order, so the checked entry comes first and the negated one catches
        // every unchecked state.
        ColorStateList tint = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked}
                },
                new int[]{checkedColor, uncheckedColor});
        checkBox.setButtonTintList(tint);
    }
}
