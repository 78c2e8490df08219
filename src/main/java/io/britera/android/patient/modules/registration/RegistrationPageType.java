/*
 * Lists the registration pages in flow order. toString returns the readable title, so messages
 * built by concatenation, like the unknown-page log, show "Are You Pregnant" rather than the
 * constant name.
 */
package io.britera.android.patient.modules.registration;

public enum RegistrationPageType {

    CreateAccount("Create Account"), CreateSignUpCode("Create Sign Up Code"),
    CreateBasicInfo("Create Basic Info"), AreYouPregnant("Are You Pregnant"),
    TellUsAboutYourChild("Tell Us About Your Child"), CreatePlan("Create Plan"),
    CreateCreditCard("Create Credit Card");

    private final String pageTitle;

    RegistrationPageType(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    @Override
    public String toString() {
        return pageTitle;
    }

}
