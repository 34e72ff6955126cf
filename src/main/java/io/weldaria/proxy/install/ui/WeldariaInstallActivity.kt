/*
 * Hosts an install flow in a full-screen bottom sheet whose content comes from a navigation graph
 * that starts at the permission screen. Callers launch it through the companion's startActivity.
 * That call stores the listener, UI configuration and environment in companion fields, which
 * attachBaseContext, onCreate and the hosted screens later read, so it must run before the
 * activity is created. Hosted screens reach the service API and set the result through the
 * WeldariaInstallListener methods. Back presses and hiding the sheet both end in finish, which
 * reports the result flag to the listener.
 */
package io.weldaria.proxy.install.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment

import com.google.android.material.bottomsheet.BottomSheetBehavior

import dev.chrisbanes.insetter.applyInsetter

import io.weldaria.proxy.R
import io.weldaria.proxy.databinding.ActivityInstallPluginBinding
import io.weldaria.proxy.install.core.data.dto.DataEnvironments
import io.weldaria.proxy.install.core.data.dto.HorizontalUI
import io.weldaria.proxy.install.core.data.dto.UIConfiguration
import io.weldaria.proxy.install.core.data.dto.VerticalUI
import io.weldaria.proxy.install.core.data.remote.ServiceApi
import io.weldaria.proxy.install.core.listener.InstallListener
import io.weldaria.proxy.install.core.listener.WeldariaInstallListener
import io.weldaria.proxy.utils.WIDE_SCREENS
import io.weldaria.proxy.utils.getWidthDp
import io.weldaria.proxy.install.core.utils.textColor

import java.util.Locale

import kotlinx.coroutines.runBlocking

import timber.log.Timber

class WeldariaInstallActivity : AppCompatActivity(), WeldariaInstallListener {

