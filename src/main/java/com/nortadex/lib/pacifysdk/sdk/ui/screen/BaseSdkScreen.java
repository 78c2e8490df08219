/*
 * Base for SDK screens that gives subclasses the Sdk singleton and its BriteraAppearance, and
 * applies that appearance on each show. getActionBarColorRes is final, so subclasses keep the
 * inherited color resource.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;
import android.view.ViewGroup;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.wealthfront.magellan.ScreenView;

/**
 * Base Sdk Screen object.
 * @param <V> Screen View
 */
public abstract class BaseSdkScreen<V extends ViewGroup & ScreenView> extends BaseScreen<V> {

    /**
     * @return Britera API sdk instance singleton.
     */
    protected final Sdk getSdk() {
        return Sdk.getInstance();
    }

    /**
     * @return Britera Appearance
     */
    protected final BriteraAppearance getBriteraAppearance() {
        return getSdk().getBriteraAppearance();
    }

    @Override
    protected final int getActionBarColorRes() {
        return super.getActionBarColorRes();
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        // Styles are applied after super.onShow on every show, so the Sdk's current appearance is
        // used each time.
        applyStyles(getBriteraAppearance());
    }
}
