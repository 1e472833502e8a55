/*
 * Calls CreditDb directly on Robolectric's SQLite to check the notebook's rules. These are the
 * ten-active-client limit and archiving, monthly installment splitting, refusal to cancel or
 * archive while balances are open or paid, the receive balance limit with request-id replay,
 * payment reversal, and upgrades of hand-built version 1 and 2 schemas. Each failure is checked
 * through message, so the user-facing message texts are part of what the tests fix.
 */
package br.com.daltetro.app

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The local notebook's rules, called on Robolectric's SQLite as CreditDb and LedgerData join them. */
@RunWith(AndroidJUnit4::class)
class CreditDbTest {
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * JUnit builds a new test instance for each method, so each test gets its own CreditDb object.
     */
    private val db = CreditDb(context)

    /**
     * Expecting RuntimeException also catches SQLiteException, which the trigger test relies on.
     */
    private fun message(block: () -> Unit) = assertThrows(RuntimeException::class.java, block).message

    @Test
    fun eleventhActiveClientIsRefusedAndArchivingFreesASlot() {
        // Ten active clients fill the free limit, so the next addClient must fail.
        val ids = (0 until 10).map { db.addClient("Cliente $it", "1199999000$it", "") }
        assertEquals("Limite de 10 clientes grátis. Os dados existentes continuam disponíveis.", message { db.addClient("Onze", "", "") })
        db.archiveClient(ids[3])
        // A lower-case search finds the capitalised archived name.
        assertEquals(listOf("Cliente 3"), db.archivedClients("cliente").map { it.name })
        val eleventh = db.addClient("Onze", "", "")
        assertEquals(listOf("Onze"), db.clients("onz").map { it.name })
        // Restoring counts against the same limit, and the new client has filled the freed slot
        // again.
        assertEquals("Limite de 10 clientes ativos.", message { db.restoreClient(ids[3]) })
        db.archiveClient(eleventh)
        // Archiving the new client frees the slot, so the restore succeeds and exactly ten clients
        // are active.
        db.restoreClient(ids[3])
        assertEquals(10, db.summary().clients)
    }

    @Test
    fun saleSplitsByMonthAndBlocksCancelAndArchiveWhileOpenOrPaid() {
        val client = db.addClient("Ana", "", "")
        val sale = db.addSale(client, "Geladeira", 1000, LocalDate.parse("2024-01-31"), 3)
        val parts = db.installments(sale)
        // 1000 cents over 3 installments gives 334, 333 and 333, so the one-cent remainder goes to
        // the first installment.
        assertEquals(listOf(334L, 333L, 333L), parts.map { it.amountCents })
        // Due dates step one month from the sale's date and clamp to month end. A first due on the
        // 31st gives the 29th in leap-year February and then the 31st again, so each date is
        // counted from the first due, not from the previous one.
        assertEquals(listOf("2024-01-31", "2024-02-29", "2024-03-31"), parts.map { it.due })
        assertEquals("Cliente com parcelas em aberto. Quite ou corrija antes de arquivar.", message { db.archiveClient(client) })
        db.receive(parts[0].id, 100, "Pix")
        // Even a partial payment blocks cancellation until it is reversed.
        assertEquals("Esta venda possui pagamentos. Estorne os lançamentos antes de cancelar.", message { db.cancelSale(sale) })
        db.voidPayment(db.payments(parts[0].id).single().id, "Engano")
        db.cancelSale(sale)
        db.archiveClient(client)
        // With the sale cancelled and the client archived, no client and no amount remain in the
        // summary.
        assertEquals(Summary(0, 0, 0, 0, 0), db.summary())
    }

    @Test
    fun receiveKeepsToTheBalanceAndAcceptsARequestIdOnce() {
        val client = db.addClient("Bia", "", "")
        val first = db.installments(db.addSale(client, "TV", 1000, LocalDate.now(), 2))[0]
        // 1000 over 2 gives 500 per installment, so 501 exceeds the first installment's balance.
        assertEquals("Saldo mudou. Atualize antes de receber novamente.", message { db.receive(first.id, 501, "Pix") })
        val request = "0f8fad5b-d9cb-469f-a165-70867728950e"
        db.receive(first.id, 200, "Dinheiro", request)
        // Replaying the same request id with the same payment is a no-op, so only one 200 is
        // stored.
        db.receive(first.id, 200, "Dinheiro", request)
        assertEquals(listOf(200L), db.payments(first.id).map { it.amountCents })
        // Reusing the id with a different amount is refused instead of being ignored.
        assertEquals("Identificador já utilizado.", message { db.receive(first.id, 300, "Dinheiro", request) })
        // The trigger refuses an insert past the balance that bypasses receive.
        val direct = ContentValues().apply {
            put("installment_id", first.id); put("amount_cents", 301); put("method", "Pix")
            put("created_at", "2024-01-01T00:00:00Z"); put("request_id", "direct")
        }
        // After the 200 payment, 300 remains, so a direct insert of 301 fails inside SQLite. The
        // exception text carries the trigger's error name.
        assertTrue(message { db.writableDatabase.insertOrThrow("payments", null, direct) }!!.contains("payment_exceeds_balance_or_cancelled"))
        // The refused direct insert leaves no trace in the finance totals.
        assertEquals(FinanceOverview(2, 300, 0, 200, 0, 0), db.financeOverview())
    }

