/*
 * Drives the screen shown while the app's server is in the connecting state: it reads the
 * connecting data from ShowActivity, lists socket clients as they join, leave or change, and shows
 * setup prompts when the plugin status callback reports a problem. Three collectors on the view
 * lifecycle scope keep ConnectedAdapter and the progress bar in step with socketClientFlow. A loop
 * on the IO dispatcher toggles the current-session panel, remembers an authorized client and
 * reveals the setup layout when an install is needed. isSetupRequired is set by the status
 * callback and read by that loop, and the setup and clear-session buttons send INITIALIZE or
 * LOGOUT requests through CommunicationService.send.
 */
package io.weldaria.proxy.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import io.weldaria.proxy.R
import io.weldaria.proxy.connection.AppStatusCallback
import io.weldaria.proxy.connection.WebSocketConnectService
import io.weldaria.proxy.connection.connection_data.ConnectingData
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.MessageType
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.data.AuthInfo
import io.weldaria.proxy.data.MessageHeader
import io.weldaria.proxy.data.NetworkMessage
import io.weldaria.proxy.data.enums.HeaderRequestType
import io.weldaria.proxy.databinding.FragmentConnectingBinding
import io.weldaria.proxy.hiddenApp.CommunicationService
import io.weldaria.proxy.ui.connected.ConnectedAdapter
import io.weldaria.proxy.utils.getDeviceMetaData
import io.weldaria.proxy.utils.json
import io.weldaria.proxy.utils.viewLifecycleLazy
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import timber.log.Timber

class ConnectingFragment : Fragment(R.layout.fragment_connecting) {
    val binding by viewLifecycleLazy { FragmentConnectingBinding.bind(it) }
    /**
     * Written from main-thread callbacks and read from the IO polling loop, which is why it is
     * atomic; while true the session panel stays hidden.
     */
    val isSetupRequired = AtomicBoolean(false)
    /**
     * Authorized client picked by the polling loop and used as the target of the logout request;
     * stays null until one is found.
     */
    private var socketClient: SocketClient? = null
    private lateinit var buttonAnimation : AlphaAnimation
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A null or non-Connecting state makes the cast throw, and the catch leaves the screen
        // before any listener or collector is set up.
        val connectingData = try {
            (ShowActivity.connectionState?.value as ConnectionState.Connecting).connectingData
        } catch (t: Throwable) {
            findNavController().navigateUp()
            return
        }
        // Must be assigned before the click listeners that start it are wired below.
        buttonAnimation = AlphaAnimation(0.5f, 0.8f)
        // Only WebSocket connecting data fills in the host info and wires the cancel and
        // clear-session buttons.
        if (connectingData is ConnectingData.WebSocket) {
            showWebSocketInfo(connectingData)
        }

        // Each problem case shows the setup layout with its own message and sets isSetupRequired;
        // only onSetupCompleted hides the layout and clears the flag.
        val processListener = object : AppStatusCallback {
            override fun unSupportedSdkVersion() {
                displaySetupLayout(getString(R.string.unsupported_sdk_version))
            }
            override fun onPluginNotInstalled() {
                displaySetupLayout(getString(R.string.payment_plugin_not_installed_msg))
            }
            override fun onUpdateRequired() {
                displaySetupLayout(getString(R.string.payment_plugin_update_required_msg))
            }

            override fun onInvalidHealthCheck() {
                displaySetupLayout(getString(R.string.permission_action_required_msg))
            }
            override fun onSetupCompleted() {
                binding.setupLayout.visibility = View.GONE
                isSetupRequired.set(false)
            }
        }
        val connectedAdapter = ConnectedAdapter()
        binding.rvConnectedClients.adapter = connectedAdapter

