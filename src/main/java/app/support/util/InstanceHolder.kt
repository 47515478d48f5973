/*
 * Forwards to Provider2.getInstance(), giving this package one access point.
 */
package app.support.util

import app.provider.Provider2

internal object InstanceHolder {
  internal fun getInstance(): Provider2 = Provider2.getInstance()
}
