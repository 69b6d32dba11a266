// Stand-in for RongCloud's IM wrapper engine: one instance that keeps the custom message classes it
// is given. It connects to no IM server.
package cn.rongcloud.im.wrapper.flutter

import io.rong.imlib.model.MessageContent

class RCIMWrapperEngine private constructor() {
    var messageContentClassList: List<Class<out MessageContent>> = emptyList()

    companion object {
        private val instance = RCIMWrapperEngine()

        @JvmStatic
        fun getInstance() = instance
    }
}
