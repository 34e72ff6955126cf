package io.weldaria.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.databinding.FragmentConnectingBinding
import io.weldaria.proxy.utils.viewLifecycleLazy

class ConnectingFragment : Fragment(R.layout.fragment_connecting) {
    private val binding by viewLifecycleLazy { FragmentConnectingBinding.bind(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any state other than Connecting, including null, navigates back. Nothing is bound in
        // that case.
        val connectingData = runCatching {
            (ShowActivity.connectionState?.value as ConnectionState.Connecting).connectingData
        }.onFailure {
            findNavController().navigateUp()
        }.getOrNull() ?: return

        // Only WebSocket data is displayed. Other kinds leave the address fields and cancel button
        // unset.
        if (connectingData is ConnectingData.WebSocket) {
            showWebSocketInfo(connectingData)
        }
    }

    private fun showWebSocketInfo(webSocket: ConnectingData.WebSocket) {
        binding.websocketLayout.ipAddressValue.text = webSocket.hostIpv4Address
        binding.websocketLayout.portValue.text = webSocket.hostPort

        // Stops the server of the type being connected, not a fixed type.
        binding.cancelBtn.setOnClickListener {
            ShowActivity.actionListener?.stopServer(
                webSocket.connectionType
            )
        }

    }

}
