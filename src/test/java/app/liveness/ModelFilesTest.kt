package app.liveness

import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import com.selnera.SdkHost
import face.security.device.api.FaceSecDevice
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.EngineSession
import start.ModelJobs

/** A session's model files and device tokens as LivenessController joins AssetPreloader and LivenessTokenClient. */
@RunWith(RobolectricTestRunner::class)
class ModelFilesTest {
    @Test
    fun theCacheThenTheAssetsAreTriedAndAFileWhoseHashDoesNotMatchEndsInTheModelError() {
        val session = EngineSession("", null, true)
        val dir = ModelJobs.modelFiles(session, JSONObject("""{"2010455985":"cached","1272992352":"old"}"""), JSONObject("""{"1272992352":"bundled"}"""))
        session.controller.onAuthResult(true, "", 0)
        for (i in 0 until 100) if (session.calls.none { it.startsWith("onDetectorInitComplete") }) session.settle()

        assertEquals("cached", File(dir, "2010455985").readText())
        assertEquals("the cached file did not match, so the asset was copied over it", "bundled", File(dir, "1272992352").readText())
        assertNull("the digest's name is hidden", RequestHelper.computeFileHash(File(dir, "1272992352")))
        assertEquals(listOf("onStop", "onDetectorInitComplete[false, ${ErrorType.MODEL_ERROR}, ${StringTable.get(608395399)}]"), session.take())
        session.finish()
    }

    @Test
    fun theDetectorsStartFetchesTheFgAndDvTokensWithTheNativeSidesConfigsAndHandsThemBack() {
        SdkHost.start()
        val session = EngineSession("\"oo00oo0o0oO0OO00000o00\":{\"696258509\":true,\"1889616733\":\"fg-key\"}," +
            "\"OoOoOooo\":{\"16337615\":true,\"1866866814\":\"app-key\",\"1417478743\":\"backup-key\"}", null, true)
        FaceNativeBridge.saveAliDPToken(null, 0, 0)
        FaceNativeBridge.OoOoOoo(null, 0, 0)
        session.controller.onPreviewReady()
        for (i in 0 until 900) if (FaceNativeBridge.getDeviceKey() == null || FaceNativeBridge.getDeviceToken() == null) Thread.sleep(100)

        assertEquals(FaceSecDevice.getInstance().deviceToken.token, FaceNativeBridge.getDeviceKey())
        assertEquals("the fingerprint SDK's empty token pool answers its hidden fallback", StringTable.get(873635608), FaceNativeBridge.getDeviceToken())
        session.finish()
    }
}
