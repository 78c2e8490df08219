/*
 * Acts as a factory of several kinds: construct returns an empty collection chosen by type, and
 * get builds SchedulerSettings from a per-priority table, with another instance serving as its
 * clock. The type field is read only by construct. now reads the system wall clock, and the other
 * overrides return fixed values or do nothing. The companion adds helpers for package signatures,
 * straight-line paths and back-stack entries with random ids.
 */
package app.config

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import compat.ResultCallback
import display.DisplayModeProvider
import inject.InstanceFactory
import menu.MenuCallback
import menu.MenuModel
import scheduling.PriorityConfig
import scheduling.SchedulerSettings
import time.TimeSource
import java.io.Serializable
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.UUID

open class ConfigFactory(val type: Int) : InstanceFactory, TimeSource, ObjectConstructor<Any>, ResultCallback, MenuCallback, DisplayModeProvider {

    /**
     * Each call returns a new, empty instance: 14 gives a TreeMap, 15 a LinkedTreeMap, 16 a
     * LinkedHashSet, and any other value, such as 3, an ArrayList.
     */
    override fun construct(): Any {
        return when (type) {
            14 -> TreeMap<Any, Any>()
            15 -> LinkedTreeMap<Any, Any>()
            16 -> LinkedHashSet<Any>()
            else -> ArrayList<Any>()
        }
    }

    // Builds the scheduler settings: one delay/flags entry per priority.
    override fun get(): Any {
        // The 3 matters only to construct; this instance is used for its now, which ignores type.
        val clock = ConfigFactory(3)
        val configs = HashMap<Priority, PriorityConfig>()
        val defaultFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        // DEFAULT gets 30000 and 86400000 with no flags; all three entries share the second value.
        configs[Priority.DEFAULT] = PriorityConfig(30000L, 86400000L, defaultFlags)
        val highestFlags = Collections.emptySet<SchedulerConfig.Flag>()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        // HIGHEST differs from DEFAULT only in its first value, 1000.
        configs[Priority.HIGHEST] = PriorityConfig(1000L, 86400000L, highestFlags)
        if (Collections.emptySet<SchedulerConfig.Flag>() == null) {
            throw NullPointerException("Null flags")
        }
        // VERY_LOW alone carries a flag, DEVICE_IDLE, in a read-only set.
        val idleFlags = Collections.unmodifiableSet(HashSet(Arrays.asList(SchedulerConfig.Flag.DEVICE_IDLE)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[Priority.VERY_LOW] = PriorityConfig(86400000L, 86400000L, idleFlags)
        // Throws if the Priority enum has any constant that got no entry above.
        if (configs.keys.size < Priority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return SchedulerSettings(clock, configs)
    }

    override fun isAllowed(state: MenuModel?) = false
    override fun reset() = Unit
    override fun onSessionChanged(session: MenuModel?, connected: Boolean) = Unit
    override fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * A new Bundle each call, holding only id 0 under the display-mode key.
     */
    override fun getTwaDisplayMode(): Bundle {
        val bundle = Bundle()
        bundle.putInt("androidx.browser.trusted.displaymode.KEY_ID", 0)
        return bundle
    }

    override fun onExtraCallback(callbackName: Int, data: Serializable?) = Unit

    /**
     * Throws NullPointerException for a null packageName and NameNotFoundException when no such
     * package is installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(packageManager: PackageManager, packageName: String?): Array<Signature>? =
        packageManager.getPackageInfo(packageName!!, PackageManager.GET_SIGNATURES).signatures

    companion object {
        @JvmField
        var instance: ConfigFactory? = null

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): android.graphics.Path {
            val path = android.graphics.Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        fun createBackStackEntry(
            context: Context?,
            destination: androidx.navigation.u,
            arguments: Bundle?,
            hostLifecycleState: Lifecycle.State,
            navViewModel: androidx.navigation.p_2?,
        ): androidx.navigation.k_2 {
            // A new random UUID per call gives each entry its own id; the other arguments pass
            // through in order, followed by null.
            val id = UUID.randomUUID().toString()
            return androidx.navigation.k_2(
                context,
                destination,
                arguments,
                hostLifecycleState,
                navViewModel,
                id,
                null
            )
        }
    }
}
