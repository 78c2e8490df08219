/*
 * Shows the registration page where the user may enter a sign-up code, and passes its result to
 * the activity through goToNextPage. When the user taps Next with a non-empty code, an HTTP GET of
 * "coupons/<code>" on the SlsV1 service runs off the main thread, and RegCodeJsonResponseConverter
 * turns the reply into a RegCode. A result arrives wrapped in a PageInfoEntity. An empty field
 * skips the request and sends NO_CODE. The activity stores that entity and reads it back later, to
 * pick the next page and to build the subscription request.
 */
package io.britera.android.patient.modules.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.RegCodeJsonResponseConverter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

public final class CreateSignUpCodeFragment extends BaseRegistrationFragment<CreateSignUpCodeFragment.PageInfoEntity> {

    private static final String REG_CODE_PAYLOAD_KEY = "data";
    private static final String CODE_QUERY_PARAM_KEY = "code";

    /**
     * Filled by the view binding when onCreateView binds the layout, and set back to null on
     * unbind.
     */
    @BindView(R.id.enrollmentCodeET) EditText codeET;

    /**
     * Holds the result of the latest lookup. It is set to null when a lookup fails, because
     * doOnEvent then receives a null value.
     */
    private RegCode couponCode;

    /**
     * Set in obtainDependencies, so it stays null until that has run. handleNextButtonClick needs
     * it for any non-empty code.
     */
    private BriteraHttpClient httpClient;

    @OnClick(R.id.next_btn) public void onNextTap() {
        handleNextButtonClick();
    }

    /**
     * The activity uses this type to find this page's node and to choose the CreateSignUpCode
     * branch in goToNextPage.
     */
    @Override public RegistrationPageType getPageType() {
        return RegistrationPageType.CreateSignUpCode;
    }

    @Override public void obtainDependencies() {
        httpClient = PatientApp.getInstance().getHttpClient();
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment transaction
        // that shows this page.
        View rootView = inflater.inflate(R.layout.fragment_create_code_validate, container, false);
        // Binding sets codeET and makes taps on next_btn call onNextTap.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    private void handleNextButtonClick() {
        String enrollmentCode = text(codeET);
        // An empty field means the user chose to go on without a code, so no request is made.
        if (!enrollmentCode.isEmpty()) {
            // The dialog is dismissed in doOnEvent, so it closes on both success and error.
            final ProgressDialog pDialog = showProgressDialog();
            RegCodeJsonResponseConverter converter =
                    new RegCodeJsonResponseConverter(Coupon.create(enrollmentCode));
            // The request runs on the io scheduler, and results arrive on the main thread, where
            // the dialog and toast calls must run.
            rxDisposable(httpClient.get(
                        ApiService.SlsV1,
                        "coupons/" + enrollmentCode,
                        QueryParams.empty(),
                        converter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent(new BiConsumer<RegCode, Throwable>() {
                        // Runs before the observer for both outcomes. On success regCode is set
                        // and throwable is null. On error regCode is null, so the not-valid toast
                        // shows, and then the observer's error callback may show a second message.
                        @Override public void accept(RegCode regCode, Throwable throwable) throws Exception {
                            pDialog.dismiss();
                            couponCode = regCode;
                            if (null == couponCode) {
                                showToast(R.string.not_valid_coupon_code);
                            }
                        }
                    })
                    .subscribeWith(new BriteraErrorAwareDisposableSingleObserver<RegCode>() {
                        @Override public void onSuccess(RegCode regCode) {
                            goToNextPage(new PageInfoEntity(regCode));
                        }

                        @Override public void onBriteraError(BriteraApiException exception) {
                            showToast(exception.getMessage());
                        }

                        // An error with no message adds nothing past the not-valid toast already
                        // shown in doOnEvent.
                        @Override public void onUnknownError(Throwable throwable) {
                            if (null != throwable.getMessage()) {
                                showToast(throwable.getMessage());
                            }
                        }
                    }));
        } else {
            // With NO_CODE the activity skips code handling and goes on to the plan choice.
            goToNextPage(PageInfoEntity.NO_CODE);
        }
    }

    /**
     * The page result the activity keeps on this page's stack node. It holds the looked-up code,
     * or null when none was given.
     */
    public static final class PageInfoEntity {

        /**
         * One shared instance with a null code. getSignUpCode returns an absent Optional for it.
         */
        static PageInfoEntity NO_CODE = new PageInfoEntity(null);

        private final RegCode signUpCode;

        private PageInfoEntity(RegCode signUpCode) {
            this.signUpCode = signUpCode;
        }

        public Optional<RegCode> getSignUpCode() {
            return Optional.fromNullable(signUpCode);
        }
    }
}
