package io.weldaria.proxy.install.core

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil

import io.weldaria.proxy.install.core.data.dto.InstallationFailure
import io.weldaria.proxy.install.core.listener.InstallationListener

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InstallManager() {
    private lateinit var context: Context

    private lateinit var downloadUrl: String
    private lateinit var apkName: String
    private lateinit var downloadManager: DownloadManager

    private var downloadId: Long = -1

    companion object {
        internal var installationListener: InstallationListener? = null
    }

    fun start(
        setContext: Context,
        setDownloadUrl: String,
        setApkName: String,
        setListener: InstallationListener
    ) {
        this.context = setContext
        this.downloadUrl = setDownloadUrl
        this.apkName = setApkName
        installationListener = setListener

        if (!URLUtil.isValidUrl(downloadUrl)) {
            installationListener?.onInstallationFailed(InstallationFailure.DownloadedFileNotFound)
            return
        }

        installWeldariaPackage()
    }

    private fun installWeldariaPackage() {
        if (hasDownloaded())
            installDownloadedApk()
        else
            downloadApk()
    }

    private fun getFile(): File {
        val downloadDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        return File(downloadDirectory, apkName)
    }

    fun hasDownloaded(): Boolean {
        val outputFile = getFile()
        return outputFile.exists() && outputFile.isFile
    }

    private fun downloadApk() {
        val request = DownloadManager.Request(Uri.parse(downloadUrl))

        request.setMimeType("application/vnd.android.package-archive")
        request.setTitle("Payment Plugin")
        request.setDescription("File is downloading...")
        request.setDestinationInExternalFilesDir(
            context,
            Environment.DIRECTORY_DOWNLOADS,
            apkName
        )
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager


        downloadId = downloadManager.enqueue(request)

        installationListener?.onDownloadStart()

        observeDownloadingFiles(downloadId)

        CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                val query = DownloadManager.Query().apply {
                    setFilterById(downloadId)
                }
                val cursor = downloadManager.query(query)
                cursor.moveToFirst()
                val bytesDownloaded = try {
                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                } catch (e: Throwable) {
                    cursor.close()
                    break
                }
                val bytesTotal =
                    cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val progress = try {
                    (bytesDownloaded * 100 / bytesTotal).toInt()
                } catch (e: Throwable) {
                    0
                }



                installationListener?.onDownloadProgressChange(progress = progress)

                delay(100)

                val status =
                    cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                cursor.close()
                if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                    break // Download has finished
                }

            }
        }
    }


    private fun observeDownloadingFiles(downloadId: Long) {


        val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                //Fetching the download id received with the broadcast
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                //Checking if the received broadcast is for our enqueued download by matching download id
                if (downloadId == id) {
                    context.unregisterReceiver(this)
                    if (hasDownloaded())
                        installDownloadedApk()
                    else
                        installationListener?.onDownloadFailed()
                }
            }
        }




        //register receiver for when .apk download is complete
        context.registerReceiver(
            onComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )
    }

    @Suppress("DEPRECATION")
    internal fun installDownloadedApk() {
        val installFile = getFile()

        if (!hasDownloaded()) {
            installationListener?.onInstallationFailed(InstallationFailure.DownloadedFileNotFound)
            return
        }

        val packageInstaller = context.applicationContext.packageManager.packageInstaller
        val resolver = context.applicationContext.contentResolver
        val uri = Uri.fromFile(installFile)

        resolver.openInputStream(uri)?.use { apkStream ->

            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL
            )

            val sessionId = packageInstaller.createSession(params)
            val session = packageInstaller.openSession(sessionId)

            session.openWrite(apkName, 0, installFile.length()).use { sessionStream ->
                apkStream.copyTo(sessionStream)
                session.fsync(sessionStream)
            }

            val intent = Intent(
                context.applicationContext,
                FirebaseInstallReceiver::class.java
            ).putExtra("apkName", this.apkName)

            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else PendingIntent.FLAG_UPDATE_CURRENT

            val pendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                sessionId,
                intent,
                flags
            )
            session.commit(pendingIntent.intentSender)
            session.close()
        }


    }

    fun cancelDownload() {
        if (this::downloadManager.isInitialized) {
            downloadManager.remove(downloadId)
        }
    }


    class FirebaseInstallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                -1
            )) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                    installationListener?.onInstallationStart()
                    val resultIntent =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                        else
                            @Suppress("DEPRECATION") intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                    if (resultIntent == null) {
                        installationListener?.onInstallationFailed(
                            InstallationFailure.InstallFailed(
                                "Unexpected"
                            )
                        )
                        return
                    }

                    context.startActivity(resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))



                }

                PackageInstaller.STATUS_SUCCESS -> {
                    installationListener?.onInstallationCompleted()
                    //APP successfully installed


                }

                PackageInstaller.STATUS_FAILURE -> handleFailedInstall(
                    context,
                    intent
                )

                PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                    handleFailedInstall(context, intent)

                }

                PackageInstaller.STATUS_FAILURE_ABORTED -> handleFailedInstall(
                    context,
                    intent
                )

                PackageInstaller.STATUS_FAILURE_INVALID -> handleFailedInstall(
                    context,
                    intent
                )

                PackageInstaller.STATUS_FAILURE_CONFLICT -> handleFailedInstall(
                    context,
                    intent
                )

                PackageInstaller.STATUS_FAILURE_STORAGE -> handleFailedInstall(
                    context,
                    intent
                )

                PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> handleFailedInstall(
                    context,
                    intent
                )

                else -> {
                    installationListener?.onInstallationFailed(
                        InstallationFailure.InstallFailed(
                            "Unexpected"
                        )
                    )

                }
            }
        }

        private fun handleFailedInstall(context: Context, intent: Intent) {
            val errorMessage =
                intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
            installationListener?.onInstallationFailed(InstallationFailure.InstallFailed(errorMessage))

            intent.extras?.getString("apkName")?.let {
                File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    it
                ).delete()
            }
        }
    }
}
