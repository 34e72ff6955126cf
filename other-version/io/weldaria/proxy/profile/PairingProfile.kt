/*
 * Stores one paired session (its UUID, connection type id and metadata) in private shared
 * preferences and mirrors it in a state flow that observers can collect. The flow is seeded once
 * from storage when the instance is built. Saving and deleting write synchronously with commit,
 * and the flow changes only when the write succeeds, so memory and storage stay in step. One
 * instance is cached in the companion object and reused.
 */
package io.weldaria.proxy.profile

import android.content.Context
import android.content.SharedPreferences
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.connection_data.SessionData
import io.weldaria.proxy.data.MetaDataObject
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PairingProfile private constructor(context: Context) {
    private val sharedPreferences = context.getSharedPreferences(
        "weldaria-pair-profile",
        Context.MODE_PRIVATE
    )

    /**
     * This must stay below sharedPreferences, because getInitProfile reads it during construction
     * and would find it uninitialized if the order were swapped.
     */
    private val _profileFlow = MutableStateFlow(getInitProfile())
    val profileFlow = _profileFlow.asStateFlow()
    companion object {
        private var pairingProfile: PairingProfile?=null
        fun getInstance(context: Context): PairingProfile {
            // Only the first caller's context builds the instance, and later contexts are ignored.
            return pairingProfile ?: run {
                PairingProfile(context).also {
                    pairingProfile = it
                }
            }
        }
    }

    /**
     * Returns null if the UUID is missing or unparsable, or if the type id does not map to a
     * ConnectionType. A missing sessionType key reads as -1. Missing metadata gives a null
     * metaData, not a missing profile.
     */
    private fun getInitProfile(): SessionData? {
        val savedUuid: String = sharedPreferences.getString("savedUuid", null) ?: return null
        val sessionUUID = runCatching { UUID.fromString(savedUuid) }.getOrNull() ?: return null

        val sessionTypeId = sharedPreferences.getInt("sessionType", -1)
        val connectionType = ConnectionType.valueOf(sessionTypeId) ?: return null
        val metaData = sharedPreferences.getString("metaData", null)?.let {
            MetaDataObject.MetaData.valueOf(it)
        }

        return SessionData(connectionType ,sessionUUID, metaData)
    }

    val profile: SessionData?
        get() {
            return profileFlow.value
        }

    fun saveProfile(sessionData: SessionData): Boolean {
        return sharedPreferences.edit().putString("savedUuid",sessionData.sessionUUID.toString())
            .putInt("sessionType",sessionData.connectionType.id)
            .putString("metaData",MetaDataObject.MetaData.toJsonString(sessionData.metaData))
            .commit().apply {
                if (this) {
                    _profileFlow.value = sessionData
                }
            }
    }

    /**
     * Clears all three keys together, and on success the flow emits null.
     */
    fun deleteProfile():Boolean{
        return sharedPreferences.edit()
            .remove("savedUuid")
            .remove("sessionType")
            .remove("metaData").commit().apply {
                if (this) {
                    _profileFlow.value = null
                }
            }
    }
}
