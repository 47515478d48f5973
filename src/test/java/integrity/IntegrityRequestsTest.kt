package integrity

import verdict.OptOutSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegrityRequestsTest {
    @Test
    fun tokenRequestsKeepTheirValuesAndCompareByThem() {
        val optOut = OptOutSettings()
        val request = StandardTokenRequest("hash", optOut)
        assertEquals("hash", request.requestHash)
        assertEquals(optOut, request.verdictOptOut)
        assertEquals(StandardTokenRequest("hash", optOut), request)
        assertEquals(StandardTokenRequest("hash", optOut).hashCode(), request.hashCode())
        assertNotEquals(StandardTokenRequest("other", optOut), request)
        assertNotEquals(StandardTokenRequest("hash", OptOutSettings()), request)
        assertEquals(StandardTokenRequest(null, optOut), StandardTokenRequest(null, optOut))
        assertNotEquals(StandardTokenRequest(null, optOut), request)
        assertEquals("StandardIntegrityTokenRequest{requestHash=hash, verdictOptOut=$optOut}", request.toString())
    }

    @Test
    fun expressIntegrityIntentBindsOnlyThePlayStore() {
        val intent = ExpressIntegrityIntents.EXPRESS_INTEGRITY_INTENT
        assertEquals("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE", intent.action)
        assertEquals("com.android.vending", intent.`package`)
    }
}