    @Test
    fun reversalReopensTheInstallment() {
        val client = db.addClient("Caio", "", "")
        // Due in three days, so the installment can never count as overdue in this test.
        val only = db.installments(db.addSale(client, "Sofá", 900, LocalDate.now().plusDays(3), 1)).single()
        db.receive(only.id, 900, "Cartão")
        // A full payment closes the installment, so it leaves open receivables.
        assertTrue(db.openReceivables().isEmpty())
        // A reason of only a space counts as blank and is refused.
        assertEquals("Informe motivo de estorno.", message { db.voidPayment(db.payments(only.id).single().id, " ") })
        val payment = db.paymentHistory().single()
        db.voidPayment(payment.id, "Cartão recusado")
        assertEquals(listOf(900L), db.openReceivables().map { it.remaining })
        assertEquals(listOf("Cartão recusado"), db.reversalHistory().map { it.reason })
        // A reversed payment leaves payment history and shows up in reversal history instead.
        assertTrue(db.paymentHistory().isEmpty())
        // A second reversal of the same payment fails.
        assertEquals("Pagamento não encontrado ou já estornado.", message { db.voidPayment(payment.id, "De novo") })
        db.receive(only.id, 900, "Pix")
        // The installment can be paid again after the reversal: 900 sold, 900 paid, nothing due or
        // overdue.
        assertEquals(Summary(1, 900, 900, 0, 0), db.summary())
    }

    @Test
    fun versionOneAndTwoNotebooksUpgrade() {
        // Each pass hand-builds an older schema with one client, sale, installment and payment.
        // Opening it through CreditDb must then run the upgrade.
        for (version in 1..2) {
            val name = "v$version.db"
            SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile!!.mkdirs() }, null).apply {
                execSQL("CREATE TABLE clients(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL CHECK(length(trim(name))>0), phone TEXT NOT NULL DEFAULT '',notes TEXT NOT NULL DEFAULT '',active INTEGER NOT NULL DEFAULT 1,created_at TEXT NOT NULL)")
                execSQL("CREATE TABLE sales(id INTEGER PRIMARY KEY AUTOINCREMENT,client_id INTEGER NOT NULL REFERENCES clients(id),description TEXT NOT NULL,total_cents INTEGER NOT NULL CHECK(total_cents>0),created_at TEXT NOT NULL)")
                execSQL("CREATE TABLE installments(id INTEGER PRIMARY KEY AUTOINCREMENT,sale_id INTEGER NOT NULL REFERENCES sales(id),number INTEGER NOT NULL,due TEXT NOT NULL,amount_cents INTEGER NOT NULL CHECK(amount_cents>0),UNIQUE(sale_id,number))")
                execSQL("CREATE TABLE payments(id INTEGER PRIMARY KEY AUTOINCREMENT,installment_id INTEGER NOT NULL REFERENCES installments(id),amount_cents INTEGER NOT NULL CHECK(amount_cents>0),method TEXT NOT NULL,created_at TEXT NOT NULL,request_id TEXT UNIQUE NOT NULL)")
                // The version 2 schema differs from version 1 only by the expenses table.
                if (version == 2) execSQL("CREATE TABLE expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT NOT NULL CHECK(length(trim(description))>0),amount_cents INTEGER NOT NULL CHECK(amount_cents>0),entry_date TEXT NOT NULL,created_at TEXT NOT NULL)")
                execSQL("INSERT INTO clients(name,created_at) VALUES('Dora','2023-05-01T00:00:00Z')")
                execSQL("INSERT INTO sales(client_id,description,total_cents,created_at) VALUES(1,'Fogão',600,'2023-05-01T00:00:00Z')")
                execSQL("INSERT INTO installments(sale_id,number,due,amount_cents) VALUES(1,1,'2023-06-01',600)")
                execSQL("INSERT INTO payments(installment_id,amount_cents,method,created_at,request_id) VALUES(1,200,'Pix','2023-05-02T00:00:00Z','old')")
                // setVersion stores the old schema version, so CreditDb's helper takes its upgrade
                // path when it opens the file.
                setVersion(version)
                close()
            }
            val upgraded = CreditDb(context, name)
            // The old rows survive the upgrade: 600 sold, 200 paid, 400 due. The installment's due
            // date is already past, so all 400 is overdue.
            assertEquals(Summary(1, 600, 200, 400, 400), upgraded.summary())
            upgraded.addExpense("Gasolina", 100, "2024-02-10")
            upgraded.setPixKey("dora@pix")
            // Upgraded data gets the balance check: 401 against the 400 left is refused.
            assertEquals("Saldo mudou. Atualize antes de receber novamente.", message { upgraded.receive(1, 401, "Pix") })
            // The ids 1 are the hand-inserted payment and sale, so rows from before the upgrade
            // can still be reversed and cancelled.
            upgraded.voidPayment(1, "Duplicado")
            upgraded.cancelSale(1)
            // The client stays active, so it is still counted while every amount drops to zero.
            assertEquals(Summary(1, 0, 0, 0, 0), upgraded.summary())
            assertEquals("dora@pix", upgraded.pixKey())
            // Closing releases this file before the loop builds the next version's database.
            upgraded.close()
        }
    }
}
