/*
 * Checks the report exports and the charge message over a CreditDb built on the test application's
 * context. ReportExports.pdf and ReportExports.csv write a file under the cache directory and
 * start a share chooser; shared reads that chooser back through Robolectric's record of started
 * activities, checks its type and URI, and returns the file's bytes. The charge message test works
 * without any activity, straight from the database's open receivables.
 */
package br.com.daltetro.app

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** ReportExports' PDF and CSV shared through the manifest's FileProvider, and ChargeMessage over open receivables. */
@RunWith(AndroidJUnit4::class)
class ReportExportsTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * JUnit makes a new instance for each test, so each test starts with its own database object.
     */
    private val db = CreditDb(context)

    init {
        // FileProvider keeps each authority's roots in a static cache; Robolectric gives every test a new cacheDir.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    /** The file the last share chooser offers through the FileProvider's cache-path "reports". */
    private fun shared(mime: String): ByteArray {
        // The chooser wraps the real send intent, whose stream extra is the content URI of the
        // written file.
        val chooser = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(mime, send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("br.com.daltetro.app.updates", uri.authority)
        assertEquals("reports", uri.pathSegments[0])
        // The URI's last segment is the file name, so the file is read straight from the reports
        // folder of the cache directory.
        return File(File(context.cacheDir, "reports"), uri.lastPathSegment!!).readBytes()
    }

    @Test
    fun pdfHasOnePagePerFortyLines() {
        // 13 heading lines plus 27 open installments make 40 lines; one expense makes 41.
        db.addSale(db.addClient("Ana", "", ""), "Geladeira", 2700, LocalDate.now(), 27)
        ReportExports.pdf(context, db)
        // The \b boundary keeps the /Type/Pages tree node out of the count, so only page objects
        // are counted.
        assertEquals(1, Regex("/Type/Page\\b").findAll(String(shared("application/pdf"))).count())
        // 500 cents dated today adds one line, making 41 and a second page.
        db.addExpense("Sacolas", 500, LocalDate.now().toString())
        ReportExports.pdf(context, db)
        assertEquals(2, Regex("/Type/Page\\b").findAll(String(shared("application/pdf"))).count())
    }

    @Test
    fun csvStartsWithBomAndHeaderAndDefusesFormulas() {
        // A client name that starts with = would run as a formula in a spreadsheet.
        db.addSale(db.addClient("=HYPERLINK(\"x\")", "", ""), "Celular", 1000, LocalDate.parse("2030-01-10"), 1)
        ReportExports.csv(context, db)
        val lines = String(shared("text/csv"), Charsets.UTF_8).split("\r\n")
        assertEquals("\uFEFFTipo;Cliente;Descrição;Vencimento ou data;Valor em centavos", lines[0])
        // Text fields are quoted with inner quotes doubled, the leading = gets an apostrophe in
        // front, and the amount stays as unquoted cents.
        assertEquals("\"Em aberto\";\"'=HYPERLINK(\"\"x\"\")\";\"Celular\";\"2030-01-10\";1000", lines[1])
    }

    @Test
    fun chargeMessageListsEightRowsAndTotalsAll() {
        // 100000 cents in 10 installments gives 10 open rows of 10000 cents each.
        db.addSale(db.addClient("Ana", "(11) 98765-4321", ""), "Geladeira", 100000, LocalDate.now().plusDays(1), 10)
        val rows = db.openReceivables()
        // The name and Pix key come with spaces around them; the key line below shows the key
        // trimmed.
        val text = ChargeMessage.text(" Ana ", rows, " loja@pix.com ")
        // Only 8 installments are listed; the other 2 go into one closing line, while the total
        // still counts all 10.
        assertEquals(8, text.lines().count { it.startsWith("• Geladeira") })
        assertTrue(text.contains("• E mais 2 parcela(s) no seu extrato."))
        assertTrue(text.contains("*Total pendente: R$ 1.000,00*"))
        assertTrue(text.contains("*Chave Pix:* loja@pix.com"))
        // Formatting 100000 cents and parsing the result gives back the same value.
        assertEquals(100000L, Money.parse(Money.format(100000)))
        assertEquals("5511987654321", ChargeMessage.normalizePhone(rows[0].phone))
        // A number without an area code can't be turned into a full number, so null comes back.
        assertEquals(null, ChargeMessage.normalizePhone("98765-4321"))
    }
}
