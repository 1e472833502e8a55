/*
 * Builds a notebook with a partly paid sale, a reversed payment, a cancelled sale, an archived
 * client, two expenses and a Pix key. It exports the notebook with BackupManager.create under a
 * password and restores the archive into separate CreditDb files. One test compares the full
 * queried state and the overpayment trigger after a restore. The other checks that a wrong
 * password, a changed byte and a non-empty target each throw IllegalArgumentException and leave
 * the empty target untouched.
 */
package br.com.daltetro.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

/** BackupManager with EncryptedArchive: password-encrypted export, restore only into an empty notebook. */
@RunWith(AndroidJUnit4::class)
class BackupTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val password get() = "cofre-da-loja".toCharArray()

    private fun notebook() = CreditDb(context).apply {
        val ana = addClient("Ana", "11987654321", "vizinha")
        val bruno = addClient("Bruno", "", "")
        val sale = installments(addSale(ana, "Geladeira", 90000, LocalDate.now().minusMonths(1), 3))
        receive(sale[0].id, 30000, "Pix")
        receive(sale[1].id, 10000, "Dinheiro")
        voidPayment(payments(sale[1].id).single().id, "Troco errado")
        cancelSale(addSale(bruno, "Ventilador", 5000, LocalDate.now(), 1))
        archiveClient(bruno)
        addExpense("Sacolas", 1500, LocalDate.now().toString())
        addExpense("Frete", 2500, "2024-01-15")
        setPixKey("loja@pix.com")
    }

    /**
     * Gathers every read query in one list, so a restore that drops any table, row or setting
     * makes the comparison fail.
     */
    private fun CreditDb.state() = listOf(summary(), financeOverview(), clients(), archivedClients(), openReceivables(),
        salesOverview(), paymentHistory(), reversalHistory(), expenseHistory(), pixKey())

    @Test
    fun roundTripIntoAnEmptyNotebookGivesTheSameSummary() {
        val source = notebook()
        val archive = BackupManager.create(source, password)
        val restored = CreditDb(context, "restored.db")
        // The returned record count is fixed for the data notebook() writes, so adding a record
        // there changes this number.
        assertEquals(14, BackupManager.restoreOnEmptyDatabase(restored, password, archive))
        assertEquals(source.state(), restored.state())
        // The restore must recreate the overpayment trigger in the new file, not only copy the
        // rows.
        assertEquals(1, restored.readableDatabase.rawQuery("SELECT 1 FROM sqlite_master WHERE name='trg_prevent_overpayment'", null).use { it.count })
    }

    @Test
    fun wrongPasswordTamperingAndANonEmptyNotebookAreRefused() {
        val source = notebook()
        val archive = BackupManager.create(source, password)
        val restore = { target: CreditDb, key: String, bytes: ByteArray ->
            assertThrows(IllegalArgumentException::class.java) { BackupManager.restoreOnEmptyDatabase(target, key.toCharArray(), bytes) }.message
        }
        val empty = CreditDb(context, "empty.db")
        assertEquals("Senha incorreta ou arquivo alterado.", restore(empty, "outra-senha", archive))
        // Changing one byte in the middle of the archive must fail the same check as a wrong
        // password, with the same message, so the two cases cannot be told apart.
        val tampered = archive.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() }
        assertEquals("Senha incorreta ou arquivo alterado.", restore(empty, String(password), tampered))
        // Restoring into source is refused because it already holds sales, and the refusal comes
        // before any data is overwritten.
        assertEquals("Restauração recusada: esta caderneta já contém registros comerciais. Não sobrescreveremos seus dados.",
            restore(source, String(password), archive))
        // After all three failed attempts, the empty target still reports no clients and no
        // amounts.
        assertEquals(Summary(0, 0, 0, 0, 0), empty.summary())
    }
}
