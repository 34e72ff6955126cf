/*
 * Shows the active WebSocket connection: the host address and port, the connected session's device
 * metadata, and buttons to unpair or to stop the server. Every value is read once, in
 * onViewCreated, from static fields on ShowActivity.
 */
package io.weldaria.proxy.ui.connected

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.databinding.FragmentConnectedBinding
import io.weldaria.proxy.ui.ShowActivity
import io.weldaria.proxy.utils.viewLifecycleLazy

class ConnectedFragment : Fragment(R.layout.fragment_connected) {

    private val binding by viewLifecycleLazy(FragmentConnectedBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Catches a null or non-Connected state and turns it into a null session, so the three
        // metadata fields below fall back to empty text.
        val session = runCatching {
            (ShowActivity.connectionState?.value as ConnectionState.Connected)
        }.getOrNull()

        (ShowActivity.connectingData as ConnectingData.WebSocket).let {
            // Unlike the session, this cast has no guard: connectingData must be a
            // ConnectingData.WebSocket when the view is created, or a ClassCastException is
            // thrown.
            binding.websocketLayout.ipAddressValue.text = it.hostIpv4Address
            binding.websocketLayout.portValue.text = it.hostPort
        }

        binding.deviceUser.text = session?.metaData?.device_user ?: ""
        binding.platform.text = session?.metaData?.platform ?: ""
        binding.osVersion.text = session?.metaData?.os_version ?: ""

        // If no actionListener is set, either button click does nothing.
        binding.forgetDeviceBtn.setOnClickListener {
            ShowActivity.actionListener?.unpair(ConnectionType.WEB_SOCKET)
        }

        binding.shutDownBtn.setOnClickListener {
            ShowActivity.actionListener?.stopServer(ConnectionType.WEB_SOCKET)
        }
    }

}
