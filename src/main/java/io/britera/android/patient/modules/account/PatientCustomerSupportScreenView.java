/*
 * Displays the customer_support_screen layout inflated into itself, with no listeners or state.
 */
package io.britera.android.patient.modules.account;

import android.annotation.SuppressLint;
import android.content.Context;

import com.wealthfront.magellan.BaseScreenView;

import io.britera.android.patient.R;

/**
 * The lint suppression covers the single Context constructor, which the screen's createView uses.
 */
@SuppressLint("ViewConstructor")
public final class PatientCustomerSupportScreenView extends BaseScreenView<PatientCustomerSupportScreen> {
    public PatientCustomerSupportScreenView(Context context) {
        super(context);

        inflate(context, R.layout.customer_support_screen, this);
    }
}
