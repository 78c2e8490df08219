/*
 * Inflates the patient_update_subscription layout into itself and adds no listeners, so it keeps
 * no state.
 */
package io.britera.android.patient.modules.account;

import android.annotation.SuppressLint;
import android.content.Context;

import com.wealthfront.magellan.BaseScreenView;

import io.britera.android.patient.R;

@SuppressLint("ViewConstructor")
public final class PatientUpdateSubscriptionScreenView extends BaseScreenView<PatientUpdateSubscriptionScreen> {

    public PatientUpdateSubscriptionScreenView(Context context) {
        super(context);
        // Inflating with this as the root adds the layout as a child of this view.
        inflate(context, R.layout.patient_update_subscription, this);

    }
}
