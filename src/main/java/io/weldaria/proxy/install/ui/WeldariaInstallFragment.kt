/*
 * Runs a plugin install screen. On view creation it shows a loading state, gives the host
 * activity's service API and the SDK shared preferences to the view model, and collects server
 * responses. A successful response offers an install or update button that passes the URL and file
 * name to InstallManager. InstallManager then reports progress through the listener, and the
 * listener turns each callback into an InstallState. Every state goes through handleUi, which
 * resets the views with clearState before showing the ones for that state; the host activity must
 * implement WeldariaInstallListener.
 */
package io.weldaria.proxy.install.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import io.weldaria.proxy.R
import io.weldaria.proxy.databinding.FragmentInstallPluginBinding
import io.weldaria.proxy.install.core.InstallManager
import io.weldaria.proxy.install.core.data.dto.InstallationFailure
import io.weldaria.proxy.install.core.data.dto.NiceErrors
import io.weldaria.proxy.install.core.data.dto.ResponseInstallUrlDto
import io.weldaria.proxy.install.core.data.remote.ApiResponse
import io.weldaria.proxy.install.core.listener.InstallationListener
import io.weldaria.proxy.install.core.listener.WeldariaInstallListener
import io.weldaria.proxy.install.core.utils.InstallState
import io.weldaria.proxy.install.core.utils.setOnSingleClickListener
import io.weldaria.proxy.install.viewModel.WeldariaInstallViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WeldariaInstallFragment : Fragment(R.layout.fragment_install_plugin) {

    /**
     * Created in onViewCreated; the start lambda and the cancel button both use it, so touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var installManager: InstallManager

    private val viewModel by viewModels<WeldariaInstallViewModel>()

    private var _binding: FragmentInstallPluginBinding? = null

    /**
     * Throws NullPointerException if read before onCreateView has set the backing field.
     */
    private val binding get() = _binding!!

    private var activityListener: WeldariaInstallListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInstallPluginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new manager is created each time the view is created, so a download started from an
        // earlier view is not reachable through this field.
        installManager = InstallManager()
        // Idle comes first so the loading title and spinner show while the URL is fetched.
        handleUi(InstallState.Idle)
        startInstallProcess()
    }

    /**
     * Initializes the install process
     */
    private fun startInstallProcess() {
        // The condition is true only when the listener exists, it returns a service API and the
        // view model then has a URL; a missing listener, API or URL each finishes the activity.
        if (activityListener?.getServiceApi()?.let {
                viewModel.initializeUrlManager(getSharedPreferences(), it)
                viewModel.getUrl() != null
            } != true) {
            requireActivity().finish()
        }

        // The collector lives in the fragment's lifecycleScope; every call of this method launches
        // another one.
        lifecycleScope.launch {
            viewModel.getResponse().collect {
                onResponseReceived(it)
            }
        }
    }

    /**
     * Restart the install process
     */
    internal fun restartInstallProcess() {
        lifecycleScope.launch {
            handleUi(InstallState.Idle)
            // The one-second pause keeps the Idle loading view visible before the request is
            // repeated.
            delay(1000)
            startInstallProcess()
        }
    }

    /**
     * Callback for the response from the server
     */
    internal fun onResponseReceived(response: ApiResponse<ResponseInstallUrlDto>?) {

        // Success, Error and null are checked in turn; a null response shows the same SDK download
        // failure message as a failed download.
        if (response is ApiResponse.Success) {
            binding.pluginStateLayout.paymentPluginTv.text = response.items.file_name
            handleUi(
                InstallState.Start(
                    {
                        // This call is wrapped in a lambda, so the download does not begin until
                        // the user taps the install button in the Start state.
                        installManager.start(
                            requireContext().applicationContext, response.items.url,
                            response.items.file_name,
                            setListener = installationListener
                        )
                    }, response.items.version.toString()
                )
            )
        } else if (response is ApiResponse.Error) {
            handleUi(
                InstallState.Failed(
                    serverErrorMessage = response.requestException.serverErrorMessage
                )
            )
        } else if (response == null) {
            handleUi(
                InstallState.Failed(
                    serverErrorMessage = NiceErrors.SDK_DOWNLOAD_FAILED.messageError
                )
            )
        }
    }

    /**
     * Install state listener
     */
    private val installationListener = object : InstallationListener {
        /**
         * Download start callback
         */
        override fun onDownloadStart() {
            // Progress starts at 0 so the bar resets before the first progress callback.
            handleUi(InstallState.Downloading(0))
        }

        /**
         * Download progress change callback
         * @param progress in percentage
         */
        override fun onDownloadProgressChange(progress: Int) {
            handleUi(InstallState.Downloading(progress))
        }

        /**
         * Download failed callback should show retry option to the user
         */
        override fun onDownloadFailed() {
            handleUi(InstallState.Failed(NiceErrors.SDK_DOWNLOAD_FAILED.messageError))
        }

        /**
         * Installation start callback
         */
        override fun onInstallationStart() {
            handleUi(InstallState.Installing)
        }

        /**
         * Installation completed callback
         */
        override fun onInstallationCompleted() {
            handleUi(InstallState.Completed)
        }

        /**
         * Installation failed callback
         * @param installationError the error that caused the installation to fail
         */
        override fun onInstallationFailed(
            installationError: InstallationFailure
        ) {
            // Each of the five failure types maps to its own NiceErrors message and ends in the
            // Failed state, which offers retry.
            when (installationError) {
                is InstallationFailure.AlreadyInstalled -> handleUi(InstallState.Failed(serverErrorMessage =
                    NiceErrors.SDK_ALREADY_INSTALLED.messageError))

                is InstallationFailure.DownloadedFileNotFound -> handleUi(InstallState.Failed(serverErrorMessage =
                    NiceErrors.SDK_DOWNLOAD_FILE_NOT_FOUND.messageError))

                is InstallationFailure.InstallFailed -> handleUi(InstallState.Failed(serverErrorMessage =
                    NiceErrors.SDK_MARKETPLACE_STORE_FAILED.messageError))

                is InstallationFailure.NetworkError -> handleUi(InstallState.Failed(serverErrorMessage =
                    NiceErrors.NETWORK_ERROR.messageError))

                is InstallationFailure.UnsupportedSdkVersion -> handleUi(InstallState.Failed(serverErrorMessage =
                    NiceErrors.SDK_UNSUPPORTED_ANDROID_SDK_VERSION.messageError))
            }
        }
    }


    /**
     * Updates the UI for the given install state once the fragment is resumed
     */
    @SuppressLint("SetTextI18n")
    private fun handleUi(state: InstallState) = lifecycleScope.launchWhenResumed {

        // launchWhenResumed holds each update until the fragment is resumed, so updates sent while
        // paused are applied on return.
        if (state is InstallState.Idle) {
            clearState()
            showPaymentPluginInfo(true)
            binding.cardView.visibility = View.VISIBLE
            binding.pluginStateLayout.root.visibility = View.VISIBLE
            binding.titleTextview.text = getString(R.string.loading)
            binding.pluginStateLayout.generalProgressBar.isVisible = true

        } else if (state is InstallState.Start) {
            // clearState keeps the version text visible once set, so the version stays on screen
            // through later states.
            clearState()
            showPaymentPluginInfo(true)
            binding.titleTextview.text = getString(R.string.install)
            binding.pluginStateLayout.versionStateTv.isVisible = true
            binding.pluginStateLayout.versionStateTv.text =
                getString(R.string.version, state.version)
            binding.actionBtn.isVisible = true
            binding.actionBtn.text = getString(R.string.install)
            // Switches to update wording only when the plugin is installed and older; for example,
            // installed version code 5 with server version "6" gives 5 < 6 and shows Update. With
            // no plugin installed, the first check is false and the Install wording stays.
            if (isPackageExist() && installedPluginVersion() < state.version.toLong()) {
                binding.message.text = getString(R.string.update_message)
                binding.titleTextview.text = getString(R.string.update)
                binding.actionBtn.text = getString(R.string.update)
            }
            // Tapping runs the deferred InstallManager.start from the Start state.
            binding.actionBtn.setOnSingleClickListener { state.startInstallationAction.invoke() }
        } else if (state is InstallState.Downloading) {
            clearState()
            binding.titleTextview.text = getString(R.string.downloading)
            showPaymentPluginInfo(true)
            binding.pluginStateLayout.downloadGroup.isVisible = true
            binding.pluginStateLayout.downloadProgressBar.progress = state.progress
            // A progress of 42 shows as "% 42".
            binding.pluginStateLayout.downloadPercentageTextView.text = "% ${state.progress}"
            binding.cancelButtonBtn.isVisible = true
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            binding.actionBtn.visibility = View.INVISIBLE
            binding.cancelButtonBtn.text = getString(R.string.cancel)
            // Cancel stops the download and closes the host activity; it does not go back to the
            // Start state.
            binding.cancelButtonBtn.setOnClickListener {
                installManager.cancelDownload()
                requireActivity().finish()
            }
        } else if (state is InstallState.Installing) {
            clearState()
            showPaymentPluginInfo(true)
            binding.errorDialogLayout.visibility = View.GONE
            binding.titleTextview.text = getString(R.string.installing)
            binding.pluginStateLayout.generalProgressBar.isVisible = true
        } else if (state is InstallState.Completed) {
            // The host is told about success before the views change; a detached fragment has a
            // null listener and skips this.
            activityListener?.updateValue(true)
            clearState()
            binding.titleTextview.text = getString(R.string.completed)
            binding.errorDialogLayout.visibility = View.GONE
            binding.actionBtn.isVisible = true
            binding.actionBtn.text = getString(R.string.done)
            binding.actionBtn.setOnClickListener { requireActivity().finish() }
        } else if (state is InstallState.Failed) {
            clearState()
            binding.titleTextview.text = getString(R.string.failed)
            binding.actionBtn.isVisible = true
            binding.actionBtn.text = getString(R.string.retry)
            // Retry goes back through Idle and a fresh URL request instead of reusing the previous
            // response.
            binding.actionBtn.setOnClickListener { restartInstallProcess() }
            // Only the english fields of the error message are shown.
            binding.layoutErrorDialog.errorText.text = state.serverErrorMessage.error.english
            binding.layoutErrorDialog.sourceTextview.text = state.serverErrorMessage.source.english
            binding.layoutErrorDialog.codeTextview.text = state.serverErrorMessage.code.toString()
            binding.layoutErrorDialog.solutionTextview.text = state.serverErrorMessage.solution.english
            // Color.parseColor throws IllegalArgumentException if the source color string cannot
            // be parsed.
            binding.layoutErrorDialog.errorSourceCard.setCardBackgroundColor(
                Color.parseColor(
                    state.serverErrorMessage.source.color
                )
            )
            // Called last so the error dialog replaces the plugin card.
            showPaymentPluginInfo(false)
        }

    }

    /**
     * Clears the state of the UI
     */
    private fun clearState() {
        binding.titleTextview.text = ""
        binding.actionBtn.isVisible = false
        binding.cancelButtonBtn.visibility = View.INVISIBLE
        // Version visibility depends on whether text was set earlier rather than on the state,
        // since only Start writes this text.
        val isVersionExist = binding.pluginStateLayout.versionStateTv.text.isNotBlank()
        binding.pluginStateLayout.versionStateTv.isVisible = isVersionExist
        binding.pluginStateLayout.downloadGroup.isVisible = false
        binding.pluginStateLayout.generalProgressBar.isVisible = false
    }


    /**
     * Shows or hides the payment plugin info; the error dialog is shown when it is hidden
     */
    private fun showPaymentPluginInfo(show: Boolean) {
        binding.cardView.isVisible = show
        binding.pluginStateLayout.root.isVisible = show
        binding.errorDialogLayout.isVisible = !show
    }

    /**
     * Checks if the payment plugin is installed
     */
    private fun isPackageExist(): Boolean = pluginPackage() != null


    /**
     * Gets the package of the plugin
     */
    private fun pluginPackage(): PackageInfo? {
        // Without an environment or package name, the plugin counts as not installed.
        val packageName =
            WeldariaInstallActivity.environment?.pluginPackageName ?: return null

        return try {
            // Flags 0 asks for basic package info only; the version code is all that callers read.
            requireContext().packageManager.getPackageInfo(
                packageName,
                0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package is not an error here; null makes isPackageExist false and
            // installedPluginVersion -1.
            return null
        }
    }

    /**
     * Gets the version of the installed plugin
     */
    internal fun installedPluginVersion(): Long =
        pluginPackage()?.let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong() }
            ?: -1

    /**
     * Gets the shared preferences for the sdk
     */
    private fun getSharedPreferences() = requireContext().getSharedPreferences(
        "weldaria-sdk-shared-preferences",
        Context.MODE_PRIVATE
    )

    /**
     * On attach
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is WeldariaInstallListener) {
            activityListener = context
        } else {
            // The host activity must implement WeldariaInstallListener; any other host fails at
            // attach time.
            throw Throwable("$context must implement ${WeldariaInstallListener::class.java.name}")
        }
    }


    /**
     * On detach
     */
    override fun onDetach() {
        super.onDetach()
        // Clearing the reference drops the activity; a later startInstallProcess sees no listener
        // and finishes the activity.
        activityListener = null
    }
}
