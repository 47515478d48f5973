package transport

import common.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendRegistryTest {
    @Test
    fun registryFindsTheBackendForItsNameOnly() {
        val context = RuntimeEnvironment.getApplication()
        val holder = ContextHolder(context)
        assertEquals(context.packageName, TransportProvider(holder, 1).get())
        val components = TransportProvider(holder, 0).get() as TransportComponents
        assertSame(context, components.context)

        val registry = BackendRegistry(context, components)
        val backend = registry.getBackend("cct")
        assertEquals("cct", backend.context.name)
        assertSame(context, backend.context.context)
        assertSame(components.clock, backend.context.monotonicClock)
        assertSame(backend, registry.getBackend("cct"))
        assertNull(registry.getBackend("unknown"))
        assertNull(registry.getBackend("unknown"))
    }
}
