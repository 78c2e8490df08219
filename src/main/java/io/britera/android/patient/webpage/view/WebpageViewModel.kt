/*
 * Exposes two flags as read-only StateFlows, each backed by a private mutable flow, so only the
 * setters change them. Both flags start as false. Because this is a ViewModel, the values outlive
 * activity recreation.
 */
package io.britera.android.patient.webpage.view

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Loading and pull-to-refresh state of the external web page.
 */
class WebpageViewModel : ViewModel() {
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    fun setRefreshing(refreshing: Boolean) {
        _isRefreshing.value = refreshing
    }
}
