/*
 * Inflates the account page layout and wires its three buttons to the matching methods on the
 * owning PatientAccountFacadeScreen.
 */
package io.britera.android.patient.modules.account;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.ui.ViewBinder;
import com.wealthfront.magellan.BaseScreenView;

import io.britera.android.patient.R;

@SuppressLint("ViewConstructor")
public final class PatientAccountFacadeScreenView extends BaseScreenView<PatientAccountFacadeScreen> {

    public PatientAccountFacadeScreenView(Context context) {
        super(context);

        // Passing this as the root attaches the inflated layout inside this view, so the
        // ViewBinder below can find the button ids.
        inflate(context, R.layout.account_page, this);
        ViewBinder viewBinder = ViewBinder.of(this);
        viewBinder.onClick(R.id.changePasswordButton, new Action() {
            @Override
            public void run() {
                // getScreen() is resolved when the button is tapped, not in the constructor, so
                // each tap reaches whichever screen owns this view at that moment.
                getScreen().onPasswordChangeButton();
            }
        });

        viewBinder.onClick(R.id.updateSubscriptionButton, new Action() {
            @Override
            public void run() {
                getScreen().onUpdateSubscriptionPlan();
            }
        });

        viewBinder.onClick(R.id.customerSupportButton, new Action() {
            @Override
            public void run() {
                getScreen().onCustomerSupport();
            }
        });
    }
}
