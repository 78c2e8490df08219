/*
 * Shows a four-page picture tutorial in a ViewPager and, once the user leaves the last page, opens
 * the activity chosen by the caller and finishes. The caller picks that activity through start,
 * which puts an OnTutorialFinishOpenPage extra that onCreate reads into onFinishOpen. Every touch
 * first passes through a gesture detector in dispatchTouchEvent: a tap steps one page forward, and
 * a tap or fling on the last page calls quitTutorial. A page-change listener redraws the progress
 * dots and shows the got-it button only on the last page, while back steps one page back until the
 * first.
 */
package io.britera.android.patient.modules.tutorial;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.func.Optional;

import io.britera.android.patient.R;

public class PatientPicturesTutorialActivity extends FragmentActivity {
    // region Constants
    private static final int PAGES_AMOUNT = 4;
    // endregion

    // region UI bindings
    @BindView(R.id.got_it_button)
    Button gotItButton;
    @BindView(R.id.pager)
    ViewPager pagerView;
    @BindView(R.id.tutorial_progress_dots_container)
    ViewGroup dotsContainerView;
    // endregion

    private GestureDetectorCompat mDetector;
    /**
     * Stays LoginPage when the intent carries no extras.
     */
    private OnTutorialFinishOpenPage onFinishOpen = OnTutorialFinishOpenPage.LoginPage;

    // region Constructors
    public PatientPicturesTutorialActivity() {
    }
    // endregion

    // region Public methods
    public static void start(Context fromContext, OnTutorialFinishOpenPage onFinishOpenFeature) {
        Intent intent = new Intent(fromContext, PatientPicturesTutorialActivity.class);
        // The enum constant goes in as a Serializable extra, which onCreate reads back with a
        // cast.
        intent.putExtra(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY, onFinishOpenFeature);
        fromContext.startActivity(intent);
    }
    // endregion

    // region UI callbacks
    @OnClick(R.id.got_it_button)
    void onGotItButtonTapped() {
        quitTutorial();
    }
    // endregion

    // region Lifecycle callbacks
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, the default from the field declaration is kept.
        if (getIntent().getExtras() != null) {
            OnTutorialFinishOpenPage onFinishOpenKey = (OnTutorialFinishOpenPage) getIntent().getExtras().get(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY);
            // LoginPage is given as the fallback for a missing or null extra.
            onFinishOpen = Optional.fromNullable(onFinishOpenKey).or(OnTutorialFinishOpenPage.LoginPage);
        }

        setContentView(R.layout.tutorial);
        // Binding has to follow setContentView, since the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        // The detector must exist before any touch arrives, because dispatchTouchEvent calls it
        // without a null check.
        initGestureDetector();
        initTutorialPager();
    }

    private void initGestureDetector() {
        mDetector = new GestureDetectorCompat(this,new GestureDetector.SimpleOnGestureListener(){
            // region GestureDetector.SimpleOnGestureListener callbacks
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap anywhere, including on the dots, moves one page ahead; on page 3 it leaves
                // the tutorial instead.
                if (isLastPage()) {
                    quitTutorial();
                } else {
                    pagerView.setCurrentItem(pagerView.getCurrentItem() + 1, true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings before the last page do nothing here, and the ViewPager's own swipe
                // handling turns the page; dispatchTouchEvent ignores the detector's return value
                // either way.
                if (isLastPage()) {
                    quitTutorial();
                    return true;
                }

                return false;
            }
            // endregion

            private boolean isLastPage() {
                return pagerView.getCurrentItem() == (PAGES_AMOUNT - 1);
            }
        });
    }

    private void initTutorialPager() {
        final PagerAdapter pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pagerView.setAdapter(pagerAdapter);
        pagerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDotsContainer(position, pagerAdapter.getCount());
                final boolean isLastPage = position == (PAGES_AMOUNT - 1);
                // Hiding buttons on all slides except the last one
                gotItButton.setVisibility(isLastPage ? View.VISIBLE : View.GONE);
            }
        });

        // onPageSelected is not called for the page shown at start, so the dots are drawn once
        // here. The got-it button keeps its layout visibility until the first page change.
        updateDotsContainer(pagerView.getCurrentItem(), pagerAdapter.getCount());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before the views do, so taps on any child, the got-it
        // button included, also count as taps here.
        this.mDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // On the first page back leaves as usual; on any later page, for example page 2, it moves
        // to page 1 instead.
        if (pagerView.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            pagerView.setCurrentItem(pagerView.getCurrentItem() - 1);
        }
    }
    // endregion

    // region Private methods
    private void quitTutorial() {
        // A tap on the got-it button reaches both the gesture detector and the button, so the
        // second call finds the tutorial finishing and opens nothing.
        if (isFinishing()) {
            return;
        }
        // The target starts before finish, so the tutorial does not remain on the back stack.
        startActivity(new Intent(this, onFinishOpen.getAssociatedActivityClass()));
        finish();
    }

    private void updateDotsContainer(int selectedIndex, int pagesAmount) {
        // Rebuilds all dots on each call; with selectedIndex 2 and pagesAmount 4 it adds
        // unselected, unselected, selected, unselected.
        dotsContainerView.removeAllViews();
        for (int i = 0; i < pagesAmount; ++i) {
            boolean isSelected = i == selectedIndex;
            dotsContainerView.addView(createDotItemView(isSelected));
        }
    }

    private ImageView createDotItemView(boolean isSelected) {
        // Inflated with attachToRoot false, so the container's layout params apply while
        // updateDotsContainer does the adding.
        final ImageView imageView = (ImageView) LayoutInflater.
                from(this).
                inflate(R.layout.dot_icon_view, dotsContainerView, false);
        final Drawable iconDrawable = ContextCompat.getDrawable(
                this,
                isSelected ? R.drawable.slider_selected_circle : R.drawable.slider_unselected_circle);
        imageView.setImageDrawable(iconDrawable);

        return imageView;
    }
    // endregion

    // region Inner classes
    private static class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        TutorialPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // region FragmentStatePagerAdapter override
        @Override
        public Fragment getItem(int position) {
            // Each position becomes a new fragment holding that number; with a count of
            // PAGES_AMOUNT, only positions 0 to 3 are asked for.
            return PatientTutorialPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGES_AMOUNT;
        }
        // endregion
    }
    // endregion
}
