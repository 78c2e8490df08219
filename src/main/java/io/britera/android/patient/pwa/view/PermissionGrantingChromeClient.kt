package io.britera.android.patient.pwa.view

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * Grants every resource requested by the web content.
 */
class PermissionGrantingChromeClient : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest) {
        request.grant(request.resources)
    }
}
