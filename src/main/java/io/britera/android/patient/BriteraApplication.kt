/*
 * Application startup. It applies the saved language as the app locale and then runs PatientApp's
 * own startup. Next it sets up Firebase Remote Config. In a main-thread coroutine it fetches and
 * activates the config and copies three PWA URLs into the private "Britera" shared preferences
 * through saveUrls. Finally it registers Braze's activity lifecycle listener and installs a custom
 * Braze notification factory.
 */
package io.britera.android.patient

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.google.firebase.Firebase
import com.google.firebase.initialize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import helpers.CustomNotificationFactory
import io.britera.android.patient.settings.view.getSavedLanguage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ComparisonUtils

class BriteraApplication : PatientApp() {
    override fun onCreate() {
        // The locales are set before super.onCreate(), so PatientApp's startup already runs with
        // the saved language.
        val languageCode = getSavedLanguage(this)
        val localeList = LocaleListCompat.forLanguageTags(languageCode)
        AppCompatDelegate.setApplicationLocales(localeList)
        // From Android 13 AppCompat sets the locale only through an open activity: set it on the framework here.
        if (android.os.Build.VERSION.SDK_INT >= 33) getSystemService(android.app.LocaleManager::class.java)?.applicationLocales = android.os.LocaleList.forLanguageTags(languageCode)
        super.onCreate()


        // Initialize Firebase Remote Config
        Firebase.initialize(context = this)
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Set minimum fetch interval
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build()
        )

        // Set default values from resources
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        // Fetch and activate remote config
        CoroutineScope(Dispatchers.Main).launch {
            // Any failure, including a failed fetch, is only printed. In that case saveUrls is
            // skipped and previously saved URLs stay in preferences.
            try {
                ComparisonUtils.await(remoteConfig.fetchAndActivate())

                // Retrieve URLs from Firebase or defaults
                val prodPWAUrl = remoteConfig.getString("ProdPWAUrl")
                val devPWAUrl = remoteConfig.getString("DevPWAUrl")
                val stagePWAUrl = remoteConfig.getString("StagePWAUrl")

                // Save URLs in SharedPreferences
                saveUrls(this@BriteraApplication, prodPWAUrl, devPWAUrl, stagePWAUrl)


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
        Braze.customBrazeNotificationFactory = CustomNotificationFactory(12)

    }

    companion object {
        var baseUrl: String? = null
        /**
         * The stage URL is stored under the key "DevSTGUrl", not "StagePWAUrl", so readers of
         * these preferences must use that key.
         */
        fun saveUrls(
            context: BriteraApplication, ProdPWAUrl: String, DevPWAUrl: String, StagePWAUrl: String
        ) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the coroutine on the main thread does not block.
            val sharedPref = context.getSharedPreferences("Britera", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString("ProdPWAUrl", ProdPWAUrl)
                putString("DevPWAUrl", DevPWAUrl)
                putString("DevSTGUrl", StagePWAUrl)
                apply()
            }
        }
    }
}
