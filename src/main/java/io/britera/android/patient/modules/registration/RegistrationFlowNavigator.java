/*
 * Callback for a registration page to hand on its entered data.
 */
package io.britera.android.patient.modules.registration;

interface RegistrationFlowNavigator {
    void goToNextPage(BaseRegistrationFragment<?> currentPage, final Object pageInfoEntity);
}
