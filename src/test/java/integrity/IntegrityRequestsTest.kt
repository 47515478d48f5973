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

        val prepare = PrepareTokenRequest(5)
        assertEquals(PrepareTokenRequest(5), prepare)
        assertEquals(PrepareTokenRequest(5).hashCode(), prepare.hashCode())
        assertNotEquals(PrepareTokenRequest(6), prepare)
        assertEquals("PrepareIntegrityTokenRequest{cloudProjectNumber=5, webViewRequestMode=0}", prepare.toString())
    }

    @Test
    fun expressIntegrityIntentBindsOnlyThePlayStore() {
        val intent = ExpressIntegrityIntents.EXPRESS_INTEGRITY_INTENT
        assertEquals("com.google.android.play.core.expressintegrityservice.BIND_EXPRESS_INTEGRITY_SERVICE", intent.action)
        assertEquals("com.android.vending", intent.`package`)
    }
}
