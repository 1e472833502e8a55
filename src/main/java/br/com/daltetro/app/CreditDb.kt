/*
 * Keeps a small credit ledger in SQLite: clients, sales split into installments, payments against
 * installments and reversals of payments, plus expenses and a key-value settings table. A payment
 * is never deleted. Instead a row in payment_reversals voids it, and every balance figure here
 * counts only payments that have no reversal. Writes that check a condition and then modify rows
 * do both inside one transaction, so the check and the write commit or roll back together. A
 * trigger on payments repeats the balance and cancellation check in SQL, and sales and clients are
 * flagged as cancelled or archived rather than removed.
 */
package br.com.daltetro.app

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.UUID

class CreditDb(context: Context, fileName: String = "caderneta-local.db") : SQLiteOpenHelper(context, fileName, null, 3) {
    // Filter that keeps only payments without a reversal.
    private val activePayments = "NOT EXISTS (SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)"
    /**
     * SQLite leaves foreign keys off on each new connection, so without this call the REFERENCES
     * clauses in the schema would not reject rows pointing at missing parents.
     */
    override fun onConfigure(db: SQLiteDatabase) { db.setForeignKeyConstraintsEnabled(true) }
    /**
     * Builds the current schema directly. It must stay in step with what onUpgrade produces from
     * older versions, trigger included.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE clients(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL CHECK(length(trim(name))>0), phone TEXT NOT NULL DEFAULT '',notes TEXT NOT NULL DEFAULT '',active INTEGER NOT NULL DEFAULT 1,created_at TEXT NOT NULL)")
        db.execSQL("CREATE TABLE sales(id INTEGER PRIMARY KEY AUTOINCREMENT,client_id INTEGER NOT NULL REFERENCES clients(id),description TEXT NOT NULL,total_cents INTEGER NOT NULL CHECK(total_cents>0),created_at TEXT NOT NULL,cancelled INTEGER NOT NULL DEFAULT 0 CHECK(cancelled IN (0,1)))")
        db.execSQL("CREATE TABLE installments(id INTEGER PRIMARY KEY AUTOINCREMENT,sale_id INTEGER NOT NULL REFERENCES sales(id),number INTEGER NOT NULL,due TEXT NOT NULL,amount_cents INTEGER NOT NULL CHECK(amount_cents>0),UNIQUE(sale_id,number))")
        db.execSQL("CREATE TABLE payments(id INTEGER PRIMARY KEY AUTOINCREMENT,installment_id INTEGER NOT NULL REFERENCES installments(id),amount_cents INTEGER NOT NULL CHECK(amount_cents>0),method TEXT NOT NULL,created_at TEXT NOT NULL,request_id TEXT UNIQUE NOT NULL)")
        db.execSQL("CREATE TABLE expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT NOT NULL CHECK(length(trim(description))>0),amount_cents INTEGER NOT NULL CHECK(amount_cents>0),entry_date TEXT NOT NULL,created_at TEXT NOT NULL)")
        db.execSQL("CREATE TABLE payment_reversals(id INTEGER PRIMARY KEY AUTOINCREMENT,payment_id INTEGER NOT NULL UNIQUE REFERENCES payments(id),reason TEXT NOT NULL CHECK(length(trim(reason))>0),created_at TEXT NOT NULL)")
        db.execSQL("CREATE TABLE app_settings(id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT NOT NULL UNIQUE,value TEXT NOT NULL)")
        db.execSQL("CREATE INDEX idx_sales_client ON sales(client_id)")
        db.execSQL("CREATE INDEX idx_installments_sale ON installments(sale_id)")
        db.execSQL("CREATE INDEX idx_installments_due ON installments(due)")
        db.execSQL("CREATE INDEX idx_payments_installment ON payments(installment_id)")
        setupPaymentTrigger(db)
    }
    /**
     * Accepts only 1→2, 1→3 and 2→3. Any other pair throws IllegalArgumentException before any SQL
     * runs. A 1→3 upgrade runs both blocks, first adding expenses and then the version 3 changes.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        require((oldVersion == 1 && newVersion == 2) || (oldVersion in 1..2 && newVersion == 3)) { "Migração desconhecida; os dados foram mantidos." }
        if (oldVersion < 2) db.execSQL("CREATE TABLE expenses(id INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT NOT NULL CHECK(length(trim(description))>0),amount_cents INTEGER NOT NULL CHECK(amount_cents>0),entry_date TEXT NOT NULL,created_at TEXT NOT NULL)")
        if (newVersion >= 3) {
            db.execSQL("ALTER TABLE sales ADD COLUMN cancelled INTEGER NOT NULL DEFAULT 0 CHECK(cancelled IN (0,1))")
            db.execSQL("CREATE TABLE payment_reversals(id INTEGER PRIMARY KEY AUTOINCREMENT,payment_id INTEGER NOT NULL UNIQUE REFERENCES payments(id),reason TEXT NOT NULL CHECK(length(trim(reason))>0),created_at TEXT NOT NULL)")
            db.execSQL("CREATE TABLE app_settings(id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT NOT NULL UNIQUE,value TEXT NOT NULL)")
            setupPaymentTrigger(db)
        }
    }
    /**
     * Dropping first lets this run on a fresh schema, after an upgrade or after a restore without
     * failing on an existing trigger.
     */
    private fun setupPaymentTrigger(db: SQLiteDatabase) {
        db.execSQL("DROP TRIGGER IF EXISTS trg_prevent_overpayment")
        // The insert is aborted if the installment's sale is cancelled, or if the new amount
        // exceeds the installment amount minus its unreversed payments. For example, 5000 due with
        // 3000 paid allows at most 2000. A missing installment yields NULL, so the condition is
        // not true and the foreign key rejects the row instead.
        db.execSQL("""CREATE TRIGGER trg_prevent_overpayment BEFORE INSERT ON payments
            WHEN (SELECT cancelled FROM sales WHERE id=(SELECT sale_id FROM installments WHERE id=NEW.installment_id))=1
            OR NEW.amount_cents > (
              SELECT i.amount_cents-COALESCE((
                SELECT SUM(p.amount_cents) FROM payments p
                WHERE p.installment_id=NEW.installment_id
                  AND NOT EXISTS (SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)
              ),0) FROM installments i WHERE i.id=NEW.installment_id
            )
            BEGIN SELECT RAISE(ABORT,'payment_exceeds_balance_or_cancelled'); END""".trimIndent())
    }
    /**
     * Lets code that replaced the database file reinstall the overpayment trigger on the restored
     * database.
     */
    internal fun rebuildPaymentTriggerAfterRestore(sqlite: SQLiteDatabase) = setupPaymentTrigger(sqlite)
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the query did not select the
     * named column.
     */
    private fun Cursor.longAt(column: String): Long = getLong(getColumnIndexOrThrow(column))
    private fun Cursor.stringAt(column: String): String = getString(getColumnIndexOrThrow(column))
    fun clients(search: String = ""): List<Client> = clientsMatching(search, active = true)
    fun archivedClients(search: String = ""): List<Client> = clientsMatching(search, active = false)
    /**
     * The search text is wrapped in % on both sides, so an empty search lists every client with
     * the requested active flag. Any % or _ the user types acts as a LIKE wildcard.
     */
    private fun clientsMatching(search: String, active: Boolean): List<Client> {
        val rows = ArrayList<Client>()
        readableDatabase.rawQuery("SELECT id,name,phone,notes FROM clients WHERE active=? AND (name LIKE ? COLLATE NOCASE OR phone LIKE ?) ORDER BY name", arrayOf(if (active) "1" else "0", "%$search%", "%$search%")).use { cursor ->
            while (cursor.moveToNext()) rows += Client(cursor.longAt("id"), cursor.stringAt("name"), cursor.stringAt("phone"), cursor.stringAt("notes"))
        }
        return rows
    }
    /**
     * COUNT(*) always returns exactly one row, so reading column 0 after moveToFirst is sound even
     * with no clients.
     */
    fun activeClientCount(): Int = readableDatabase.rawQuery("SELECT COUNT(*) FROM clients WHERE active=1", null).use { it.moveToFirst(); it.getInt(0) }
    /**
     * Trimmed values are stored, but the length limits are checked on the untrimmed input.
     */
    fun addClient(name: String, phone: String, notes: String, backendVerifiedPremium: Boolean = false): Long {
        require(name.trim().isNotEmpty() && name.length <= 120) { "Informe nome de até 120 caracteres." }
        require(phone.length <= 40 && notes.length <= 500) { "Telefone ou observações longos." }
        return writableDatabase.run {
            beginTransaction()
            try {
                // The count and the insert share one transaction, so another write through this
                // helper cannot add a client between the limit check and the insert.
                val count = rawQuery("SELECT COUNT(*) FROM clients WHERE active=1", null).use { it.moveToFirst(); it.getInt(0) }
                // check throws IllegalStateException here, while restoreClient uses require for
                // the same limit and throws IllegalArgumentException.
                check(FreePlan.canAddClient(count, backendVerifiedPremium)) { "Limite de 10 clientes grátis. Os dados existentes continuam disponíveis." }
                val id = insertOrThrow("clients", null, ContentValues().apply { put("name", name.trim()); put("phone", phone.trim()); put("notes", notes.trim()); put("active", 1); put("created_at", java.time.Instant.now().toString()) })
                setTransactionSuccessful(); id
            } finally { endTransaction() }
        }
    }
    fun updateClient(id: Long, name: String, phone: String, notes: String) {
        require(name.isNotBlank() && name.length <= 120 && phone.length <= 40 && notes.length <= 500)
        // The active=1 condition makes archived or unknown ids update zero rows and fail the
        // require.
        require(writableDatabase.update("clients", ContentValues().apply { put("name", name.trim()); put("phone", phone.trim()); put("notes", notes.trim()) }, "id=? AND active=1", arrayOf(id.toString())) == 1) { "Cliente não encontrado." }
    }
    fun archiveClient(id: Long) = writableDatabase.run {
        beginTransaction()
        try {
            // An installment counts as open when its amount exceeds its unreversed payments. For
            // example, 5000 with payments of 3000 and a reversed 2000 has 3000 paid and is still
            // open. Installments of cancelled sales are ignored.
            val open = rawQuery("""SELECT COUNT(*) FROM installments i
              JOIN sales s ON s.id=i.sale_id WHERE s.client_id=? AND s.cancelled=0
              AND i.amount_cents > COALESCE((SELECT SUM(p.amount_cents) FROM payments p
                WHERE p.installment_id=i.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0)""", arrayOf(id.toString())).use { it.moveToFirst(); it.getInt(0) }
            require(open == 0) { "Cliente com parcelas em aberto. Quite ou corrija antes de arquivar." }
            // Matching active=1 makes archiving an already archived client fail instead of
            // silently succeeding.
            require(update("clients", ContentValues().apply { put("active", 0) }, "id=? AND active=1", arrayOf(id.toString())) == 1)
            setTransactionSuccessful()
        } finally { endTransaction() }
    }
    fun restoreClient(id: Long, verifiedPremium: Boolean = false) = writableDatabase.run {
        beginTransaction()
        try {
            // Restoring raises the active count by one, so it is held to the same FreePlan limit
            // as adding a client.
            val active = rawQuery("SELECT COUNT(*) FROM clients WHERE active=1", null).use { it.moveToFirst(); it.getInt(0) }
            require(FreePlan.canAddClient(active, verifiedPremium)) { "Limite de 10 clientes ativos." }
            require(update("clients", ContentValues().apply { put("active", 1) }, "id=? AND active=0", arrayOf(id.toString())) == 1)
            setTransactionSuccessful()
        } finally { endTransaction() }
    }
    /**
     * Cancelled sales are left out, so a cancelled sale disappears from the client's list while
     * its rows remain.
     */
    fun sales(clientId: Long): List<Sale> { val r=ArrayList<Sale>(); readableDatabase.rawQuery("SELECT id,client_id,description,total_cents,created_at FROM sales WHERE client_id=? AND cancelled=0 ORDER BY id DESC", arrayOf(clientId.toString())).use{c->while(c.moveToNext())r+=Sale(c.longAt("id"),c.longAt("client_id"),c.stringAt("description"),c.longAt("total_cents"),c.stringAt("created_at"))}; return r }
    fun addSale(clientId: Long, description: String, amountCents: Long, firstDue: java.time.LocalDate, installmentCount: Int): Long {
        // Limits the total to between 1 and 10^12 cents. The installment split and due dates are
        // computed before the transaction, so an error there leaves the database untouched.
        require(description.isNotBlank() && description.length <= 240 && amountCents in 1..1_000_000_000_000L)
        val parts = InstallmentMath.divide(amountCents, installmentCount)
        val dues = InstallmentMath.dueDates(firstDue, installmentCount)
        return writableDatabase.run { beginTransaction(); try {
            // moveToFirst returns false when no row matches, which covers both unknown and
            // archived clients.
            val exists = rawQuery("SELECT 1 FROM clients WHERE id=? AND active=1", arrayOf(clientId.toString())).use { it.moveToFirst() }
            require(exists) { "Cliente não encontrado." }
            val sale = insertOrThrow("sales", null, ContentValues().apply { put("client_id", clientId); put("description", description.trim()); put("total_cents", amountCents); put("created_at", java.time.Instant.now().toString()) })
            // Installments are numbered from 1 in the order InstallmentMath returned them.
            // UNIQUE(sale_id,number) rejects a repeated number, and the failure rolls back the
            // sale too.
            parts.indices.forEach { i -> insertOrThrow("installments", null, ContentValues().apply { put("sale_id", sale); put("number", i+1); put("due", dues[i]); put("amount_cents", parts[i]) }) }
            setTransactionSuccessful(); sale
        } finally { endTransaction() } }
    }
    fun cancelSale(saleId: Long) = writableDatabase.run {
        beginTransaction()
        try {
            // Only unreversed payments block cancellation, so a sale whose payments have all been
            // reversed can be cancelled.
            val paid = rawQuery("""SELECT COUNT(*) FROM payments p
                JOIN installments i ON i.id=p.installment_id
                WHERE i.sale_id=? AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)""", arrayOf(saleId.toString())).use { it.moveToFirst(); it.getInt(0) }
            require(paid == 0) { "Esta venda possui pagamentos. Estorne os lançamentos antes de cancelar." }
            // Matching cancelled=0 makes a second cancel, or an unknown id, update nothing and
            // fail with this message.
            require(update("sales", ContentValues().apply { put("cancelled", 1) }, "id=? AND cancelled=0", arrayOf(saleId.toString())) == 1) { "Venda já cancelada ou inexistente." }
            setTransactionSuccessful()
        } finally { endTransaction() }
    }
    /**
     * The reversal filter sits in the LEFT JOIN condition rather than in WHERE, so an installment
     * with no live payments still appears with paid_cents 0. Joining on non-cancelled sales
     * returns an empty list for a cancelled sale.
     */
    fun installments(saleId: Long): List<Installment> { val r=ArrayList<Installment>(); readableDatabase.rawQuery("""SELECT i.id,i.sale_id,i.number,i.due,i.amount_cents,
          COALESCE(SUM(p.amount_cents),0) paid_cents FROM installments i
          LEFT JOIN payments p ON p.installment_id=i.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)
          JOIN sales s ON s.id=i.sale_id AND s.cancelled=0
          WHERE i.sale_id=? GROUP BY i.id ORDER BY i.number""", arrayOf(saleId.toString())).use{c->while(c.moveToNext())r+=Installment(c.longAt("id"),c.longAt("sale_id"),c.getInt(c.getColumnIndexOrThrow("number")),c.stringAt("due"),c.longAt("amount_cents"),c.longAt("paid_cents"))}; return r }
    fun payments(installmentId: Long): List<Payment> { val r=ArrayList<Payment>(); readableDatabase.rawQuery("""SELECT p.id,p.amount_cents,p.method,p.created_at FROM payments p
          WHERE p.installment_id=? AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id) ORDER BY p.id DESC""", arrayOf(installmentId.toString())).use{c->while(c.moveToNext())r+=Payment(c.longAt("id"),c.longAt("amount_cents"),c.stringAt("method"),c.stringAt("created_at"))}; return r }
    fun voidPayment(id: Long, reason: String) {
        require(reason.isNotBlank() && reason.length <= 200) { "Informe motivo de estorno." }
        writableDatabase.run { beginTransaction(); try {
            // This query also rejects an unknown id. The UNIQUE payment_id column would reject a
            // second reversal on its own, but with a database error instead of this message.
            val active = rawQuery("""SELECT 1 FROM payments p WHERE p.id=?
              AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)""", arrayOf(id.toString())).use { it.moveToFirst() }
            require(active) { "Pagamento não encontrado ou já estornado." }
            insertOrThrow("payment_reversals", null, ContentValues().apply { put("payment_id", id); put("reason", reason.trim()); put("created_at", java.time.Instant.now().toString()) })
            setTransactionSuccessful()
        } finally { endTransaction() } }
    }
    /**
     * requestId makes the call idempotent. Retrying with the same id and the same installment,
     * amount and method succeeds without writing a second payment.
     */
    fun receive(installmentId: Long, amountCents: Long, method: String, requestId: String = UUID.randomUUID().toString()) {
        require(amountCents > 0) { "Valor deve ser positivo." }
        require(method in setOf("Pix", "Dinheiro", "Cartão", "Transferência", "Outro"))
        // The id must be a canonical lowercase UUID string, because fromString followed by
        // toString has to reproduce it exactly. An uppercase form parses but fails the comparison.
        require(UUID.fromString(requestId).toString()==requestId)
        writableDatabase.run { beginTransaction(); try {
            // A repeated request id is accepted only when it matches the payment already recorded.
            val existing = rawQuery("SELECT installment_id,amount_cents,method FROM payments WHERE request_id=?", arrayOf(requestId)).use { if(it.moveToFirst())Triple(it.getLong(0),it.getLong(1),it.getString(2)) else null }
            // The early return leaves receive from inside run, and the finally block still ends
            // the transaction, committing nothing new. The same id with any difference throws and
            // rolls back.
            if(existing!=null){require(existing==Triple(installmentId,amountCents,method)){"Identificador já utilizado."}; setTransactionSuccessful(); return}
            // A cancelled sale or an unknown installment yields no row and throws. Otherwise left
            // is amount minus unreversed payments. For example, 4000 with 1500 paid leaves 2500.
            val left = rawQuery("""SELECT i.amount_cents-COALESCE((SELECT SUM(p.amount_cents) FROM payments p
              WHERE p.installment_id=i.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0)
              FROM installments i JOIN sales s ON s.id=i.sale_id AND s.cancelled=0 WHERE i.id=?""", arrayOf(installmentId.toString())).use { if(it.moveToFirst())it.getLong(0) else throw IllegalArgumentException("Parcela não encontrada.") }
            // This gives a readable message before the trigger would abort the same insert inside
            // SQLite.
            require(amountCents <= left) { "Saldo mudou. Atualize antes de receber novamente." }
            insertOrThrow("payments", null, ContentValues().apply { put("installment_id", installmentId); put("amount_cents", amountCents); put("method", method); put("created_at", java.time.Instant.now().toString()); put("request_id", requestId) })
            setTransactionSuccessful()
        } finally { endTransaction() } }
    }
    /**
     * Returns an empty string when no key has been saved.
     */
    fun pixKey(): String = readableDatabase.rawQuery("SELECT value FROM app_settings WHERE key='pix' LIMIT 1", null).use { if(it.moveToFirst())it.getString(0) else "" }
    /**
     * CONFLICT_REPLACE on the UNIQUE key column replaces the existing pix row instead of failing.
     * The length limit is checked before trimming.
     */
    fun setPixKey(key: String) { require(key.length <= 130) { "Chave Pix muito longa." }; writableDatabase.insertWithOnConflict("app_settings", null, ContentValues().apply { put("key", "pix"); put("value", key.trim()) }, SQLiteDatabase.CONFLICT_REPLACE) }
    fun summary(): Summary { readableDatabase.run {
        val active = activeClientCount()
        // Counts the full total of every non-cancelled sale, including installments not yet due.
        val lent = rawQuery("SELECT COALESCE(SUM(total_cents),0) FROM sales WHERE cancelled=0", null).use{it.moveToFirst();it.getLong(0)}
        // Only payments on non-cancelled sales are counted, so these match the sales summed in
        // lent.
        val received = rawQuery("""SELECT COALESCE(SUM(p.amount_cents),0) FROM payments p JOIN installments i ON i.id=p.installment_id
            JOIN sales s ON s.id=i.sale_id AND s.cancelled=0
            WHERE NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)""", null).use{it.moveToFirst();it.getLong(0)}
        // Due dates are compared as text against today's LocalDate.toString(). This orders
        // correctly only while due holds the same zero-padded year-month-day form. Each past-due
        // installment contributes its unpaid remainder.
        val overdue = rawQuery("""SELECT COALESCE(SUM(CASE WHEN i.due<? THEN i.amount_cents-
          COALESCE((SELECT SUM(p.amount_cents) FROM payments p WHERE p.installment_id=i.id
          AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0) ELSE 0 END),0)
          FROM installments i JOIN sales s ON s.id=i.sale_id AND s.cancelled=0""", arrayOf(java.time.LocalDate.now().toString())).use{it.moveToFirst();it.getLong(0)}
        // Outstanding is derived rather than queried. For example, 10000 lent and 2500 received
        // gives 7500.
        return Summary(active,lent,received,lent-received,overdue)
    } }
}
