/*
 * Stand-in for the device's PDF engine: Robolectric 4.18 has no shadow for PdfDocument and its native runtime
 * registers none of PdfDocument's natives, so nativeCreateDocument gives 0 and startPage throws "document is closed!".
 * This keeps the pages the app starts and writes them as a minimal PDF with one page object each (text is not kept).
 */
package stubs

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class PdfEngine {
    companion object {
        private val documents = HashMap<Long, MutableList<String>>()
        private var next = 0L

        @JvmStatic @Implementation
        protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
            documents.getValue(document) += "[0 0 $width $height]"
            // The page draws on a bitmap-less canvas of the graphics mode in use.
            return ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
        }
    }

    @Implementation
    protected fun nativeCreateDocument(): Long = (++next).also { documents[it] = ArrayList() }

    @Implementation
    protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) {
        val pages = documents.getValue(document)
        val objects = listOf("<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[${pages.indices.joinToString(" ") { "${it + 3} 0 R" }}]/Count ${pages.size}>>") +
            pages.map { "<</Type/Page/Parent 2 0 R/MediaBox$it>>" }
        val pdf = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { index, body -> pdf.length.also { pdf.append("${index + 1} 0 obj\n$body\nendobj\n") } }
        val xref = pdf.length
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        pdf.append("trailer\n<</Size ${objects.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.US_ASCII))
    }

    @Implementation
    protected fun nativeClose(document: Long) {
        documents.remove(document)
    }
}
