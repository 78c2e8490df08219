/*
 * Sends Crashlytics Answers custom events about registration and calling, using state held in one
 * enum instance that all callers share. Callers first record progress through the setters: the
 * last registration page reached, whether the user called, and a start time. The send methods then
 * read that state. A null last page counts as a finished registration and a non-null one as an
 * abandoned registration. The timeline event also needs the start time to be set.
 */
package io.britera.android.patient.analytics;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.britera.android.patient.R;
import io.britera.android.patient.modules.registration.RegistrationPageType;

import java.util.Date;
import java.util.Locale;

public enum FabricAnalyticsKit {
    instance;

    private final static String TAG = FabricAnalyticsKit.class.getCanonicalName();

    /**
     * Read only by sendAnswerLogNotCalling, and it stays false until setUserCalled(true) is
     * called.
     */
    private boolean isUserCalled = false;
    /**
     * Null means registration finished. Any other value is the page where the user stopped, which
     * the send methods report as a failure.
     */
    private RegistrationPageType lastRegistrationPage = null;
    private Long startTime;

    public void sendAnswerLogRegistrationScreens() {
        if (lastRegistrationPage != null) {
            Answers.getInstance().logCustom(
                    new CustomEvent("Screen cause user to quit")
                            .putCustomAttribute("Screen", lastRegistrationPage.toString()));

            Log.i(TAG, "Registration Screen Answer CustomEvent with parameter " + lastRegistrationPage);
        } else {
            Log.i(TAG, "No Registration Screen Answer needed");
        }
    }

    public void sendAnswerLogLanguage(Context context) {
        if (Locale.getDefault() != null) {
            String lang = getCurrentLanguage(context);
            if (lang == null) {
                Log.w(TAG, "Language Answers CustomEvent is not generated, can't find language.");
                return;
            }

            // A recorded page means the user left during registration, so the language gets
            // "Fail". The attribute key is the language name itself.
            String status = lastRegistrationPage == null ? "Success" : "Fail";

            Answers.getInstance().logCustom(
                    new CustomEvent("Registration statistic for languages")
                            .putCustomAttribute(lang, status));

            Log.i(TAG, "Language Answers CustomEvent for " + lang + ", " + status);
        }
    }

    public void sendAnswerLogTimeline() {
        // Sent only for finished registrations. startTime must already be set by initStartTime or
        // setStartTime, because it is unboxed in the subtraction.
        if (lastRegistrationPage == null) {
            Long end = new Date().getTime();

            // Milliseconds become whole seconds, then are split over the number of
            // RegistrationPageType constants with integer division. For example, 95000 ms gives 95
            // s, and with 6 constants the average is 15.
            Long time = (end - startTime) / 1000;
            Long averageTimePerPage = time / RegistrationPageType.values().length;

            Answers.getInstance().logCustom(
                    new CustomEvent("Registration statistic for timeline")
                            .putCustomAttribute("Success time in seconds", time)
                            .putCustomAttribute("Average time for each screen in seconds", averageTimePerPage));

            Log.i(TAG, "Timeline Answers CustomEvent for " + time + ", " + averageTimePerPage);
        }
    }

    private String getCurrentLanguage(Context context) {
        String currLang = Locale.getDefault().getLanguage().toLowerCase();

        String[] isoLangsDict = context.getResources().getStringArray(R.array.mapping_iso2_language);
        // Each array entry is read as "code:name". The first entry that starts with the current
        // language code wins, and the text after the first colon is returned, so a line "fr:Value"
        // gives "Value" for "fr". No match gives null.
        for (String langLine : isoLangsDict) {
            if (langLine.startsWith(currLang)) {
                return langLine.split(":")[1];
            }
        }

        return null;
    }

    public void sendAnswerLogNotCalling() {
        if (!isUserCalled) {
            Answers.getInstance().logCustom(
                    new CustomEvent("Opening the app but not making a call"));

            Log.i(TAG, "Not Calling Answers CustomEvent");
        }
    }

    public boolean isUserCalled() {
        return isUserCalled;
    }

    public void setUserCalled(boolean isUserCalled) {
        this.isUserCalled = isUserCalled;
    }

    public RegistrationPageType getLastRegistrationPage() {
        return lastRegistrationPage;
    }

    public void setLastRegistrationPage(RegistrationPageType lastRegistrationPage) {
        this.lastRegistrationPage = lastRegistrationPage;
    }

    public void initStartTime() {
        startTime = new Date().getTime();
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
