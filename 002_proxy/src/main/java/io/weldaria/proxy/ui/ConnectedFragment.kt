package io.weldaria.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.databinding.FragmentConnectedBinding
import io.weldaria.proxy.utils.viewLifecycleLazy

class ConnectedFragment : Fragment(R.layout.fragment_connected) {
    private val binding by viewLifecycleLazy { FragmentConnectedBinding.bind(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws for any state other than Connected, including null. The session then
        // becomes null and the fields show blank.
        val session = runCatching {
            ShowActivity.connectionState?.value as ConnectionState.Connected
        }.getOrNull()
        binding.deviceUser.text = session?.metaData?.device_user ?: ""
        binding.platform.text = session?.metaData?.platform ?: ""
        binding.osVersion.text = session?.metaData?.os_version ?: ""

        // Always unpairs the WEB_SOCKET connection, whatever type is connected.
        binding.forgetDeviceBtn.setOnClickListener {
            ShowActivity.actionListener?.unpair(
                ConnectionType.WEB_SOCKET
            )
        }
    }

}
