/*
 * Shows a screen asking for permission to install unknown apps, and moves on once that permission
 * is granted. A coroutine tied to the fragment's lifecycle checks the permission every 50 ms. When
 * it is granted, the coroutine navigates to the install fragment. The button opens this app's
 * system settings page, and polling notices the change once the user returns.
 */
package io.weldaria.proxy.install.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import io.weldaria.proxy.R
import io.weldaria.proxy.databinding.FragmentRequesPermissionBinding
import io.weldaria.proxy.install.core.utils.navigateSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class InstallPermissionFragment : Fragment(R.layout.fragment_reques_permission) {

    private var _binding: FragmentRequesPermissionBinding? = null
    /**
     * This throws if used before onCreateView has set _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRequesPermissionBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * canRequestPackageInstalls exists only from API 26 (O).
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Polling is used instead of a settings result callback. The loop ends when
            // lifecycleScope is cancelled with the fragment, and delay or ensureActive then stop
            // it.
            while (true) {
                if (!isActive) return@launch
                val canInstall =
                    requireActivity().packageManager.canRequestPackageInstalls()

                if (canInstall) {
                    findNavController().navigateSafely(
                        R.id.action_InstallPermissionFragment_to_WeldariaInstallFragment
                    )
                }
                // At 50 ms between checks, the permission is checked about 20 times a second.
                delay(50)
                ensureActive()
            }

        }
        binding.allowBtn.setOnClickListener {
            // The package: URI points the settings screen at this app instead of the general list.
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    "package:${requireActivity().applicationContext.packageName}".toUri()
                )
            )
        }
    }

}
