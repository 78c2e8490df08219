// Stand-in for the SlidingMenu widget (com.jeremyfeinstein.slidingmenu.lib, jfeinstein10
// SlidingMenu, not served here). attachToActivity adds this view as a full-size overlay on top of
// the activity's content; it stays hidden until the menu is shown, and then shows the menu layout
// on the side set by setMode, leaving the behind offset of the content uncovered. A tap on that
// uncovered part closes the menu. There is no drag gesture: the menu opens and closes through
// toggle() / showContent().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /**
     * The menu is on the right side of the content.
     */
    public static final int RIGHT = 1;

    /**
     * A drag anywhere on the content can open the menu.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * The menu is attached to the activity's content view (below the action bar of the window).
     */
    public static final int SLIDING_CONTENT = 1;

    private static final int LEFT = 0;
    private static final long ANIMATION_DURATION_MS = 250;

    private final View uncoveredContentView;
    private final FrameLayout menuContainer;

    private int mode = LEFT;
    private int touchModeAbove;
    private int shadowDrawableResId;
    private int behindOffset;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean menuShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        uncoveredContentView = new View(activity);
        uncoveredContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(true);
            }
        });
        addView(uncoveredContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuContainer = new FrameLayout(activity);
        // Touches on the menu's empty parts must not reach the content below.
        menuContainer.setClickable(true);
        addView(menuContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateMenuLayout();

        setVisibility(GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /**
     * Kept only: with no shadow width set, the shadow is not drawn.
     */
    public void setShadowDrawable(int resId) {
        this.shadowDrawableResId = resId;
    }

    /**
     * How much of the content stays uncovered while the menu is shown.
     */
    public void setBehindOffsetRes(int resId) {
        this.behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        updateMenuLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * Turns the drag gesture on or off; toggle() and showContent() work either way.
     */
    public void setSlidingEnabled(boolean enabled) {
        this.slidingEnabled = enabled;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the menu layout, replacing any earlier menu.
     */
    public void setMenu(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    /**
     * Closes the menu; does nothing when it is already closed.
     */
    public void showContent(boolean animate) {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        menuContainer.animate().cancel();
        if (animate) {
            menuContainer.animate()
                    .translationX(hiddenTranslationX())
                    .setDuration(ANIMATION_DURATION_MS)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (!menuShowing) {
                                setVisibility(GONE);
                            }
                        }
                    })
                    .start();
        } else {
            menuContainer.setTranslationX(hiddenTranslationX());
            setVisibility(GONE);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        menuContainer.animate().cancel();
        bringToFront();
        setVisibility(VISIBLE);
        if (animate) {
            menuContainer.setTranslationX(hiddenTranslationX());
            menuContainer.animate()
                    .translationX(0)
                    .setDuration(ANIMATION_DURATION_MS)
                    .start();
        } else {
            menuContainer.setTranslationX(0);
        }
    }

    /**
     * Where the menu sits when slid out of sight: past the side it comes from.
     */
    private float hiddenTranslationX() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return mode == RIGHT ? width : -width;
    }

    private void updateMenuLayout() {
        LayoutParams params = (LayoutParams) menuContainer.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.END : Gravity.START;
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuContainer.setLayoutParams(params);
    }
}
