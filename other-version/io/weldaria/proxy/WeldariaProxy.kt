/*
 * Bridges remote payment commands to the WeldaRia SDK and turns each SDK callback into a single
 * OutcomeRemoteTransaction reply. A process-wide instance, created through the companion, reads
 * the stored pairing profile. When that profile uses WebSocket, the init block starts the socket
 * service, and a process lifecycle observer pauses and resumes it as the app leaves and returns to
 * the foreground. Each suspend command method first diverts remote-cancel command types to cancel.
 * Otherwise it stamps proxy metadata, calls the matching SDK method with a listener that writes
 * into a local MutableStateFlow, and suspends until that flow holds a non-null reply. The
 * purchase, refund, reconcile and reversal listeners receive the proxy itself, so they can reach
 * the shared cancel flags and connection state.
 */
package io.weldaria.proxy

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import io.weldaria.proxy.connection.ConnectionStatusListener
import io.weldaria.proxy.connection.connection_data.ConnectionJob
import io.weldaria.proxy.connection.connection_data.ConnectionState
import io.weldaria.proxy.connection.connection_data.ConnectionType
import io.weldaria.proxy.connection.webSocket.WebSocketConnectService
import io.weldaria.proxy.data.IncomePayload
import io.weldaria.proxy.data.IncomeRemoteTransaction
import io.weldaria.proxy.data.MetaDataObject
import io.weldaria.proxy.data.OutComePayload
import io.weldaria.proxy.data.OutcomeRemoteTransaction
import io.weldaria.proxy.data.RemoteTransactionCommandType
import io.weldaria.proxy.profile.PairingProfile
import io.weldaria.proxy.ui.ShowActivity
import io.weldaria.sdk.WeldaRia
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.listeners.CancelListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * WeldariaProxy Class
 * @property context Application
 * @property weldaRia WeldaRia
 * @property port Int
 * @property connectionStatusListener ConnectionStatusListener?
 * @hide
 */
