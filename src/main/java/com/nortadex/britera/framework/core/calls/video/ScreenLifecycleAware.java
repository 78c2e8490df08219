/*
 * Callbacks for when the owning screen becomes visible or hidden.
 */
package com.nortadex.britera.framework.core.calls.video;

public interface ScreenLifecycleAware {
    void onShow();

    void onHide();
}
