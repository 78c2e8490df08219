/*
 * Shows one tutorial image chosen by the page number stored in the fragment's arguments.
 * newInstance writes that number; onCreateView inflates the page, binds the image view, reads the
 * number back and sets the matching drawable as the view's background.
 */
package io.britera.android.patient.modules.tutorial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.britera.android.patient.R;

/**
 * Fragment that represents a single tutorial page.
 */
public final class PatientTutorialPageFragment extends Fragment {
    // region UI bindings
    @BindView(R.id.tutorial_page_image)
    ImageView tutorialPageImage;
    // endregion

    // region Private fields
    private static final String ARG_PAGE_NUMBER = "pageNumber";

    private int pageNumber;
    // endregion

    // region Public methods
    public static PatientTutorialPageFragment newInstance(int pageNumber) {
        // A no-arg construction plus an arguments Bundle lets the framework rebuild the fragment
        // with the same page number after recreation.
        PatientTutorialPageFragment instance = new PatientTutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NUMBER, pageNumber);
        instance.setArguments(args);
        return instance;
    }
    // endregion

    // region Fragment lifecycle callbacks
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.single_tutorial_page, container, false);
        // Binding comes before showSlide, which writes to the bound image view.
        ButterKnife.bind(this, view);

        // Read in onCreateView, so a recreated view shows the same page again.
        pageNumber = getArguments().getInt(ARG_PAGE_NUMBER);
        Drawable slideDrawable = getSlideByPageNumber(pageNumber);
        showSlide(slideDrawable);

        return view;
    }
    // endregion

    // region Private methods
    private Drawable getSlideByPageNumber(int pageNumber) {
        final int drawableResourceId;

        // Numbers 0 to 4 map to five slides, for example 2 to tutorial3_without_dots; any other
        // number throws IllegalStateException.
        switch (pageNumber) {
            case 0:
                drawableResourceId = R.drawable.tutorial1_without_dots;
                break;
            case 1:
                drawableResourceId = R.drawable.tutorial2_without_dots;
                break;
            case 2:
                drawableResourceId = R.drawable.tutorial3_without_dots;
                break;
            case 3:
                drawableResourceId = R.drawable.tutorial4_without_dots;
                break;
            case 4:
                drawableResourceId = R.drawable.tutorial5_without_dots;
                break;

            default:
                throw new IllegalStateException("Unsupported pageNumber [" + pageNumber + "]");
        }

        // getActivity is usable here because this runs from onCreateView while the fragment is
        // attached.
        return ContextCompat.getDrawable(getActivity(), drawableResourceId);
    }

    private void showSlide(Drawable drawable) {
        // Set as a background, the drawable is stretched to the view's bounds rather than scaled
        // like an image source.
        tutorialPageImage.setBackground(drawable);
    }
    // endregion
}