class WeldariaProxy private constructor(
    internal val context: Application,
    private val weldaRia: WeldaRia,
    port: Int = 8080,
    internal val connectionStatusListener: ConnectionStatusListener? = null
) {

    /**
     * PairingProfile
     * @hide
     */
    private val pairingProfile = PairingProfile.getInstance(context)

    /**
     * get Connection Session
     */
    fun getConnectionSession() = pairingProfile.getProfile()

    /**
     * is Task Cancelled
     * @hide
     */
    internal val isCancelled = AtomicBoolean(false)

    /**
     * is Task Cancelled With revers
     * @hide
     */
    internal val isCancelledWithReverse = AtomicBoolean(false)

    /**
     * Connection state
     * @hide
     */
    internal val connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Idle)

    /**
     * ConnectionCallbackImpl
     * @hide
     */
    private val connectionCallback = ConnectionCallbackImpl(proxy = this)

    /**
     * WebSocket Connection
     * @param job ConnectionJob
     * @hide
     */
    private val webSocketConnection: (ConnectionJob) -> Unit = { job ->
        WebSocketConnectService.invoke(
            context.applicationContext,
            port,
            connectionCallback,
            job
        )
    }

    /**
     * Runs once, on the first getInstanceOrCreate call, so that call has side effects: it
     * registers the observer and may start the socket. Because ProcessLifecycleOwner's registry
     * accepts observers only on the main thread, the first call must come from the main thread.
     */
    init {
        // A newly added observer is brought up to the current lifecycle state at once. If the app
        // is already in the foreground, ON_START arrives inside addObserver, so RESUME is
        // dispatched before the START call below.
        ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    // The profile is read afresh on every event rather than cached. After
                    // unpairConnection deletes it, later foreground and background changes send
                    // nothing to the socket service, and a missing profile is a silent no-op.
                    getConnectionSession()?.let {
                        if (it.connectionType == ConnectionType.WEB_SOCKET) {
                            webSocketConnection(ConnectionJob.RESUME)
                        }
                    }
                }
                // Background transition: only a WebSocket-paired profile gets PAUSE, the
                // counterpart of RESUME above.
                Lifecycle.Event.ON_STOP -> {
                    getConnectionSession()?.let {
                        if (it.connectionType == ConnectionType.WEB_SOCKET) {
                            webSocketConnection(ConnectionJob.PAUSE)
                        }
                    }
                }
                else -> {}
            }
        })

        // Starts the server only if a saved profile exists and is WebSocket. With no profile
        // nothing starts here, and starting is left to the startServer action in showConnection.
        getConnectionSession()?.let {
            if (it.connectionType == ConnectionType.WEB_SOCKET) {
                webSocketConnection(ConnectionJob.START)
            }
        }
    }

    /**
     * Show Server Connection
     */
    fun showConnection() {
        // Passes the shared connectionState flow, so the screen observes the same state the
        // connection callback updates, and wires its buttons back into this proxy.
        ShowActivity.showConnection(
            context.applicationContext,
            connectionState,
            weldaRia.uiConfiguration,
            object : ShowActivity.ActionListener {
                // Only WEB_SOCKET is acted on; any other ConnectionType makes this a no-op.
                override fun startServer(type: ConnectionType) {
                    if(type == ConnectionType.WEB_SOCKET){
                        webSocketConnection(ConnectionJob.START)
                    }
                }

                // Mirrors startServer: only WEB_SOCKET sends STOP, and other types do nothing.
                override fun stopServer(type: ConnectionType) {
                    if(type == ConnectionType.WEB_SOCKET){
                        webSocketConnection(ConnectionJob.STOP)
                    }
                }

                // The type is ignored and the Boolean result of unpairConnection is dropped.
                override fun unpair(type: ConnectionType) {
                    unpairConnection()
                }
            }
        )
    }

    /**
     * unpair Connection
     */
    fun unpairConnection(): Boolean {
        // With nothing paired it returns false and notifies no listener. The profile is deleted
        // before the callbacks, so a listener that calls getConnectionSession already sees null.
        // No STOP job is sent to the socket service here.
        if (pairingProfile.getProfile() == null) {
            return false
        } else {
            pairingProfile.deleteProfile()
            connectionStatusListener?.onDisconnected()
            connectionStatusListener?.onUnpaired()
            return true
        }
    }

    /**
     * purchase function with remoteTransaction
     * @hide
     */
    internal suspend fun purchase(remoteTransaction: IncomeRemoteTransaction): OutcomeRemoteTransaction {
        // The cast runs before the cancel check, so even a cancel command must carry a
        // PurchasePayload, or a ClassCastException is thrown.
        val payload = (remoteTransaction.incomePayload as IncomePayload.PurchasePayload)
        // One-shot result holder for this call only; the listener writes the reply into it and
        // this method waits on it.
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        val isRemoteCancelWithReveres =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL_REVERSE.id
        // Either cancel type is answered with the cancel reply, not a purchase result. No purchase
        // is started in that case.
        if (isRemoteCancel || isRemoteCancelWithReveres) {
            return cancel(remoteTransaction)
        }
        else {
            // UUID.fromString throws on malformed text and any throwable maps to null. For
            // example, jobId "abc" sends transactionId null to the SDK.
            val jobId = try {
                UUID.fromString(remoteTransaction.jobId)
            } catch (t: Throwable) {
                null
            }
            // Metadata is refreshed before every SDK call, so each request carries current proxy
            // metadata.
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.purchase(
                amount = payload.amount,
                customerReferenceNumber = payload.customerReferenceNumber,
                enableReceiptUi = payload.enableReceiptUi,
                enableReversal = payload.enableReversal,
                finishTimeOut = payload.finishTimeOut,
                transactionId = jobId,
                enableUiDismiss = payload.enableUiDismiss,
                listener = PurchaseListenerImpl(outcomePayload, remoteTransaction, this)
            )
            // Both flags are cleared after the SDK call is made and before waiting. A cancel that
            // arrives during the wait therefore sets them afresh for this task.
            isCancelled.set(false)
            isCancelledWithReverse.set(false)
            // filterNotNull skips the initial null, and first takes only the listener's first
            // reply. If no reply is ever written, this suspends until the calling coroutine is
            // cancelled.
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * refund function with remoteTransaction
     * @hide
     */
    internal suspend fun refund(remoteTransaction: IncomeRemoteTransaction): OutcomeRemoteTransaction {
        // The cast comes first here too, so a refund cancel must still carry a RefundPayload.
        val payload = (remoteTransaction.incomePayload as IncomePayload.RefundPayload)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        val isRemoteCancelWithReveres =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL_REVERSE.id
        if (isRemoteCancel || isRemoteCancelWithReveres) {
            // The flag matching the cancel type is set before cancel runs. A running refund
            // listener can therefore see it even while requestCancel is still deciding.
            if (isRemoteCancel){ isCancelled.set(true) }
            if(isRemoteCancelWithReveres){ isCancelledWithReverse.set(true) }
            return cancel(remoteTransaction)
        } else {
            // Same fallback as purchase: a jobId that is not a valid UUID becomes a null
            // transactionId.
            val jobId = try {
                UUID.fromString(remoteTransaction.jobId)
            } catch (t: Throwable) {
                null
            }
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            // Unlike purchase, refund also forwards the original transactionUuid, an admin PIN and
            // the editable-amount UI option.
            weldaRia.refund(
                amount = payload.amount,
                transactionUUID = payload.transactionUuid,
                customerReferenceNumber = payload.customerReferenceNumber,
                enableReceiptUi = payload.enableReceiptUi,
                enableReversal = payload.enableReversal,
                enableEditableRefundAmountUi = payload.enableEditableRefundAmountUi,
                finishTimeOut = payload.finishTimeOut,
                transactionId = jobId,
                adminPin = payload.adminPin,
                enableUiDismiss = payload.enableUiDismiss,
                listener = RefundListenerImpl(outcomePayload, remoteTransaction, this)
            )
            // Clears both flags after the refund is launched and before suspending for its reply.
            isCancelled.set(false)
            isCancelledWithReverse.set(false)
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * reconcile function with remoteTransaction
     * @hide
     */
    internal suspend fun reconcile(remoteTransaction: IncomeRemoteTransaction): OutcomeRemoteTransaction {
        // Only REMOTE_CANCEL diverts. Any other command type, REMOTE_CANCEL_REVERSE included, goes
        // on to start a reconciliation.
        val payload = (remoteTransaction.incomePayload as IncomePayload.ReconcilePayload)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            // Only isCancelled is set, because this path never requests a cancel with reverse.
            isCancelled.set(true)
            return cancel(remoteTransaction)
        }else{
            val jobId = try {
                UUID.fromString(remoteTransaction.jobId)
            } catch (t: Throwable) {
                null
            }
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.reconcile(
                transactionId = jobId,
                enableReceiptUi = payload.enableReceiptUi,
                adminPin = payload.adminPin,
                finishTimeOut = payload.finishTimeOut,
                enableUiDismiss = payload.enableUiDismiss,
                listener = ReconcileListenerImpl(outcomePayload, remoteTransaction, this)
            )
            // Only isCancelled is reset here; isCancelledWithReverse keeps whatever value it had.
            isCancelled.set(false)
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * reversal function with remoteTransaction
     * @hide
     */
    internal suspend fun reversal(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction{
        // Reversal forwards no transactionId, so the jobId is not parsed. The target is the
        // payload's transactionUuid.
        val payload = (remoteTransaction.incomePayload as IncomePayload.ReversalPayload)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            // A remote cancel marks isCancelled before asking the SDK to cancel the running
            // reversal.
            isCancelled.set(true)
            return cancel(remoteTransaction)
        }else{
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.reverse(
                transactionUUID = payload.transactionUuid,
                enableReceiptUi = payload.enableReceiptUi,
                finishTimeOut = payload.finishTimeOut,
                enableUiDismiss = payload.enableUiDismiss,
                listener = ReversalListenerImpl(outcomePayload, remoteTransaction, this)
            )
            isCancelled.set(false)
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * reconciliation List function with remoteTransaction
     * @hide
     */
    internal suspend fun reconciliationList(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction{
        // The list query sets no cancel flags on a cancel, and its listener gets no proxy
        // reference, so it cannot change them.
        val payload = (remoteTransaction.incomePayload as IncomePayload.GetReconciliationListPayload)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            return cancel(remoteTransaction)
        }else{
            // Epoch milliseconds become a local date-time in the device's default zone. For
            // example, 0 gives 1970-01-01T00:00 in a UTC zone and 1970-01-01T01:00 in a UTC+1
            // zone; a null bound stays null.
            val startDateCustom: LocalDateTime? = payload.startDate?.let { millis ->
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            }
            val endDateCustom: LocalDateTime? = payload.endDate?.let { millis ->
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            }
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            // Paging values go to the SDK unchanged, and the reply arrives through
            // ReconciliationPageListenerImpl.
            weldaRia.getReconciliationListPage(
                page = payload.page,
                pageSize = payload.pageSize,
                startDate = startDateCustom,
                endDate = endDateCustom,
                listener = ReconciliationPageListenerImpl(outcomePayload, remoteTransaction)
            )
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * transaction List function with remoteTransaction
     * @hide
     */
    internal suspend fun transactionList(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction{
        // Same shape as reconciliationList, but against the SDK's transaction list.
        val payload = (remoteTransaction.incomePayload as IncomePayload.GetTransactionListPayload)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            return cancel(remoteTransaction)
        }else{
            // Same zone-dependent conversion as above; the same millis can give different local
            // times on devices in different zones.
            val startDateCustom: LocalDateTime? = payload.startDate?.let { millis ->
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            }
            val endDateCustom: LocalDateTime? = payload.endDate?.let { millis ->
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            }
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.getTransactionListPage(
                page = payload.page,
                pageSize = payload.pageSize,
                startDate = startDateCustom,
                endDate = endDateCustom,
                listener = TransactionPageListenerImpl(outcomePayload, remoteTransaction)
            )
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * transaction By Uuid function with remoteTransaction
     * @hide
     */
    internal suspend fun transactionByUuid(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction{
        // Single-transaction lookup: no dates, no metadata parsing and no cancel flags, and the
        // reply comes from TransactionListenerImpl.
        val payload = (remoteTransaction.incomePayload as IncomePayload.GetTransactionByUuid)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            return cancel(remoteTransaction)
        }else{
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.getTransactionByUuid(
                transactionUuid = payload.transactionUuid,
                listener = TransactionListenerImpl(outcomePayload, remoteTransaction)
            )
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * reconciliation By Uuid function with remoteTransaction
     * @hide
     */
    internal suspend fun reconciliationByUuid(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction{
        // Single-reconciliation lookup by the payload's reconciliationUuid, following the same
        // wait-for-first-reply pattern.
        val payload =(remoteTransaction.incomePayload as IncomePayload.GetReconciliationByUuid)
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        val isRemoteCancel =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL.id
        if (isRemoteCancel) {
            return cancel(remoteTransaction)
        }else{
            weldaRia.setProxyMetaData(MetaDataObject.getMetaDataJson())
            weldaRia.getReconciliationByUuid(
                reconciliationUuid = payload.reconciliationUuid,
                listener = ReconcileDetailListenerImpl(outcomePayload, remoteTransaction)
            )
            return outcomePayload.filterNotNull().first()
        }
    }

    /**
     * Cancel function with remoteTransaction
     * @hide
     */
    private suspend fun cancel(remoteTransaction: IncomeRemoteTransaction):OutcomeRemoteTransaction {
        // A fresh holder, separate from the running task's, so the cancel reply goes to the cancel
        // request and not to the task it interrupts.
        val outcomePayload = MutableStateFlow<OutcomeRemoteTransaction?>(null)
        // A REMOTE_CANCEL_REVERSE request asks the SDK for a cancel with reverse; every other
        // command type asks for a plain cancel.
        val isRemoteCancelWithReveres =
            remoteTransaction.commandType.id == RemoteTransactionCommandType.REMOTE_CANCEL_REVERSE.id
        // Which of the three callbacks fires is decided by the SDK. Each one writes exactly one
        // reply.
        weldaRia.requestCancel(isRemoteCancelWithReveres, object : CancelListener {
            override fun onCancel(isCancelled: Boolean) {
                // The parameter shadows the field, hence the qualified this. A negative result
                // never clears the flag; it only leaves it as it was.
                if (isCancelled) this@WeldariaProxy.isCancelled.set(true)
                // The reply echoes the request's jobId, messageId, command and metaData but uses
                // the OUTCOME type, so the sender can match it to its request.
                outcomePayload.value = OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.CancelPayload(
                        isCancelled = if (isCancelled) OutComePayload.CancelPayload.CancelStatus.TRUE.id else OutComePayload.CancelPayload.CancelStatus.FALSE.id,
                        weldaRiaError = null
                    )
                )
            }

            // The reverse variant reports through the same isCancelled field of CancelPayload, as
            // TRUE or FALSE.
            override fun onCancelWithReverse(isCancelledWithReverse: Boolean) {
                // The parameter shadows the field name here as well, so the qualified this is
                // needed to reach the proxy's flag.
                if (isCancelledWithReverse) this@WeldariaProxy.isCancelledWithReverse.set(true)
                outcomePayload.value = OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.CancelPayload(
                        isCancelled = if (isCancelledWithReverse) OutComePayload.CancelPayload.CancelStatus.TRUE.id else OutComePayload.CancelPayload.CancelStatus.FALSE.id,
                        weldaRiaError = null
                    )
                )
            }

            // No parameter shadows the field, so this clears the proxy's isCancelledWithReverse;
            // isCancelled is left unchanged.
            override fun onCancelFailure(cancelFailure: CancelFailure) {
                isCancelledWithReverse.set(false)
                // The reply is the same FALSE status a rejected cancel produces, with
                // weldaRiaError null.
                outcomePayload.value = OutcomeRemoteTransaction(
                    jobId = remoteTransaction.jobId,
                    messageId = remoteTransaction.messageId,
                    command = remoteTransaction.command.id,
                    commandType = RemoteTransactionCommandType.OUTCOME.id,
                    metaData = remoteTransaction.metaData,
                    outcomePayload = OutComePayload.CancelPayload(
                        isCancelled = OutComePayload.CancelPayload.CancelStatus.FALSE.id,
                        weldaRiaError = null
                    )
                )
            }
        })
        // Suspends until one of the three callbacks above has written its reply.
        return outcomePayload.filterNotNull().first()
    }

    /**
     * Holds the single shared instance; it is created lazily on first request and never released.
     */
    companion object {
        /**
         * static WeldariaProxy
         * @hide
         */
        private var weldariaProxy: WeldariaProxy? = null

        /**
         * get Instance
         * @hide
         */
        @JvmOverloads
        fun getInstanceOrCreate(
            context: Application,
            weldaRia: WeldaRia,
            port: Int = 8080,
            connectionStatusListener: ConnectionStatusListener? = null
        ): WeldariaProxy {
            // Only the first call's arguments take effect. Later calls return the existing
            // instance and ignore the context, weldaRia, port and listener they pass.
            if (weldariaProxy == null) {
                // Construction runs the init block, which registers the lifecycle observer and may
                // start the WebSocket service.
                weldariaProxy =
                    WeldariaProxy(context, weldaRia, port, connectionStatusListener)
            }
            // The null check above ensures the value is non-null here on the creating thread.
            return weldariaProxy!!
        }
    }
}
