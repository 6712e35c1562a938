/*
 * A custom toolbar that inflates a fixed layout into itself, reads its title, subtitle, text
 * sizes, colours and four icon buttons (back plus three menu slots) from XML attributes, and
 * forwards clicks to one optional ToolbarListener. The constructor runs initViews before
 * bindClickListeners because the listeners go on views that exist only after inflation. Public
 * setters change text and icons later. Setting an icon through a setter also makes that button
 * visible, while the visibility setters show or hide a button without changing its icon.
 */
package com.fenvaro.volumeboost.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.UnitUtils;
import common.Attrs;
import common.ToolbarColors;
import common.ToolbarIds;
import common.ToolbarLayouts;

public class CooToolbar extends FrameLayout {

    private TextView titleView;
    private TextView subtitleView;
    private ImageView backBtn;
    private ImageView menuBtn1;
    private ImageView menuBtn2;
    private ImageView menuBtn3;
    /**
     * Null until setOnToolbarListener is called; every click handler checks for null, so earlier
     * clicks are ignored.
     */
    private ToolbarListener listener;

    public CooToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CooToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initViews(context, attrs);
        bindClickListeners();
    }

    private void initViews(Context context, AttributeSet attrs) {
        // With a non-null root, this two-argument inflate attaches the layout's views as children
        // of this toolbar, so the lookups below search that content; an id missing from the layout
        // leaves its field null and later calls on it throw.
        LayoutInflater.from(context).inflate(ToolbarLayouts.toolbarLayout, this);
        backBtn = findViewById(ToolbarIds.backBtnId);
        menuBtn1 = findViewById(ToolbarIds.menu1Id);
        menuBtn2 = findViewById(ToolbarIds.menu2Id);
        menuBtn3 = findViewById(ToolbarIds.menu3Id);
        titleView = findViewById(ToolbarIds.titleId);
        subtitleView = findViewById(ToolbarIds.subtitleId);
        // Without attributes, as when built from code, none of this runs, and the views keep the
        // text, visibility and colours the inflated layout gives them.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Attrs.toolbarStyleable);
            String title = a.getString(Attrs.titleAttr);
            String subtitle = a.getString(Attrs.subtitleAttr);
            // The fallback of 20 dp goes through UnitUtils.dpToPx, and both sizes are later
            // applied with COMPLEX_UNIT_PX, so they are used as pixels with no further scaling.
            float titleSize = a.getDimension(Attrs.titleSizeAttr, UnitUtils.dpToPx(context, 20.0F));
            float subtitleSize = a.getDimension(Attrs.subtitleSizeAttr, UnitUtils.dpToPx(context, 14.0F));
            boolean titleBold = a.getBoolean(Attrs.titleBoldAttr, false);
            // An id of 0 means the attribute was not set, and the matching button is hidden
            // further down.
            int backRes = a.getResourceId(Attrs.backBtnAttr, 0);
            int menu1Res = a.getResourceId(Attrs.menu1Attr, 0);
            int menu2Res = a.getResourceId(Attrs.menu2Attr, 0);
            int menu3Res = a.getResourceId(Attrs.menu3Attr, 0);
            int titleColor = a.getColor(Attrs.titleColorAttr, ContextCompat.getColor(context, ToolbarColors.defaultColor));
            // The subtitle and icon colours fall back to the resolved title colour, so setting
            // only the title colour tints the whole toolbar; the title itself falls back to
            // ToolbarColors.defaultColor.
            int subtitleColor = a.getColor(Attrs.subtitleColorAttr, titleColor);
            int iconColor = a.getColor(Attrs.iconColorAttr, titleColor);
            a.recycle();
            // A null or empty title keeps whatever text the inflated layout already has.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            if (titleBold) {
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            // The subtitle is shown only when it is non-empty; otherwise it is GONE and takes no
            // space.
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(VISIBLE);
            } else {
                subtitleView.setVisibility(GONE);
            }
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
            // Each button follows the same rule: a non-zero id sets the icon and shows the button,
            // and zero hides it with GONE.
            if (backRes != 0) {
                backBtn.setImageResource(backRes);
                backBtn.setVisibility(VISIBLE);
            } else {
                backBtn.setVisibility(GONE);
            }
            if (menu1Res != 0) {
                menuBtn1.setImageResource(menu1Res);
                menuBtn1.setVisibility(VISIBLE);
            } else {
                menuBtn1.setVisibility(GONE);
            }
            if (menu2Res != 0) {
                menuBtn2.setImageResource(menu2Res);
                menuBtn2.setVisibility(VISIBLE);
            } else {
                menuBtn2.setVisibility(GONE);
            }
            if (menu3Res != 0) {
                menuBtn3.setImageResource(menu3Res);
                menuBtn3.setVisibility(VISIBLE);
            } else {
                menuBtn3.setVisibility(GONE);
            }
            // Tinting runs after every view is set up, and an icon is tinted through a colour
            // filter, so it is drawn in that single colour.
            applyTint(titleView, titleColor);
            applyTint(subtitleView, subtitleColor);
            applyTint(backBtn, iconColor);
            applyTint(menuBtn1, iconColor);
            applyTint(menuBtn2, iconColor);
            applyTint(menuBtn3, iconColor);
        }
    }

    /**
     * The back callback gets no view, while each menu callback receives the clicked view.
     */
    private void bindClickListeners() {
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onBackClick();
                }
            }
        });
        menuBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onMenu1Click(v);
                }
            }
        });
        menuBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onMenu2Click(v);
                }
            }
        });
        menuBtn3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onMenu3Click(v);
                }
            }
        });
    }

    /**
     * A TextView gets its text colour and an ImageView a colour filter; any other view type is
     * left unchanged.
     */
    private void applyTint(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        }
    }

    public void release() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Unlike the attribute path, this always makes the subtitle visible, even for a null or empty
     * string.
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(VISIBLE);
    }

    public void setupToolbarGift(Activity activity) {
    }

    /**
     * This always shows the button, even when resId is 0, which the attribute path would hide.
     */
    public void setBackBtn(int resId) {
        backBtn.setImageResource(resId);
        backBtn.setVisibility(VISIBLE);
    }

    public void setMenuBtn1(int resId) {
        menuBtn1.setImageResource(resId);
        menuBtn1.setVisibility(VISIBLE);
    }

    /**
     * Takes a View visibility constant; the icon stays as it is.
     */
    public void setMenuBtn1Visibility(int visibility) {
        menuBtn1.setVisibility(visibility);
    }

    public void setMenuBtn2(int resId) {
        menuBtn2.setImageResource(resId);
        menuBtn2.setVisibility(VISIBLE);
    }

    public void setMenuBtn2Visibility(int visibility) {
        menuBtn2.setVisibility(visibility);
    }

    public void setMenuBtn3(int resId) {
        menuBtn3.setImageResource(resId);
        menuBtn3.setVisibility(VISIBLE);
    }

    public void setMenuBtn3Visibility(int visibility) {
        menuBtn3.setVisibility(visibility);
    }

    /**
     * Replaces any earlier listener; passing null stops clicks from being forwarded.
     */
    public void setOnToolbarListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses must implement onBackClick; the menu callbacks do nothing by default, so only the
     * slots in use need overriding.
     */
    public static abstract class ToolbarListener {
        public abstract void onBackClick();

        public void onMenu1Click(View view) {
        }

        public void onMenu2Click(View view) {
        }

        public void onMenu3Click(View view) {
        }
    }
}
