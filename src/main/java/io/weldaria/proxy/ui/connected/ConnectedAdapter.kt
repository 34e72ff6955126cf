/*
 * Shows one card per SocketClient in a RecyclerView, styled by connection status and by whether
 * the client is authorized. onCreateViewHolder inflates the item layout, and onBindViewHolder
 * hands the client at a position to the holder's bind, which sets the texts, the background
 * drawable and the colors. setNewConnection replaces the whole list and removeConnection shrinks
 * it. Both then call notifyDataSetChanged, and getItemCount reads the same list, so positions
 * always index into the current list.
 */
package io.weldaria.proxy.ui.connected

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.weldaria.proxy.R
import io.weldaria.proxy.SocketClientFlow
import io.weldaria.proxy.connection.connection_data.ConnectionStatus
import io.weldaria.proxy.connection.connection_data.SocketClient
import io.weldaria.proxy.databinding.LayoutConnectItemBinding

class ConnectedAdapter() :
    RecyclerView.Adapter<ConnectedAdapter.ConnectedClientsViewHolder>() {

    /**
     * Starts empty, so getItemCount is 0 and no rows show until setNewConnection supplies a list.
     */
    private var clientList = mutableListOf<SocketClient>()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ConnectedClientsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches item views itself; parent is passed
        // only so the root's layout params resolve.
        val binding = LayoutConnectItemBinding.inflate(inflater, parent, false)
        return ConnectedClientsViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ConnectedClientsViewHolder,
        position: Int
    ) {
        // RecyclerView supplies a position from 0 until getItemCount, which is the size of this
        // same list.
        val client = clientList[position]
        holder.bind(client)
    }

    inner class ConnectedClientsViewHolder(val binding: LayoutConnectItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Empty text is used when metaData is null; the osVersion view is filled with device_user,
         * not os_version.
         */
        fun bind(socketClient: SocketClient) {
            binding.platform.text = socketClient.metaData?.platform ?: ""
            binding.osVersion.text = socketClient.metaData?.device_user ?: ""
            when(socketClient.connectionStatus){
                ConnectionStatus.CONNECTED -> {
                    binding.clientStatusTextview
                        .text = itemView.context.getString(R.string.connected)

                    // An authorized client gets the paired background with white text and icon,
                    // and an unauthorized one gets the connected background with blue.
                    if(socketClient.isAuthorized){
                        binding.layoutContainer.background = ContextCompat.getDrawable(itemView.context, R
                            .drawable.background_paired_device)
                        changeUiColor(R.color.white)
                    }else{
                        binding.layoutContainer.background = ContextCompat.getDrawable(itemView.context, R
                            .drawable.background_connected_device)
                        changeUiColor(R.color.blue)
                    }

                }

                // Both branches show the not_healthy text; only the unauthorized branch adds
                // orange on top of the blue styling.
                ConnectionStatus.NOT_HEALTHY -> {
                    if(socketClient.isAuthorized){
                        binding.clientStatusTextview
                            .text = itemView.context.getString(R.string.not_healthy)
                        binding.layoutContainer.background = ContextCompat.getDrawable(itemView.context, R
                            .drawable.background_paired_device)
                        changeUiColor(R.color.white)
                    }else{
                        // The text views take the connected colors, then the status text and the
                        // icon turn orange.
                        changeUiColor(R.color.blue)
                        binding.layoutContainer.background = ContextCompat.getDrawable(itemView.context, R
                            .drawable.background_connected_device)
                        binding.clientStatusTextview
                            .text = itemView.context.getString(R.string.not_healthy)
                        // These two orange calls must follow changeUiColor, which would otherwise
                        // leave the status text and icon blue.
                        binding.clientStatusTextview
                            .setTextColor(ContextCompat.getColor(itemView.context, R.color.orange))
                        binding.connectImageView
                            .setColorFilter(ContextCompat.getColor(itemView.context, R.color.orange))
                    }

                }

                else -> {}
            }
        }

        /**
         * color is a color resource id, resolved against the item's context, and applied to four
         * text views and as a tint on the icon.
         */
        private fun changeUiColor(color: Int) {
            binding.clientStatusTextview.setTextColor(ContextCompat.getColor(itemView.context, color))
            binding.osVersion.setTextColor(ContextCompat.getColor(itemView.context, color))
            binding.textView.setTextColor(ContextCompat.getColor(itemView.context, color))
            binding.platform.setTextColor(ContextCompat.getColor(itemView.context, color))
            binding.connectImageView.setColorFilter(ContextCompat.getColor(itemView.context, color))
        }


    }

    fun setNewConnection(clientList: SocketClientFlow) {
        // The adapter holds the flow itself, not a copy.
        this.clientList = clientList
        // Without per-item change information, every visible row is rebound.
        notifyDataSetChanged()
    }

    fun removeConnection(client: SocketClient) {
        // MutableList.remove drops the first element equal to client; if none matches, the list is
        // unchanged but every row is still rebound.
        this.clientList.remove(client)
        this.notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return clientList.size
    }

}
