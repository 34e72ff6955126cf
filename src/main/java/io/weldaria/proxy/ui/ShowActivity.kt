/*
 * Shows connection progress in a bottom sheet whose fragment follows a connection state flow. A
 * caller runs showConnection, which stores the flow, listener and UI configuration in companion
 * fields and then starts the activity, so onCreate finds them already set. Each state the flow
 * emits replaces the current fragment with the matching one, and a Connecting state also publishes
 * its data in connectingData. On wide screens the configuration sets where the sheet sits and
 * which corners are rounded, and hiding the sheet finishes the activity.
 */
package io.weldaria.proxy.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.WindowCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.chrisbanes.insetter.applyInsetter
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.data.enums.HorizontalUI
import io.weldaria.proxy.data.enums.VerticalUI
import io.weldaria.proxy.databinding.ActivityShowBinding
import io.weldaria.proxy.install.core.data.dto.UIConfiguration
import io.weldaria.proxy.utils.WIDE_SCREENS
import io.weldaria.proxy.utils.getWidthDp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ShowActivity : AppCompatActivity() {
    companion object {
        /**
         * Companion fields live for the whole process and are overwritten by each showConnection
         * call, so every instance reads the values from the latest call.
         */
        internal var connectionState: StateFlow<ConnectionState>? = null
            private set
        internal var actionListener: ActionListener? = null
            private set
        internal var uiConfig: UIConfiguration? = null
            private set
        /**
         * Written only on a Connecting state and never cleared here, so it keeps the last
         * connecting data after later states.
         */
        var connectingData: ConnectingData? = null

        internal fun showConnection(
            context: Context,
            state: MutableStateFlow<ConnectionState>,
            uiConfiguration: UIConfiguration,
            listener: ActionListener,
        ) {
            // These assignments must come before startActivity, because onCreate reads uiConfig
            // and connectionState.
            Companion.connectionState = state
            Companion.actionListener = listener
            Companion.uiConfig = uiConfiguration
            with(Intent(context, ShowActivity::class.java)) {
                // NEW_TASK lets a context that is not an Activity, such as a service or
                // application context, start this screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                context.startActivity(this)
            }
        }
    }

    private lateinit var binding: ActivityShowBinding

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs before the sheet behavior is attached; with a null uiConfig the DEFAULT gravities
        // apply and the background is left unchanged.
        createUiConfigurations()

        // The footer pads itself by the keyboard insets, which it must do because decor fitting is
        // turned off below.
        binding.weldariaFooterLayout.applyInsetter {
            type(ime = true) {
                padding(horizontal = true, vertical = true)
            }
        }

        binding.version.text = "0.0.3"

        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                true
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Throws ClassCastException if the container does not hold a NavHostFragment.
        navController =
                (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment)
                        .navController

        addBottomSheetBehavior()
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, and a StateFlow re-emits its
            // current value, so the fragment is replaced again on each return. When
            // connectionState is null, nothing is collected and the start destination stays.
            connectionState?.flowWithLifecycle(lifecycle)?.collect(::onStateChanged)
        }
    }

    private fun onStateChanged(state: ConnectionState) {
        val dest =
                when (state) {
                    is ConnectionState.Idle -> R.id.startConnectionFragment
                    is ConnectionState.Connecting -> {
                        connectingData = state.connectingData
                        R.id.connectingFragment
                    }
                    is ConnectionState.Connected -> R.id.sessionFragment
                    is ConnectionState.Reconnecting -> R.id.reconnectingFragment
                    is ConnectionState.Failed -> R.id.ErrorFragment
                }

        // Popping before navigating swaps the destination instead of stacking it, so Back never
        // returns to an older state's fragment.
        navController.popBackStack()

        navController.navigate(dest)
    }

    private fun addBottomSheetBehavior() {
        with(BottomSheetBehavior.from(binding.bottomContainer)) {
            state = BottomSheetBehavior.STATE_EXPANDED
            // With collapsing skipped, dragging the sheet down moves it straight to hidden, which
            // finishes the activity below.
            skipCollapsed = true
            addBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                finish()
                            }
                            else -> {}
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                }
            )
        }
    }

    private fun createUiConfigurations() {
        // Only wide screens place the sheet and round its corners by configuration
        if (getWidthDp() >= WIDE_SCREENS) {
            // Horizontal and vertical gravity flags are ORed into one value, and each side falls
            // back to its DEFAULT id when unset.
            binding.bottomContainer.gravity =
                    HorizontalUI.horizontalLayoutGravity(
                            uiConfig?.horizontalUi?.id ?: HorizontalUI.DEFAULT.id
                    ) or
                            VerticalUI.verticalLayoutGravity(
                                    uiConfig?.verticalUi?.id ?: VerticalUI.DEFAULT.id
                            )
            when (uiConfig?.verticalUi?.id) {
                VerticalUI.TOP.id -> {
                    binding.mainLayout?.background =
                            AppCompatResources.getDrawable(
                                    this,
                                    R.drawable.round_corners_bottom
                            )
                }
                VerticalUI.BOTTOM.id -> {
                    binding.mainLayout?.background =
                            AppCompatResources.getDrawable(this, R.drawable.round_corners_top)
                }
            }

            // This assignment runs after the vertical one, so it wins when both match: TOP with
            // RIGHT gives round_corners_left.
            when (uiConfig?.horizontalUi?.id) {
                HorizontalUI.RIGHT.id, HorizontalUI.END.id -> {
                    binding.mainLayout?.background =
                            AppCompatResources.getDrawable(this, R.drawable.round_corners_left)
                }
                HorizontalUI.LEFT.id, HorizontalUI.START.id -> {
                    binding.mainLayout?.background =
                            AppCompatResources.getDrawable(this, R.drawable.round_corners_right)
                }
            }
        }
    }


    /**
     * Callbacks keyed by ConnectionType. The caller of showConnection supplies the implementation,
     * and this file only stores it.
     */
    interface ActionListener {
        fun startServer(type: ConnectionType)
        fun stopServer(type: ConnectionType)
        fun unpair(type: ConnectionType)
    }
}
