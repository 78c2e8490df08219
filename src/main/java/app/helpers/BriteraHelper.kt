/*
 * Bundles several unrelated callbacks in one class: deleting text around the cursor so that atomic
 * spans go whole, checking package signatures against a known list or a PackageToken, building
 * Braze push notifications, logging profile-install results and creating empty containers. The
 * companion methods keep no state, and isTrustedPackage picks which known signatures to pass on to
 * matchSignature. createNotification reads BriteraApplication.baseUrl, which the web client sets
 * from the open page, to drop pushes for the conversation on screen. The constructor's mode is
 * read only by construct.
 */
package app.helpers

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.util.Log

import androidx.core.app.E_2
import androidx.datastore.core.CorruptionException

import broadcast.LocalBroadcaster

import com.braze.IBrazeNotificationFactory
import com.braze.models.push.BrazeNotificationPayload
import com.google.gson.internal.ObjectConstructor

import digest.SignatureDigests
import input.BatchEditConnection

import io.britera.android.patient.BriteraApplication
import io.britera.android.patient.R
import io.britera.android.patient.pwa.view.PWAActivity

import profile.DiagnosticsListener
import text.AtomicSpan
import time.ElapsedClock
import token.PackageToken
import token.SignatureMatcher

import java.io.Serializable
import java.util.ArrayDeque
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

import kotlin.math.max
import kotlin.math.min

/**
 * Each listed interface is implemented here directly; besides construct, which reads mode, no
 * instance method reads instance state.
 */
