package app.handler

import io.flutter.plugin.common.MethodChannel

/** The widget's deep links (WidgetRenderer), by full link and by path, and the route Dart opens. */
enum class DeepLink(val path: String) {
    TRANSFER("/action/home/transfer"),
    SCAN("/action/home/scan"),
    PAY_BILL("/action/home/payBill"),
    TOP_UP("/action/home/topUp");

    val link = "exampleapp://widget$path"
    val target = path.removePrefix("/action")

    companion object {
        val byLink = entries.associateBy { it.link }
        val byPath = entries.associateBy { it.path }
    }
}

/** The deep-link channel, and the target of the link the app was launched with until Dart takes it. */
object DeepLinkState {
    var channel: MethodChannel? = null
    var pendingTarget: String? = null
}
