/*
 * A frame layout that draws its own pressed highlight. While visible, pressing adds a
 * semi-transparent overlay child covering the current bounds, and releasing removes every child
 * carrying the overlay tag. show and hide switch between visible and invisible, and a hidden
 * button neither shows the highlight nor performs clicks.
 */
package io.britera.android.patient.ui.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.britera.android.patient.R;

import org.apache.commons.lang3.StringUtils;

public class HomeButtonView extends FrameLayout {

    /**
     * Tag marking overlay children so removal can tell them apart from the button's own content.
     */
    private static final String ID_KEY = "PRESSED_STATE_VIEW_ID"; 

    public HomeButtonView(Context context) {
        this(context, null);
    }

    public HomeButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // While invisible, pressed changes neither add nor remove the overlay.
        if (getVisibility() == VISIBLE) {
            if (pressed) {
                addViewForPressedState();
            } else {
                removeViewForPressedState();
            }
        }
    }

    private void addViewForPressedState() {
        View view = new View(getContext());
        view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.slightly_transparent_bg));
        view.setTag(ID_KEY);
        // Sized to the width and height in pixels at press time.
        addView(view, new ViewGroup.LayoutParams(getWidth(), getHeight()));
    }

    private void removeViewForPressedState() {
        // Iterates from the end so removing a child does not shift the indices still to visit;
        // every tagged child is removed in one pass.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getTag() != null && StringUtils.equals(child.getTag().toString(), ID_KEY)) {
                removeView(child);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the button's layout space, unlike GONE.
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean performClick() {
        // Short-circuits, so a hidden button never invokes its click listener.
        return getVisibility() == VISIBLE && super.performClick();
    }
}
