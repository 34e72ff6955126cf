/*
 * Start screen whose connect button asks ShowActivity's stored listener to start a WebSocket
 * server.
 */
package io.weldaria.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.databinding.FragmentStartConnectionBinding
import io.weldaria.proxy.utils.viewLifecycleLazy

internal class StartConnectionFragment : Fragment(R.layout.fragment_start_connection) {

    /**
     * Bound lazily through viewLifecycleLazy, so it is only read from onViewCreated onward.
     */
    private val binding: FragmentStartConnectionBinding by viewLifecycleLazy(FragmentStartConnectionBinding::bind)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If showConnection never set a listener, the safe call makes a tap do nothing.
        binding.connectBtn.setOnClickListener {
            ShowActivity.actionListener?.startServer(
                ConnectionType.WEB_SOCKET,
            )
        }
    }
}
