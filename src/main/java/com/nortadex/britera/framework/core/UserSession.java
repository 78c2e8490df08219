/*
 * Contract for reading and replacing the signed-in user, and for refreshing its auth token on
 * demand as a Completable.
 */
package com.nortadex.britera.framework.core;

import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.User;

import io.reactivex.Completable;

public interface UserSession {
    Optional<User> getUser();

    void updateUser(User user);

    Completable refreshAuthTokenIfNeeded();
}
