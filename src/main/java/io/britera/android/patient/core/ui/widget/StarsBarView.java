/*
 * Shows a horizontal row of five tappable star images that serve as a rating input. Each tap
 * rebuilds the whole row so that the tapped star and every star before it are filled. The
 * selection lives only in the tag on each star view, and getRating counts the filled stars by
 * reading those tags. The row starts with no star filled.
 */
package io.britera.android.patient.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.content.ContextCompat;

import io.britera.android.patient.R;

public final class StarsBarView extends LinearLayout {
    /**
     * One listener shared by every star; the tapped view's tag identifies which star it was.
     */
    private final OnClickListener starClickListener = (view) -> {
        this.onStarClicked(view);
    };

    public StarsBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(HORIZONTAL);
        this.populateStars(0);
    }

    /**
     * Clears and recreates all five views instead of swapping images, so tags always match what is
     * shown. For defaultStars 3, indices 0 to 2 are filled and 3 and 4 are empty. Values of 5 or
     * more fill all five, and 0 or below fills none.
     */
    private void populateStars(int defaultStars) {
        this.removeAllViews();

        for (int i = 0; i < 5; ++i) {
            boolean starOn = i < defaultStars;
            ImageView star = starOn ? this.createFilledStar() : this.createEmptyStar();
            // The tag carries the index read by onStarClicked and the selected flag counted by
            // getRating.
            star.setTag(new StarsBarView.StarTag(i, starOn));
            Space space = new Space(this.getContext());
            LayoutParams spaceParam = new LayoutParams(40, 40);
            this.addView(star);
        }
    }

    private ImageView createEmptyStar() {
        ImageView star = this.createBaseStar();
        star.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.custom_star_off));
        return star;
    }

    private ImageView createFilledStar() {
        ImageView star = this.createBaseStar();
        star.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.custom_star_on));
        return star;
    }

    private ImageView createBaseStar() {
        ImageView star = new ImageView(this.getContext());
        // Width 0 with weight 1 splits the row width evenly among the five stars, and -2 is
        // WRAP_CONTENT for the height. A 40-pixel right margin separates neighbours.
        LayoutParams starParam = new LayoutParams(0, -2);
        starParam.setMargins(0, 0, 40, 0);
        starParam.weight = 1.0F;
        star.setLayoutParams(starParam);
        star.setOnClickListener(this.starClickListener);
        return star;
    }

    private void onStarClicked(View view) {
        StarsBarView.StarTag tag = (StarsBarView.StarTag) view.getTag();
        // Tapping index 2 refills the row with 3 stars. Tapping the lowest star still leaves 1, so
        // tapping can never bring the rating back to 0.
        this.populateStars(tag.index + 1);
    }

    /**
     * Equals the last tapped index plus one, or 0 before any tap. Every child must carry a StarTag
     * for the cast to succeed.
     */
    public int getRating() {
        int stars = 0;

        for (int i = 0; i < this.getChildCount(); ++i) {
            View starView = this.getChildAt(i);
            StarsBarView.StarTag tag = (StarsBarView.StarTag) starView.getTag();
            if (tag.selected) {
                ++stars;
            }
        }

        return stars;
    }

    private static class StarTag {
        final int index;
        final boolean selected;

        private StarTag(int index, boolean selected) {
            this.index = index;
            this.selected = selected;
        }
    }
}
