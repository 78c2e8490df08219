/*
 * Shows a five-star rating row that rebuilds all its stars on each tap, turning on every star up
 * to and including the tapped one. Each star carries a StarTag with its index and on state, which
 * the click handler and getRating read back.
 */
package com.nortadex.britera.framework.core.ui.widget;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortadex.lib.pacifysdk.R;

public final class StarsBarView extends LinearLayout {

  private static final int TOTAL_STARS_AMOUNT = 5;

  private final OnClickListener starClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      final StarTag starTag = (StarTag) v.getTag();
      // Tapping the star at index 2 rebuilds the row with 3 on. A tap never yields 0, and tapping
      // the same star again keeps the rating.
      fillWithOnStars(starTag.index + 1);
    }
  };

  public StarsBarView(Context context) {
    this(context, null);
  }

  public StarsBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StarsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    // Starts with every star off, so getRating returns 0 until a tap.
    fillWithOnStars(0);
  }

  public int getRating() {
    int rating = 0;
    for (int i = 0; i < getChildCount(); i++) {
      // Counts from the tags, not the drawables, so every child must carry a StarTag or this line
      // throws.
      if (((StarTag) getChildAt(i).getTag()).isOn) {
        rating++;
      }
    }
    return rating;
  }

  private void fillWithOnStars(int startOnAmount) {
    // Old views are dropped and five new ones are made, so the children match the requested count.
    removeAllViews();
    for (int i = 0; i < TOTAL_STARS_AMOUNT; i++) {
      boolean isOn = i < startOnAmount;
      final ImageView starView = isOn ? createStarOn() : createStarOff();
      starView.setTag(new StarTag(i, isOn));
      addView(starView);
    }
  }

  private ImageView createStarOff() {
    final ImageView starView = createStarImageView();
    starView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_off));
    return starView;
  }

  private ImageView createStarOn() {
    final ImageView starView = createStarImageView();
    starView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.star_on));
    return starView;
  }

  private ImageView createStarImageView() {
    final ImageView starView = new ImageView(getContext());
    // Width 0 with weight 1 splits the row's width equally among the five stars.
    LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.weight = 1;
    starView.setLayoutParams(lp);
    starView.setOnClickListener(starClickListener);
    return starView;
  }

  private static class StarTag {
    final int index;
    final boolean isOn;

    private StarTag(int index, boolean isOn) {
      this.index = index;
      this.isOn = isOn;
    }
  }
}
