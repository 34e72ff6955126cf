/*
 * Hosts the connection screen, whose content follows a connection state flow by navigating to one
 * fragment per state. The static showConnection must run first: it stores the state flow, listener
 * and UI configuration in companion fields and then starts the activity. onCreate reads those
 * fields to place the panel on wide screens, and collects the flow while the activity is at least
 * started. Fragments such as StartConnectionFragment call the stored listener to act on the
 * connection, and dragging the bottom sheet to hidden finishes the activity.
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
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.databinding.ActivityShowBinding
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.VerticalUI
import io.weldaria.sdk.utils.getWidthDp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class ShowActivity : AppCompatActivity() {

    private lateinit var binding: ActivityShowBinding
    private lateinit var navController: NavController

    companion object {
        /**
         * Shared static state, written only by showConnection; while null, onCreate collects
         * nothing and createUiConfigurations falls back to default gravity.
         */
        internal var connectionState: StateFlow<ConnectionState>? = null
            private set
        internal var actionListener: ActionListener? = null
            private set
        internal var uiConfig: UIConfiguration? = null
            private set

        /**
         * Fields are assigned before startActivity so the new instance sees them in onCreate; each
         * call replaces the previous values. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context
         * start it.
         */
        internal fun showConnection(
            context: Context,
            state: MutableStateFlow<ConnectionState>,
            uiConfiguration: UIConfiguration,
            listener: ActionListener,
        ) {
            connectionState = state
            actionListener = listener
            uiConfig = uiConfiguration

            Intent(context, ShowActivity::class.java).apply {
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }.also {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Runs after setContentView because it writes to bound views.
        createUiConfigurations()

        // Because decor fitting is turned off below, content draws behind the navigation bar, so
        // the footer is padded by that bar's height.
        binding.weldariaFooterLayout.applyInsetter {
            type(
                navigationBars = true
            ) {
                padding(
                    bottom = true,
                )
            }
        }
        binding.version.text = "2.1.71"
        WindowCompat.getInsetsController(this.window, window.decorView).apply {
            isAppearanceLightStatusBars = true
        }
        WindowCompat.setDecorFitsSystemWindows(this.window, false)

        navController =
            (supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment).navController

        addBottomSheetBehavior()


        // StateFlow replays its current value on each new collection, so after a stop and restart
        // the shown fragment matches the latest state.
        lifecycleScope.launch {
            connectionState?.flowWithLifecycle(lifecycle)?.collect { state ->
                onStateChanged(state)
            }
        }
    }

    /**
     * Pops the current destination before navigating, so back never returns to an earlier state's
     * screen; for example, going from Connecting to Connected replaces connectingFragment with
     * sessionFragment.
     */
    private fun onStateChanged(state: ConnectionState) {
        val direction = when (state) {
            is ConnectionState.Idle -> R.id.startConnectionFragment
            is ConnectionState.Connecting -> R.id.connectingFragment
            is ConnectionState.Connected -> R.id.sessionFragment
            is ConnectionState.Reconnecting -> R.id.reconnectingFragment
            is ConnectionState.Failed -> R.id.ErrorFragment
        }
        navController.apply {
            popBackStack()
            navigate(direction)
        }
    }

    /**
     * With skipCollapsed set, dragging down from expanded goes straight to hidden, which closes
     * the activity.
     */
    private fun addBottomSheetBehavior() {
        val bottomSheetBehaviour = BottomSheetBehavior.from(binding.bottomContainer)
        bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehaviour.skipCollapsed = true
        bottomSheetBehaviour.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> finish()
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        })
    }


    /**
     * Callbacks the UI fragments use to ask the caller of showConnection to act on a given
     * connection type.
     */
    interface ActionListener {
        fun startServer(type: ConnectionType)
        fun stopServer(type: ConnectionType)
        fun unpair(type: ConnectionType)
    }

    /**
     * Applies only at 600 dp width or more. Gravity combines the horizontal and vertical ids, with
     * defaults when unset. The horizontal checks run after the vertical ones and overwrite the
     * background, so TOP with LEFT ends up with round_corners_right.
     */
    private fun createUiConfigurations(){
        if (getWidthDp(this) >= 600f) {

            val horizontalGravity = HorizontalUI.horizontalLayoutGravity(uiConfig?.horizontalUi?.id ?: HorizontalUI.DEFAULT.id)
            val verticalGravity = VerticalUI.verticalLayoutGravity(uiConfig?.verticalUi?.id ?: VerticalUI.DEFAULT.id)
            binding.bottomContainer.gravity = horizontalGravity or verticalGravity

            if (uiConfig?.verticalUi?.id == VerticalUI.TOP.id){
                binding.mainLayout?.background = AppCompatResources.getDrawable(this ,R.drawable.round_corners_bottom)
            }else if (uiConfig?.verticalUi?.id == VerticalUI.BOTTOM.id){
                binding.mainLayout?.background = AppCompatResources.getDrawable(this ,R.drawable.round_corners_top)
            }

            if (uiConfig?.horizontalUi?.id == HorizontalUI.LEFT.id || uiConfig?.horizontalUi?.id == HorizontalUI.START.id ){
                binding.mainLayout?.background = AppCompatResources.getDrawable(this ,R.drawable.round_corners_right)
            }else if (uiConfig?.horizontalUi?.id == HorizontalUI.RIGHT.id || uiConfig?.horizontalUi?.id == HorizontalUI.END.id){
                binding.mainLayout?.background = AppCompatResources.getDrawable(this ,R.drawable.round_corners_left)
            }
        }
    }
}
