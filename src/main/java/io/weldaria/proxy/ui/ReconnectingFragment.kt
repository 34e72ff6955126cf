/*
 * Shows the device user, platform and OS version of the session being reconnected, and lets the
 * user forget the device by unpairing over WebSocket.
 */
package io.weldaria.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.databinding.FragmentReconnectingBinding
import io.weldaria.proxy.utils.viewLifecycleLazy

class ReconnectingFragment : Fragment(R.layout.fragment_reconnecting) {
    private val binding by viewLifecycleLazy { FragmentReconnectingBinding.bind(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null state or one that is not Reconnecting becomes a null session instead of an
        // exception, so each field below falls back to empty text.
        val session = runCatching {
            ShowActivity.connectionState?.value as ConnectionState.Reconnecting
        }.getOrNull()
        binding.deviceUser.text = session?.metaData?.device_user ?: ""
        binding.platform.text = session?.metaData?.platform ?: ""
        binding.osVersion.text = session?.metaData?.os_version ?: ""
        // Unpairing works even when no session details were found.
        binding.forgetDeviceBtn.setOnClickListener {
            ShowActivity.actionListener?.unpair(
                ConnectionType.WEB_SOCKET
            )
        }
    }

}
