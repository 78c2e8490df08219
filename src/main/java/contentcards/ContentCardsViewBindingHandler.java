package contentcards;

import android.os.Parcel;
import android.os.Parcelable;

import com.braze.ui.contentcards.handlers.DefaultContentCardsViewBindingHandler;

/**
 * The app's view binding handler for Braze's ContentCardsFragment: cards are made and bound as
 * Braze's default handler does. It is Parcelable like every such handler (the fragment keeps it in
 * its saved state) and writes nothing.
 */
public class ContentCardsViewBindingHandler extends DefaultContentCardsViewBindingHandler {

    public static final Parcelable.Creator<ContentCardsViewBindingHandler> CREATOR =
            new Parcelable.Creator<ContentCardsViewBindingHandler>() {
                @Override
                public ContentCardsViewBindingHandler createFromParcel(Parcel source) {
                    return new ContentCardsViewBindingHandler();
                }

                @Override
                public ContentCardsViewBindingHandler[] newArray(int size) {
                    return new ContentCardsViewBindingHandler[size];
                }
            };
}
