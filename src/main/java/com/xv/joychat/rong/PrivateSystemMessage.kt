package com.xv.joychat.rong

import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.MessageTag
import org.json.JSONObject

/**
 * A private system notice, made from the JSON text the IM engine receives and encoded back to the same content.
 */
@MessageTag("app:PrivateSystem")
class PrivateSystemMessage(data: ByteArray) : MessageContent() {
    val content = JSONObject(String(data, Charsets.UTF_8))

    override fun encode(): ByteArray = content.toString().toByteArray(Charsets.UTF_8)
}
