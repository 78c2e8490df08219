/*
 * Activity that draws edge to edge and hosts the Compose UI. AppTheme wraps a full-size Scaffold,
 * and the Scaffold passes its inner padding to ScreenContent together with a remembered navigation
 * controller.
 */
package io.britera.android.patient

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import app.theme.AppTheme
import compose.ScreenContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Transparent scrims in both light and dark mode let content draw behind the system bars.
        // The Scaffold's innerPadding then keeps ScreenContent clear of them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(
                lightScrim = Color.TRANSPARENT, darkScrim = Color.TRANSPARENT
            )
        )

        setContent {
            // Dark theme and dynamic color are both forced off, so the colors stay fixed whatever
            // the device setting.
            AppTheme.Theme(darkTheme = false, dynamicColor = false) {
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                content = { innerPadding ->
                    ScreenContent(
                        navController = rememberNavController(),
                        modifier = Modifier.padding(innerPadding)
                    )
                }
            )
            }
        }
    }
}
