/*
 * Inflates the content cards layout and keeps its root view, in the way generated view bindings
 * do. Callers call inflate and then getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import io.britera.android.patient.R;

/**
 * View binding of res/layout/content_cards.xml, as the build would generate it.
 */
public final class ContentCardsBinding {

    @NonNull
    private final LinearLayout rootView;

    private ContentCardsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentCardsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the view comes back detached and has no
        // parent layout params. The caller must add it to a view hierarchy.
        View root = inflater.inflate(R.layout.content_cards, null, false);
        // Throws ClassCastException if the root element of the layout is not a LinearLayout.
        return new ContentCardsBinding((LinearLayout) root);
    }
}