        /**
         * add newly connected clients; the progress bar shows while no client is connected
         */
        viewLifecycleOwner.lifecycleScope.launch {
            WebSocketConnectService.setAppStatusCallback(processListener)
            WebSocketConnectService.socketClientFlow.addSocketClientToList.collect {
                it?.let {
                    connectedAdapter.setNewConnection(it)
                }
                // Recomputed on every emission, null ones included, so the bar shows exactly when
                // the list is empty.
                binding.progressBar.visibility =
                    if (connectedAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }

        /**
         * remove disconnected clients; the progress bar shows while no client is connected
         */
        viewLifecycleOwner.lifecycleScope.launch {
            WebSocketConnectService.socketClientFlow.removeSocketClient.collect {
                it?.let {
                    connectedAdapter.removeConnection(it)
                }
                binding.progressBar.visibility =
                    if (connectedAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }

        /**
         * update adapter when a socket client changed
         */
        viewLifecycleOwner.lifecycleScope.launch {
            WebSocketConnectService.socketClientFlow.changeSocketClient.collect {
                it?.let {
                    // Redraws every row, since only the changed client is emitted and not its
                    // position.
                    connectedAdapter.notifyDataSetChanged()
                    binding.progressBar.visibility =
                        if (connectedAdapter.itemCount == 0) View.VISIBLE else View.GONE
                }
            }
        }

        /**
         * Get Socket Client to log out
         * Observe current authorization
         */
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Each pass hops to the main thread for view updates; ensureActive ends the loop once
            // the view lifecycle scope is cancelled.
            while (isActive) {
                if (WebSocketConnectService.pairingProfile?.profile != null && !isSetupRequired.get()) {
                    withContext(Dispatchers.Main) { enableViewCurrentSession(true) }
                } else {
                    withContext(Dispatchers.Main) { enableViewCurrentSession(false) }
                }
                try {
                    // Walks from last to first and overwrites on every match, so the lowest-index
                    // authorized client wins; with clients 0 and 2 authorized, index 2 is stored
                    // first and then replaced by 0.
                    for (index in WebSocketConnectService.socketClientFlow.size - 1 downTo 0) {
                        if (WebSocketConnectService.socketClientFlow[index].isAuthorized) {
                            this@ConnectingFragment.socketClient =
                                WebSocketConnectService.socketClientFlow[index]
                        }
                    }
                } catch (t: Throwable) {
                    // Errors during the walk, such as an index no longer valid if the list shrinks
                    // meanwhile, are logged and the loop carries on.
                    Timber.e(t.stackTraceToString())
                }

                withContext(Dispatchers.Main) {
                    // This only shows the setup layout; hiding it is left to onSetupCompleted.
                    if (CommunicationService.installPlugin.isInstallRequired()) {
                        binding.setupLayout.visibility = View.VISIBLE
                    }
                }

                ensureActive()
            }
        }

        /**
         * install the plugin if required, otherwise retry the setup
         */
        binding.setupBtn.setOnClickListener {
            binding.setupBtn.startAnimation(buttonAnimation)
            // The same button either installs the plugin or retries setup by sending a fresh
            // INITIALIZE request.
            if (CommunicationService.installPlugin.isInstallRequired()) {
                lifecycleScope.launch {
                    CommunicationService.installPlugin.install()
                }
            } else {
                // The init request carries this device's metadata and no auth tokens.
                val header = MessageHeader(
                    id = UUID.randomUUID().toString(),
                    operation = HeaderRequestType.INITIALIZE.type,
                    type = MessageType.REQUEST.name.lowercase(),
                    metaData = requireContext().getDeviceMetaData(),
                    authInfo = null
                )

                val networkMessage = NetworkMessage(
                    header = header,
                    data = null
                )

                val messageStr = json.encodeToString(networkMessage)
                // Unlike the logout request, no socket client is passed here.
                CommunicationService.send(requireContext(), messageStr, networkMessage)
            }

        }

    }

    /**
     * Every caller shown uses the default, so the setup button is always shown with the message.
     */
    private fun displaySetupLayout(info: String, displayAction: Boolean = true) {
        // lifecycleScope dispatches on the main thread, so the status callbacks can update views
        // whatever thread they arrive on.
        lifecycleScope.launch {
            isSetupRequired.set(true)
            binding.setupLayout.visibility = View.VISIBLE
            binding.setupBtn.visibility = if (displayAction) View.VISIBLE else View.GONE
            binding.setupInfoTextview.visibility = View.VISIBLE
            binding.setupInfoTextview.text = info

        }
    }

    /**
     * Called from the polling loop on the main thread; the session id shown is the pairing
     * profile's user token.
     */
    fun enableViewCurrentSession(enable: Boolean) {
        if (enable) {
            binding.currentSessionLayout.visibility = View.VISIBLE
            binding.sessionIdTextview.text = WebSocketConnectService.pairingProfile?.profile?.userToken
        } else {
            binding.currentSessionLayout.visibility = View.GONE
        }
    }

    private fun showWebSocketInfo(webSocket: ConnectingData.WebSocket) {
        binding.websocketLayout.ipAddressValue.text = webSocket.hostIpv4Address
        binding.websocketLayout.portValue.text = webSocket.hostPort

        binding.cancelBtn.setOnClickListener {
            // Stops the server for this connection type through ShowActivity's listener; nothing
            // happens if that listener is null.
            ShowActivity.actionListener?.stopServer(webSocket.connectionType)
        }

        binding.clearSessionBtn.setOnClickListener {
            binding.clearSessionBtn.startAnimation(buttonAnimation)
            // Reads socketClient at click time, so it is null if the polling loop has not yet
            // found an authorized client.
            forgetClientConnection(socketClient)
        }


    }

    private fun forgetClientConnection(socketClient: SocketClient?) {
        // Both tokens come from the current pairing profile and are null when no profile is set.
        val authInfo = AuthInfo(
            userToken = WebSocketConnectService.pairingProfile?.profile?.userToken,
            terminalToken = WebSocketConnectService.pairingProfile?.profile?.terminalToken
        )

        // The client's metadata goes in the header, or null when no client was found.
        val header = MessageHeader(
            id = UUID.randomUUID().toString(),
            operation = HeaderRequestType.LOGOUT.type,
            type = MessageType.REQUEST.name.lowercase(),
            metaData = socketClient?.metaData,
            authInfo = authInfo
        )
        val networkMessage = NetworkMessage(
            header = header,
            data = null
        )

        val messageStr = json.encodeToString(networkMessage)
        // The chosen client is passed along with the LOGOUT message.
        CommunicationService.send(requireContext(), messageStr, networkMessage, socketClient)
    }

}
