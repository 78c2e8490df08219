package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Environment;

/**
 * The backend environment a host app runs the SDK against. BriteraSdk.call makes it the current
 * Environment; Dev and Testing are refused for every host but the SDK's own sample.
 */
public final class BriteraEnvironment {

    private final Environment environment;

    public BriteraEnvironment(Environment environment) {
        this.environment = Preconditions.checkNotNull(environment);
    }

    public Environment getEnvironment() {
        return environment;
    }
}