open class BriteraHelper(val mode: Int) : ElapsedClock, com.google.gson.k_2,
    com.google.gson.f_2,
    androidx.datastore.core.a_2, IBrazeNotificationFactory,
    ObjectConstructor<Any>, DiagnosticsListener, SignatureMatcher {

    companion object {

        var defaultInstance: BriteraHelper? = null
        var alternateInstance: BriteraHelper? = null

        // Deletes the text around the cursor, widened to cover every span it touches.
        // Returns true only if such a span was found and the text was deleted.
        fun deleteRangeWithSpans(
            inputConnection: BatchEditConnection, before: Editable?,
            deleteBefore: Int, deleteAfter: Int, fallbackToDefault: Boolean
        ): Boolean {
            // Null text or a negative count is rejected before the cursor is looked up.
            if (before == null || deleteBefore < 0 || deleteAfter < 0) {
                return false
            }

            var selectionStart = Selection.getSelectionStart(before)
            var selectionEnd = Selection.getSelectionEnd(before)
            var removeEnd: Int

            // Only a collapsed cursor is handled: no selection (-1) or a selection that covers
            // text returns false and deletes nothing.
            if (selectionStart == -1 || selectionEnd == -1
                || selectionStart != selectionEnd
            ) {
                return false
            }
            // With fallbackToDefault the counts are in code points, so a surrogate pair counts as
            // one; the else branch counts raw chars instead.
            if (fallbackToDefault) {
                run {
                    // Walks left from the cursor, taking one code point per step. Example: text a,
                    // b, a surrogate pair, c (five chars), cursor 5, deleteBefore 2: index 4 ('c')
                    // leaves 1, index 3 (low half) sets surrogate, index 2 (high half) leaves 0,
                    // so the start becomes 2 and the pair and c fall inside the range.
                    var charactersToDelete = kotlin.math.max(deleteBefore, 0)
                    val length = before.length
                    var index = selectionStart
                    var surrogate = false
                    var result = -1
                    while (index >= 0 && length >= index && charactersToDelete >= 0) {
                        if (charactersToDelete == 0) {
                            result = index
                            break
                        }
                        index--
                        if (index < 0) {
                            if (surrogate) {
                                result = -1
                                break
                            } else {
                                result = 0
                                break
                            }
                        }
                        val current = before[index]
                        // After a low half, only a high half completes the code point; any other
                        // char yields -1.
                        if (surrogate) {
                            if (Character.isHighSurrogate(current)) {
                                charactersToDelete--
                                surrogate = false
                            } else {
                                result = -1
                                break
                            }
                        } else if (Character.isSurrogate(current)) {
                            surrogate = true
                            // A high half met before its low half cannot close a pair read
                            // leftwards, so it yields -1.
                            if (Character.isHighSurrogate(current)) {
                                result = -1
                                break
                            }
                        } else {
                            charactersToDelete--
                        }
                    }

                    selectionStart = result
                }

                run {
                    // Mirrors the left walk to the right of the cursor; index ends just past the
                    // last code point taken. Example: text a, a surrogate pair, b, cursor 1,
                    // deleteAfter 1: the high half moves index to 2, the low half to 3 and leaves
                    // 0, so the end is 3.
                    var charactersToDelete = kotlin.math.max(deleteAfter, 0)
                    val length = before.length
                    var index = selectionEnd
                    var surrogate = false
                    var result = -1

                    while (index >= 0 && length >= index && charactersToDelete >= 0) {
                        if (charactersToDelete == 0) {
                            result = index
                            break
                        }
                        // Reaching the end clamps to length unless a pair was only half read.
                        if (index >= length) {
                            if (surrogate) {
                                result = -1
                                break
                            } else {
                                result = length
                                break
                            }
                        }

                        val current = before[index]
                        if (surrogate) {
                            if (Character.isLowSurrogate(current)) {
                                charactersToDelete--
                                index++
                                surrogate = false
                            } else {
                                result = -1
                                break
                            }
                        } else if (Character.isSurrogate(current)) {
                            surrogate = true
                            // A low half with no high half before it yields -1.
                            if (Character.isLowSurrogate(current)) {
                                result = -1
                                break
                            } else {
                                index++
                            }
                        } else {
                            charactersToDelete--
                            index++
                        }
                    }

                    removeEnd = result
                }

                if (selectionStart == -1 || removeEnd == -1) {
                    // Range is invalid.
                    return false
                }
            } else {
                // Without the fallback the counts are plain chars clamped to the text, e.g. cursor
                // 3 and deleteBefore 5 give start 0.
                val queryStart = max(selectionStart - deleteBefore, 0)
                val queryEnd = min(selectionEnd + deleteAfter, before.length)
                selectionStart = queryStart
                removeEnd = queryEnd
            }

            // Only AtomicSpan spans overlapping the range are used; each widens the range to cover
            // itself whole, e.g. range 4..5 and a span at 2..6 give 2..6.
            val spans = before.getSpans(selectionStart, removeEnd, AtomicSpan::class.java)

            // If no atomic span touches the range, nothing is deleted and false is returned, even
            // for a valid range.
            if (spans != null && spans.size > 0) {
                for (span in spans) {
                    val spanStart = before.getSpanStart(span)
                    val spanEnd = before.getSpanEnd(span)

                    selectionStart = min(spanStart, selectionStart)
                    removeEnd = max(spanEnd, removeEnd)
                }

                selectionStart = max(selectionStart, 0)
                removeEnd = min(removeEnd, before.length)

                // The delete sits inside a batch edit so the connection sees it as one edit.
                inputConnection.beginBatchEdit()
                before.delete(selectionStart, removeEnd)
                inputConnection.endBatchEdit()

                return true
            }
            return false
        }


        fun matchSignature(
            packageInfo: PackageInfo,
            vararg knownSignatures: SignatureData
        ): SignatureData? {
            // A non-null array with any count other than one logs the warning and returns null.
            val signatureArr: Array<Signature?>? = packageInfo.signatures
            if (signatureArr != null) {
                if (signatureArr.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }
                // The wrapper is compared to each known entry with == (equals), and on a match the
                // known entry, not the wrapper, is returned.
                val signature: SignatureData = SignatureBytes(packageInfo.signatures!![0]!!.toByteArray())
                for (i in knownSignatures.indices) {
                    if (knownSignatures.get(i) == signature) {
                        return knownSignatures.get(i)
                    }
                }
            }
            return null
        }

        fun isTrustedPackage(packageInfo: PackageInfo?): Boolean {
            if (packageInfo == null) {
                return false
            }
            // Only the two named packages have their flags checked: for them the full known list
            // is used only when flags shares a bit with 129, otherwise just the first known
            // signature. Every other package is matched against the full list.
            val isGoogleState =
                "com.android.vending" == packageInfo.packageName || "com.google.android.gms" == packageInfo.packageName
            val applicationInfo: ApplicationInfo?
            val isSystemOrUpdatedSystemApp: Boolean
            if (isGoogleState) {
                applicationInfo = packageInfo.applicationInfo
                isSystemOrUpdatedSystemApp = applicationInfo != null && (applicationInfo.flags and 129) != 0
            } else {
                isSystemOrUpdatedSystemApp = true
            }
            return packageInfo.signatures != null && matchSignature(
                packageInfo,
                *(if (isSystemOrUpdatedSystemApp) KnownSignatures.signatures else arrayOf(KnownSignatures.signatures[0]))
            ) != null
        }

    }

    /**
     * Digests each signature of the package; one null digest makes the whole result null rather
     * than a partial list. getPackageInfo throws NameNotFoundException for an unknown package.
     */
    override fun getSignatureBytes(
        packageManager: PackageManager,
        packageName: String
    ): ArrayList<ByteArray?>? {
        val packageInfo =
            packageManager.getPackageInfo(packageName, 64)
        val signatureSet = ArrayList<ByteArray?>(packageInfo.signatures!!.size)
        for (signature in packageInfo.signatures!!) {
            val toByteArr = SignatureDigests.digestOf(signature)
                ?: return null
            signatureSet.add(toByteArr)
        }
        return signatureSet
    }

    override fun isValidSignatureMatch(
        appPackage: String, packageManager: PackageManager, reasonPyramid: PackageToken
    ): Boolean {
        // The token is parsed before its packageName is read; a null name throws
        // IllegalStateException rather than returning false.
        reasonPyramid.parse()
        val pyramidPackage = reasonPyramid.packageName
        if (pyramidPackage == null) {
            throw IllegalStateException()
        }
        // A token for another package never matches.
        if (appPackage != pyramidPackage) {
            return false
        }
        val signatureSet = getSignatureBytes(packageManager, appPackage)
            ?: return false
        // A token is rebuilt from the installed package's digests and compared with the given one
        // by == (equals); missing digests already returned false.
        val generatedPyramid =
            PackageToken.create(appPackage, signatureSet)
        return reasonPyramid == generatedPyramid
    }


    /**
     * Rethrows the corruption instead of supplying a replacement value, so the caller sees the
     * failure.
     */
    override fun c(ex: CorruptionException): Any? {
        throw ex
    }


    /**
     * Returns null when the payload has no context or when the push is for the conversation on
     * screen; otherwise it builds a notification whose tap opens PWAActivity with the click_action
     * url.
     */
    override fun createNotification(brazeNotificationPayload: BrazeNotificationPayload): Notification? {
        val message = brazeNotificationPayload.titleText
        val messageBody = brazeNotificationPayload.contentText
        val url = brazeNotificationPayload.brazeExtras.getString("click_action")
        val type = brazeNotificationPayload.brazeExtras.getString("type")

        // The analytics broadcast is sent before the suppression check, so it goes out even for
        // pushes that are then dropped.
        val context = brazeNotificationPayload.context
        if (context != null) {
            val intent = Intent("analytics_event_broadcast")
            intent.putExtra("notif_event", "notif_received")
            intent.putExtra("title", message)
            intent.putExtra("type", type)
            LocalBroadcaster.getInstance(context).send(intent)
        }

        // Skip the notification for the conversation that is currently open.
        if (BriteraApplication.baseUrl != null) {
            // A missing url or conversationId parameter becomes "", so with baseUrl "abc" a push
            // whose click_action carries conversationId=abc returns null, while one without the
            // parameter is still built.
            val uuid = if (url != null) {
                Uri.parse(url).getQueryParameter("conversationId") ?: ""
            } else {
                ""
            }

            if (BriteraApplication.baseUrl == uuid) {
                return null
            }
        }

        val context1 = brazeNotificationPayload.context
        if (context1 != null) {

            val channelId = context1.getString(R.string.notification_channel_id)
            val intent = Intent(context1, PWAActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("url", url)

            // From Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
            // The request code is taken from the url, so each link gets its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes only the one for the same url.
            val requestCode = url?.hashCode() ?: 0
            val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context1,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(context1, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            val defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = E_2(context1, channelId)
            notificationBuilder.y.icon = R.drawable.logo
            notificationBuilder.e = E_2.b(message)
            notificationBuilder.f = E_2.b(messageBody)
            notificationBuilder.c(Notification.FLAG_AUTO_CANCEL, true)
            notificationBuilder.e(defaultSoundUri)
            notificationBuilder.g = pendingIntent

            val notificationManager =
                context1.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelName = context1.getString(R.string.notification_channel_id)
                val channelDescription = context1.getString(R.string.notification_channel_descrption)
                com.braze.push.a_2.r()
                val channel = androidx.compose.ui.graphics.d_2.c(channelName, channelDescription)

                // Creating a channel whose id already exists does not add a second one, so this
                // can run on every push.
                notificationManager.createNotificationChannel(channel)
            }
            return notificationBuilder.a()
        } else {
            return null
        }
    }

    /**
     * Maps the code to its name; 9 and any code not listed log an empty message. Codes 6 to 8 are
     * logged as errors with data as the throwable, so data must then be a Throwable or null, or
     * the cast throws ClassCastException.
     */
    override fun onInstallResult(resultCode: Int, data: java.io.Serializable?) {
        val resultCodeString: String
        when (resultCode) {
            1 -> {
                resultCodeString = "RESULT_INSTALL_SUCCESS"; }

            2 -> {
                resultCodeString = "RESULT_ALREADY_INSTALLED"; }

            3 -> {
                resultCodeString = "RESULT_UNSUPPORTED_ART_VERSION"; }

            4 -> {
                resultCodeString = "RESULT_NOT_WRITABLE"; }
            5 -> {
                resultCodeString = "RESULT_DESIRED_FORMAT_UNSUPPORTED"; }
            6 -> {
                resultCodeString = "RESULT_BASELINE_PROFILE_NOT_FOUND"; }
            7 -> {
                resultCodeString = "RESULT_IO_EXCEPTION"; }
            8 -> {
                resultCodeString = "RESULT_PARSE_EXCEPTION"; }
            10 -> {
                resultCodeString = "RESULT_INSTALL_SKIP_FILE_SUCCESS"; }
            11 -> {
                resultCodeString = "RESULT_DELETE_SKIP_FILE_SUCCESS"; }
            else -> {
                resultCodeString = ""; }
        }
        if (resultCode == 6 ||
            resultCode == 7 ||
            resultCode == 8
        ) {
            Log.e("ProfileInstaller", resultCodeString, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultCodeString)
        }
    }

    /**
     * elapsedRealtime counts from boot, includes deep sleep and does not jump when the wall clock
     * is changed.
     */
    override fun getElapsedTime(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }


    fun matchesSequence(operator: CharSequence): Boolean {
        return false
    }

    /**
     * Each call returns a new empty container picked by mode. No comparator is given, so elements
     * of the TreeSet and keys of the skip-list map must be mutually Comparable.
     */
    override fun construct(): Any {
        return when (mode) {
            13 -> ConcurrentHashMap<Any, Any>()
            14 -> LinkedHashMap<Any, Any>()
            15 -> TreeSet<Any>()
            16 -> ArrayDeque<Any>()
            else -> ConcurrentSkipListMap<Any, Any>()
        }
    }

}
