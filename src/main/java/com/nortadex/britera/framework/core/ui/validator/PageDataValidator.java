package com.nortadex.britera.framework.core.ui.validator;

import com.nortadex.britera.framework.core.func.Function0;
import com.nortadex.britera.framework.core.func.Preconditions;

/**
 * Whole-page check: the given function is evaluated again on every isAllValid call, so the
 * answer always reflects the fields' current contents.
 */
public final class PageDataValidator {

    private final Function0<Boolean> allFieldsValidCheck;

    public PageDataValidator(final Function0<Boolean> allFieldsValidCheck) {
        this.allFieldsValidCheck = Preconditions.checkNotNull(allFieldsValidCheck);
    }

    public boolean isAllValid() {
        return Boolean.TRUE.equals(allFieldsValidCheck.call());
    }
}
