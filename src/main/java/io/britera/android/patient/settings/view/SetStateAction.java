/*
 * Callback that writes a fixed boolean into a Compose MutableState, chosen by kind at
 * construction, and returns the shared p_2.a instance.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.MutableState;
import j2.p_2;
import t2.a_2;

public final class SetStateAction implements a_2 {
    public final int kind;
    /**
     * State written on each invoke; a given kind always stores the same value, so calling it again
     * changes nothing further.
     */
    public final MutableState state;

    public SetStateAction(MutableState mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    // kind 0 sets the state to true, any other kind to false
    @Override
    public final Object invoke() {
        Object result;
        switch(this.kind) {
            case 0: {
                this.state.setValue(Boolean.TRUE);
                result = p_2.a;
                break;
            }
            default: {
                this.state.setValue(Boolean.FALSE);
                result = p_2.a;
            }
        }
        return result;
    }
}
