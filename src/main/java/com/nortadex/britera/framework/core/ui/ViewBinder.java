package com.nortadex.britera.framework.core.ui;

import androidx.annotation.IdRes;
import android.view.View;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Preconditions;

/**
 * Looks views up under one root view. The result type is taken from the assignment, so callers
 * need no cast.
 */
public final class ViewBinder {

    private final View rootView;

    private ViewBinder(final View rootView) {
        this.rootView = Preconditions.checkNotNull(rootView);
    }

    public static ViewBinder of(final View rootView) {
        return new ViewBinder(rootView);
    }

    /**
     * Null when no view under the root has this id.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes final int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * Replaces any click listener the view had.
     */
    public void onClick(@IdRes final int viewId, final Action onClickAction) {
        findView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onClickAction.run();
            }
        });
    }
}
