// Stand-in for RongCloud's message model: a message content that encodes itself to bytes, and the
// tag that names its type.
package io.rong.imlib.model

abstract class MessageContent {
    abstract fun encode(): ByteArray
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MessageTag(val value: String)