    companion object {
        /**
         * These fields are static, so they outlive any single activity instance and are
         * overwritten by each startActivity call.
         */
        internal var listener: InstallListener? = null
        internal var isSuccessfullyInstalled: Boolean = false
        private var uiConfig: UIConfiguration? = null
        var environment: DataEnvironments? = null

        fun startActivity(
            context: Context?,
            environment: DataEnvironments,
            uiConfiguration: UIConfiguration,
            installListener: InstallListener
        ) {
            listener = installListener
            // When installing is not mandatory, the flow counts as successful by default, so
            // dismissing it still reports true. Otherwise it reports false unless updateValue sets
            // true.
            isSuccessfullyInstalled = !installListener.isMustInstall
            uiConfig = uiConfiguration
            this@Companion.environment = environment

            val intent = Intent(context, WeldariaInstallActivity::class.java)
            // NEW_TASK lets a non-activity context start this activity, and NO_ANIMATION pairs
            // with the zero transition in finish.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION

            // A null context skips the launch without error. A failing launch is only logged, so
            // the stored listener and state remain set even though nothing opens.
            runCatching {
                context?.startActivity(intent)
            }.onFailure {
                Timber.e(it.stackTraceToString())
            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate. API 26 exactly gets NOSENSOR, and every
        // other level gets LOCKED.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        } else ActivityInfo.SCREEN_ORIENTATION_LOCKED
        super.onCreate(savedInstanceState)
        binding = ActivityInstallPluginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This reads binding, so it must follow inflation.
        createUiConfigurations()
        // Bottom padding for the navigation bar is needed because setDecorFitsSystemWindows(false)
        // below lets content draw behind the system bars.
        binding.weldariaFooterLayout.weldariaFooterLayout.applyInsetter {
            type(navigationBars = true) { padding(bottom = true) }
        }
        binding.weldariaFooterLayout.apply {
            poweredBy.text = getString(R.string.powered_by)
            weldaria.text = getString(R.string.weldaria_sdk)
            version.text = "2.0.0"
            installType.isVisible = true
            installType.text = "WeldaRia Store"
        }
        // The environment is compared by enum name, so a null environment keeps the normal footer
        // colors.
        if (environment?.name == DataEnvironments.SANDBOX.name) {
            binding.weldariaFooterLayout.weldariaFooterLayout.setBackgroundColor(
                ContextCompat.getColor( /* context = */ this, /* id = */
                    R.color.error_red
                )
            )

            binding.weldariaFooterLayout.poweredBy.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.weldaria.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.version.textColor(
                context = this,
                color = R.color.white
            )

            binding.weldariaFooterLayout.installType.textColor(
                context = this,
                color = R.color.white
            )

        }

        WindowCompat.getInsetsController(
            window, window.decorView
        ).isAppearanceLightStatusBars = true
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // The screen stays on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initBottomSheetBehavior()

        onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBack()
                }
            })
        // The cast throws if the container does not hold a NavHostFragment.
        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment
        val navController = navHostFragment.navController
        val graph = navController.navInflater.inflate(R.navigation.install_nav_main)
        // The start destination is overridden before the graph is assigned, so navigation begins
        // at the permission screen whatever the XML declares.
        graph.setStartDestination(R.id.install_permission_fragment)
        navController.graph = graph
    }

    /**
     * This runs before onCreate, so the locale comes from the listener stored by startActivity,
     * falling back to the device default. Locale.setDefault changes the default for the whole
     * process, not just this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        val newLocale = listener?.locale ?: Locale.getDefault()
        Locale.setDefault(newLocale)
        val configuration = newBase.resources.configuration
        configuration.setLocale(newLocale)
        configuration.setLayoutDirection(newLocale)
        super.attachBaseContext(newBase.applicationContext.createConfigurationContext(configuration))
    }

    override fun finish() {
        // runBlocking holds the calling thread until the listener callback returns. The same path
        // runs for back presses and for the hidden sheet.
        runBlocking {
            listener?.onInstallCompleted(isSuccessfullyInstalled)
        }
        // Zero animations are set before super.finish so the activity closes without a transition.
        overridePendingTransition(0, 0)
        super.finish()
    }

    private fun initBottomSheetBehavior() {
        BottomSheetBehavior.from(binding.activityContainer).apply {
            // The sheet opens expanded, and skipCollapsed sends a downward drag straight to
            // hidden, which the callback turns into finish.
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            finish()
                        }

                        else -> {}
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    private lateinit var binding: ActivityInstallPluginBinding

    private fun onBack() {
        finish()
    }

    /**
     * This returns null while no listener is stored.
     */
    override fun getServiceApi(): ServiceApi? = listener?.serviceApi

    /**
     * This writes the companion flag that finish later reports, replacing the default chosen in
     * startActivity.
     */
    override fun updateValue(isSuccessfullyInstalled: Boolean) {
        Companion.isSuccessfullyInstalled = isSuccessfullyInstalled
    }

    private fun createUiConfigurations() {
        // Below WIDE_SCREENS nothing changes and the layout defaults apply. Otherwise the gravity
        // ORs a horizontal and a vertical flag, and each side falls back to its DEFAULT id when
        // the configuration lacks it.
        if (getWidthDp() >= WIDE_SCREENS) {
            binding.activityContainer.gravity =
                HorizontalUI.horizontalLayoutGravity(uiConfig?.horizontalUi?.id
                    ?: HorizontalUI.DEFAULT.id) or
                    VerticalUI.verticalLayoutGravity(uiConfig?.verticalUi?.id
                        ?: VerticalUI.DEFAULT.id)

            when {
                uiConfig?.verticalUi?.id == VerticalUI.TOP.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this,
                        R.drawable.round_corners_bottom
                    )
                }

                uiConfig?.verticalUi?.id == VerticalUI.BOTTOM.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this,
                        R.drawable.round_corners_top
                    )
                }
            }
            when {
                // This check runs after the vertical one, so when both sides match, the horizontal
                // background replaces the vertical one. For example, TOP with LEFT ends with
                // round_corners_right. mainLayout is nullable, so layouts without it get no
                // background.
                uiConfig?.horizontalUi?.id == HorizontalUI.LEFT.id || uiConfig?.horizontalUi?.id == HorizontalUI.START.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this,
                        R.drawable.round_corners_right
                    )
                }

                uiConfig?.horizontalUi?.id == HorizontalUI.RIGHT.id || uiConfig?.horizontalUi?.id == HorizontalUI.END.id -> {
                    binding.mainLayout?.background =
                        AppCompatResources.getDrawable(this, R.drawable.round_corners_left)
                }
            }
        }
    }
}
