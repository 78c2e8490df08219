/*
 * Asks a backend service for the latest release of the patient Android app and tells registered
 * listeners, on the main thread, when that release is newer than the version this build reports.
 * checkIsNewAppUpdateAvailable sends the request on an IO thread and passes the response through
 * the version and build comparison. A match is wrapped in an AppUpdateEntity with a fresh random
 * id and handed to each listener. The isChecking flag, shared by the chain's callbacks, keeps a
 * second request from starting while one is pending.
 */
package io.britera.android.patient.services;

import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.func.Optional;

import io.britera.android.patient.model.entity.AppVersionResp;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppUpdateChecker {

    /**
     * Regular expression for a literal dot, because String.split takes a pattern and a bare "."
     * would match any character.
     */
    private static final String VERSION_STRING_DELIMITER = "\\.";

    /**
     * Sent as the app and os query parameters of the version request.
     */
    private static final String PATIENT_APP_IDENTIFIER = String.valueOf(1);
    private static final String ANDROID_OS_IDENTIFIER = String.valueOf(2);

    private final BriteraHttpClient httpClient;
    /**
     * Listeners are notified in insertion order, and since the list allows duplicates, a listener
     * added twice is called twice per update.
     */
    private final List<AppUpdateListener> appUpdateListeners;

    /**
     * True from the start of a request until its observer receives success, error or completion;
     * calls made in between return without doing anything.
     */
    private boolean isChecking;

    public AppUpdateChecker(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
        this.appUpdateListeners = new ArrayList<>();
        this.isChecking = false;
    }

    public void addAppUpdateListener(AppUpdateListener listener) {
        appUpdateListeners.add(listener);
    }

    public void removeAppUpdateListener(AppUpdateListener listener) {
        appUpdateListeners.remove(listener);
    }

    public void checkIsNewAppUpdateAvailable() {
        if (!isChecking) {
            isChecking = true;
            appVersionCheckerRequest()
                    .filter(new Predicate<AppVersionResp>() {
                        @Override
                        public boolean test(AppVersionResp appVersionResp) throws Exception {
                            // A response that fails the comparison leaves the Maybe empty, which
                            // ends in onComplete rather than onSuccess. A NumberFormatException
                            // from parsing a version part ends in onError instead.
                            return isNewAppUpdateAvailable(appVersionResp);
                        }
                    })
                    .map(new Function<AppVersionResp, AppUpdateEntity>() {
                        @Override
                        public AppUpdateEntity apply(AppVersionResp appVersionResp) throws Exception {
                            // Absent fields get defaults: an empty version name, a generic release
                            // note and a force value of 2.
                            return new AppUpdateEntity(UUID.randomUUID().toString(),
                                    appVersionResp.getVersion().or(""),
                                    appVersionResp.getReleaseNotes().or("Bug fixes."),
                                    appVersionResp.getForceUpdate().or(2));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableMaybeObserver<AppUpdateEntity>() {
                        @Override
                        public void onSuccess(AppUpdateEntity appUpdateEntity) {
                            // Listeners run before the flag is cleared, so a listener that calls
                            // checkIsNewAppUpdateAvailable from inside its callback is ignored.
                            notifyListenersAboutNewUpdate(appUpdateEntity);
                            isChecking = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isChecking = false;
                        }

                        @Override
                        public void onComplete() {
                            isChecking = false;
                        }
                    });
        }
    }

    private void notifyListenersAboutNewUpdate(AppUpdateEntity appUpdateEntity) {
        for (AppUpdateListener listener : appUpdateListeners) {
            listener.onNewAppUpdate(appUpdateEntity);
        }
    }

    /**
     * Builds a GET to the mobile-app-version endpoint with the os and app identifiers and converts
     * the JSON body into AppVersionResp with the client's Gson. Subscribing on the IO scheduler
     * keeps the network call off the caller's thread.
     */
    private Single<AppVersionResp> appVersionCheckerRequest() {
        QueryParams queryParams = QueryParams.builder()
                .addParam("os", ANDROID_OS_IDENTIFIER)
                .addParam("app", PATIENT_APP_IDENTIFIER)
                .build();

        return httpClient.get(ApiService.SlsV2,
                "mobile-app-version",
                queryParams,
                new JsonResponseToEntityConverterUsingGson(httpClient.getGson(), AppVersionResp.class))
                .subscribeOn(Schedulers.io());
    }

    /**
     * A higher version name wins outright; otherwise an update counts only when the server's name
     * equals this build's name and its build number is larger. With the current 1.7.7 and build
     * 308: server 1.8.0 is an update, and 1.7.7 with build 309 is an update. Neither 1.7.7 with
     * 308 nor 1.7.6 with any build is one. An absent version name is never an update.
     */
    private boolean isNewAppUpdateAvailable(AppVersionResp appVersionResp) {
        boolean isUpdateAvailable = isNewerVersionAvailable(appVersionResp.getVersion());
        if (!isUpdateAvailable && appVersionResp.getVersion().isPresent()) {
            if (getCurrentVersionName().equals(appVersionResp.getVersion().get()) && isNewerBuildAvailable(appVersionResp.getBuildNumber())) {
                isUpdateAvailable = true;
            } else {
                isUpdateAvailable = false;
            }
        }

        return isUpdateAvailable;
    }

    private boolean isNewerVersionAvailable(Optional<String> newAppVersionName) {
        if (newAppVersionName.isAbsent()) {
            return false;
        }

        String newVersion = newAppVersionName.get();
        String[] oldVersionParts = splitVersionString(getCurrentVersionName());
        String[] newVersionParts = splitVersionString(newVersion);

        int length = Math.max(oldVersionParts.length, newVersionParts.length);
        for (int i = 0; i < length; i++) {
            String oldVersionPart = oldVersionParts.length > i ? oldVersionParts[i] : null;
            String newVersionPart = newVersionParts.length > i ? newVersionParts[i] : null;

            if (oldVersionPart == null || newVersionPart == null) {
                return oldVersionPart == null;
            }

            // Parsing as integers makes 1.10 newer than 1.9; a non-numeric part throws
            // NumberFormatException.
            int oldNumber = Integer.parseInt(oldVersionPart);
            int newNumber = Integer.parseInt(newVersionPart);
            if (oldNumber < newNumber) {
                return true;
            } else if (oldNumber > newNumber) {
                return false;
            }
        }

        return false;
    }

    /**
     * An absent build number means no newer build; a present one must be strictly greater than the
     * current code.
     */
    private boolean isNewerBuildAvailable(Optional<Integer> newBuildNumber) {
        return newBuildNumber.isPresent() && newBuildNumber.get() > getCurrentVersionCode();
    }

    private String[] splitVersionString(String version) {
        return version.split(VERSION_STRING_DELIMITER);
    }

    private int getCurrentVersionCode() {
        return 308;
    }

    /**
     * The version name that both comparisons treat as the installed one.
     */
    private String getCurrentVersionName() {
        return "1.7.7";
    }

    public interface AppUpdateListener {
        void onNewAppUpdate(AppUpdateEntity updateEntity);
    }

    /**
     * Equality and hash use only the random uuid, so entities from two separate checks for the
     * same release are never equal. A caller can therefore mark one as consumed independently of
     * another.
     */
    public static final class AppUpdateEntity {

        private final String uuid;
        private final String versionName;
        private final String releaseNotes;
        private boolean isConsumed;
        private boolean isForceUpdate;

        private AppUpdateEntity(String uuid, String versionName, String releaseNotes, int isForceUpdate) {
            this.uuid = uuid;
            this.versionName = versionName;
            this.releaseNotes = releaseNotes;
            this.isConsumed = false;
            // Only the value 1 sets the force flag; any other number, including the default 2,
            // leaves it false.
            this.isForceUpdate = isForceUpdate == 1;
        }

        String getUuid() {
            return uuid;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getReleaseNotes() {
            return releaseNotes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AppUpdateEntity that = (AppUpdateEntity) o;

            return uuid.equals(that.uuid);
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        public boolean isConsumed() {
            return isConsumed;
        }

        public boolean isForceUpdate() {
            return isForceUpdate;
        }

        /**
         * One-way: nothing in this class clears the flag again.
         */
        public void consume() {
            this.isConsumed = true;
        }
    }
}
