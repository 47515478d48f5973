/*
 * Carries one shortcut item as a value that converts to and from a positional list in the order
 * type, title, icon. Equality and hashing both go field by field through the MessagesPigeonUtils
 * deep helpers, so equal items hash alike.
 */
package io.flutter.plugins.quickactions

/** Generated class from Pigeon that represents data sent in messages. */
data class ShortcutItemMessage(
    val type: String,
    val localizedTitle: String,
    val icon: String? = null,
) {
  companion object {
    /**
     * Expects at least three entries in toList order; a shorter list, or a non-String in either of
     * the first two slots, throws.
     */
    fun fromList(list: List<Any?>): ShortcutItemMessage {
      val type = list[0] as String
      val localizedTitle = list[1] as String
      val icon = list[2] as String?
      return ShortcutItemMessage(type, localizedTitle, icon)
    }
  }

  fun toList(): List<Any?> {
    return listOf(
        type,
        localizedTitle,
        icon,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other !is ShortcutItemMessage) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(type, other.type) &&
        MessagesPigeonUtils.deepEquals(localizedTitle, other.localizedTitle) &&
        MessagesPigeonUtils.deepEquals(icon, other.icon)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(type)
    result = 31 * result + MessagesPigeonUtils.deepHash(localizedTitle)
    result = 31 * result + MessagesPigeonUtils.deepHash(icon)
    return result
  }
}
