package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import io.britera.android.patient.R;

/**
 * View binding of res/layout/content_cards_back_bar.xml (the bar included as back_button in
 * content_cards.xml), as the build would generate it.
 */
public final class ViewBindings {

    @NonNull
    public final ImageView backArrow;

    private ViewBindings(@NonNull ImageView backArrow) {
        this.backArrow = backArrow;
    }

    /**
     * Like generated bindings, throws NullPointerException naming the id when the view is missing.
     */
    @NonNull
    public static ViewBindings bind(@NonNull View rootView) {
        int id = R.id.back_arrow;
        ImageView backArrow = rootView.findViewById(id);
        if (backArrow == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ViewBindings(backArrow);
    }
}
