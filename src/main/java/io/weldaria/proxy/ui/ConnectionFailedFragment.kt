/*
 * Shows the error held by the shared Failed connection state and offers a retry that restarts the
 * server over WebSocket. If the state is absent or not Failed, the cast throws inside runCatching
 * and the fragment navigates back instead.
 */
package io.weldaria.proxy.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.databinding.FragmentConnectionErrorBinding
import io.weldaria.proxy.utils.viewLifecycleLazy

class ConnectionFailedFragment : Fragment(R.layout.fragment_connection_error) {
    private val binding by viewLifecycleLazy { FragmentConnectionErrorBinding.bind(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        runCatching {
            showErrorUI((ShowActivity.connectionState?.value as ConnectionState.Failed).error)
        }.onFailure {
            findNavController().navigateUp()
            // Returning here skips wiring the retry button while navigation is already leaving
            // this screen.
            return
        }

        binding.tryAgainBtn.setOnClickListener {
            ShowActivity.actionListener?.startServer(
                ConnectionType.WEB_SOCKET
            )
        }

    }

    /**
     * An empty error leaves the layout's default text in place.
     */
    private fun showErrorUI(error: String) {
        if (error.isNotEmpty()) {
            binding.errorText.text = error
        }
    }

}
