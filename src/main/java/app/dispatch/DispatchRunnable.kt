/*
 * Casts target and payload to the types the chosen branch needs only when run executes, so a kind
 * paired with the wrong operands fails there with ClassCastException. Several branches make a
 * single call. Kind 6 routes one action event to a PWAActivity, and kind 7 posts a delayed task to
 * the main thread. Any kind not matched by 0 to 7 treats the operands as a Bitmap and an
 * ImageView.
 */
package app.dispatch

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import internal.app.vp
import com.braze.Braze
import com.braze.ui.inappmessage.DefaultInAppMessageViewWrapper
import com.braze.ui.inappmessage.`DefaultInAppMessageViewWrapper$open$2`
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import compat.AsyncHandlers
import events.AddToCalendarEvent
import events.EnablePullToRefreshEvent
import events.OpenSettingsEvent
import events.PWAActionCallback
import events.SigninSuccessEvent
import events.ZoomMeetingEndedEvent
import events.ZoomMeetingStartedEvent
import io.britera.android.patient.model.AddToCalendarResponse
import io.britera.android.patient.model.PullToRefreshResponseModel
import io.britera.android.patient.model.User
import io.britera.android.patient.pwa.view.PWAActionHandler
import io.britera.android.patient.pwa.view.PWAActivity
import io.britera.android.patient.pwa.view.PermissionGrantingChromeClient
import io.britera.android.patient.settings.view.SettingsActivity
import permission.PermissionCheck
import singleton.CalendarHelper
import ui.ActivityHolder
import web.client.Task
import java.util.Random

/**
 * Runs one of several deferred actions; [kind] selects the action,
 * [target] and [payload] are its two operands.
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : Runnable {

    override fun run() {
        val receiver = target
        val argument = payload
        when (kind) {
            0 -> (receiver as PWAUiState).onFontRetrieved(argument as Typeface)
            // false tells the job scheduler the job is done and must not be rescheduled.
            1 -> {
                (receiver as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
            }

            // The task runs first; then 0 for both animations turns off the pending activity
            // transition's animations.
            2 -> {
                val holder = receiver as ActivityHolder
                (argument as Task).run()
                holder.activity.overridePendingTransition(0, 0)
            }

            3 -> (receiver as ComponentActivity).addObserverForBackInvoker(argument as OnBackPressedDispatcher)
            4 -> {
                val task = argument as Runnable
                val executor = receiver as androidx.appcompat.app.n_2
                // finally makes the executor call happen even if the task throws; the exception
                // still propagates after it.
                try {
                    task.run()
                } finally {
                    executor.a()
                }
            }

            5 -> `DefaultInAppMessageViewWrapper$open$2`.a((receiver as DefaultInAppMessageViewWrapper), argument as ViewGroup?)
            6 -> {
                val action = receiver as PWAActionCallback
                val activity = argument as PWAActivity
                // Events are tested one type at a time: OpenSettingsEvent, SigninSuccessEvent,
                // AddToCalendarEvent, the two Zoom meeting events, then EnablePullToRefreshEvent;
                // any other type throws NoWhenBranchMatchedException.
                val opensSettings = action is OpenSettingsEvent
                if (opensSettings) {
                    // Acts only while awaitingSettings is true and clears it before launching, so
                    // a repeated event does nothing until the flag is set again.
                    if (activity.viewModel.awaitingSettings) {
                        activity.viewModel.setSettingsOpened(true)
                        val intent = Intent(activity, SettingsActivity::class.java)
                        // The event's json reaches SettingsActivity under the json_extra key.
                        intent.putExtra("json_extra", (action as OpenSettingsEvent).json)
                        activity.viewModel.awaitingSettings = false
                        activity.startForResult.launch(intent)
                    }
                } else {
                    if (action is SigninSuccessEvent) {
                        activity.viewModel
                        // The event json is read as a User, and its userId, as a string, becomes
                        // the Braze user id.
                        val userId = (Gson().fromJson((action as SigninSuccessEvent).json,
                            User::class.java) as User).userId
                        Braze.getInstance(activity).changeUser(userId.toString())
                    } else {
                        if (action is AddToCalendarEvent) {
                            // A result other than 0 from either check requests permissions and
                            // shows a short toast (0 is Toast.LENGTH_SHORT) instead of adding the
                            // event.
                            if (PermissionCheck.checkPermission(
                                    activity,
                                    "android.permission.WRITE_CALENDAR"
                                ) != 0 || PermissionCheck.checkPermission(activity, "android.permission.READ_CALENDAR") != 0
                            ) {
                                activity.requestRequiredPermissions()
                                Toast.makeText(activity, "Calendar permission required", 0)
                                    .show()
                            } else {
                                try {
                                    val response = Gson().fromJson(
                                        (action as AddToCalendarEvent).json,
                                        AddToCalendarResponse::class.java
                                    ) as AddToCalendarResponse?
                                    if (response != null) {
                                        CalendarHelper.addToCalendar(
                                            activity,
                                            response,
                                            PWAActionHandler(activity, 4)
                                        )
                                    }
                                } catch (exception: JsonSyntaxException) {
                                    // Malformed json is logged under PWAActivity.TAG, with a fixed
                                    // message when the exception carries none.
                                    val message = exception.message ?: "Failed to parse AddToCalendarResponse"
                                    Log.e(PWAActivity.TAG, message)
                                }
                            }
                        } else {
                            if (action is ZoomMeetingEndedEvent) {
                                // Refresh is turned back on when a meeting ends and off while one
                                // runs.
                                activity.viewModel.setRefreshEnabled(true)
                            } else {
                                if (action is ZoomMeetingStartedEvent) {
                                    activity.viewModel.setRefreshEnabled(false)
                                    // The permission-granting chrome client is installed only when
                                    // camera and audio permissions are already held.
                                    if (activity.hasCameraAndAudioPermissions()) {
                                        activity.webView.setWebChromeClient(PermissionGrantingChromeClient())
                                    }
                                } else {
                                    if (action !is EnablePullToRefreshEvent) {
                                        throw NoWhenBranchMatchedException()
                                    }
                                    // The refresh setting comes from the value field of the
                                    // event's parsed json.
                                    activity.viewModel.setRefreshEnabled((Gson().fromJson(
                                        (action as EnablePullToRefreshEvent).json,
                                        PullToRefreshResponseModel::class.java
                                    ) as PullToRefreshResponseModel).value)
                                }
                            }
                        }
                    }
                }
            }
            7 -> {
                val handler: Handler
                // From API 28 the handler comes from AsyncHandlers; older releases use a plain
                // Handler. Both run on the main looper.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.create(Looper.getMainLooper())
                } else {
                    handler = Handler(Looper.getMainLooper())
                }
                handler.postDelayed(
                    androidx.appcompat.app.k_2(argument as Context, 3),
                    (Random().nextInt(Math.max(1000, 1))
                            + 5000).toLong()
                )
            }

            else -> vp.a(receiver as Bitmap, argument as ImageView)
        }
    }
}
