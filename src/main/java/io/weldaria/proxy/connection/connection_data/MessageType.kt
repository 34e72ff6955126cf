/*
 * A message is one of two kinds: a request or an event.
 */
package io.weldaria.proxy.connection.connection_data

enum class MessageType {
    REQUEST,
    EVENT
}
