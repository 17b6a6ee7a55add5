/*
 * Plain JUnit tests, without Robolectric, of Closeables.closeFinally, the getExtension file helper
 * in FileExtensionsKt and TemplateBuilder.build.
 */
package app.util

import app.build.TemplateBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import spec.TemplateSink
import specimpl.TemplateSpec
import java.io.Closeable
import java.io.File
import java.io.IOException

class HelpersTest {
    /**
     * closed is set before the failure is thrown, so a close that fails still counts as closed.
     */
    private class Resource(private val failure: IOException? = null) : Closeable {
        var closed = false
        override fun close() {
            closed = true
            if (failure != null) throw failure
        }
    }

    @Test
    fun closeFinallyClosesAndThrowsOrAttachesTheCloseFailure() {
        val resource = Resource()
        // With no cause and a quiet close, the call only closes the resource.
        Closeables.closeFinally(resource, null)
        assertTrue(resource.closed)

        val failure = IOException("close")
        // With no cause, the same IOException instance from close must reach the caller.
        val thrown = runCatching { Closeables.closeFinally(Resource(failure), null) }.exceptionOrNull()
        assertSame(failure, thrown)

        val cause = IllegalStateException("work")
        // With a cause, the call must not throw; the close failure becomes the single suppressed
        // exception on cause.
        Closeables.closeFinally(Resource(failure), cause)
        assertSame(failure, cause.suppressed.single())
    }

    @Test
    fun getExtensionGivesThePartAfterTheLastDot() {
        assertEquals("gz", FileExtensionsKt.getExtension(File("archive.tar.gz")))
        // A name with no dot gives an empty extension.
        assertEquals("", FileExtensionsKt.getExtension(File("README")))
    }

    @Test
    fun buildGivesEachCallANewSpecAndReturnsItsTemplate() {
        val specs = mutableListOf<TemplateSpec>()
        val builder = object : TemplateBuilder() {
            // The cast fails if build passes any sink other than a TemplateSpec. Each spec is
            // recorded for the checks below.
            override fun configure(t: TemplateSink) {
                specs += t as TemplateSpec
            }
        }

        val first = builder.build()
        val second = builder.build()
        // Two builds must use two distinct specs, each returning its own spec's template.
        assertNotSame(specs[0], specs[1])
        assertSame(specs[0].template, first)
        assertSame(specs[1].template, second)
    }
}
