/*
 * Subclasses FileProvider without changes, giving a distinct class to register as a provider.
 */
package io.weldaria.proxy.install.core.utils

import androidx.core.content.FileProvider

class ProxyFileProvider : FileProvider()
