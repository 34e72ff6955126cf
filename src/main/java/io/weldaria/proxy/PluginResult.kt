package io.weldaria.proxy

import android.os.Bundle
import io.weldaria.proxy.data.OutcomeNetworkMessage
import io.weldaria.proxy.utils.json

/**
 * Reads the payment plugin's reply from its result bundle: the "result" key holds the reply to the
 * client as OutcomeNetworkMessage JSON. Null when the bundle carries none, or none that parses.
 */
internal fun handleResult(bundle: Bundle): OutcomeNetworkMessage? =
    bundle.getString("result")?.let {
        runCatching { json.decodeFromString<OutcomeNetworkMessage>(it) }.getOrNull()
    }
