package com.nortadex.britera.framework.core.ui;

import com.nortadex.britera.framework.core.model.Color;
import com.wealthfront.magellan.NavigationListener;

/**
 * A host activity whose status bar screens can tint. It is also the navigator's
 * NavigationListener, so the activity hears onNavigate after every screen change.
 */
public interface ColorizedNavigationBar extends NavigationListener {

    void setStatusBarColor(Color color);
}
