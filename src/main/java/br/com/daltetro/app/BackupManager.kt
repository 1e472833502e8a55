/*
 * Exports the listed tables into a versioned JSON document encrypted with a password, and restores
 * such an archive only into a database that has no commercial rows. create reads every table
 * inside one transaction, turns each row into a JSON object keyed by column name, then encrypts
 * the UTF-8 bytes and wipes the plaintext buffer. restoreOnEmptyDatabase decrypts and checks
 * format and version, then validates every row's keys against the column whitelist before any
 * write. Inside one write transaction it refuses non-empty tables, drops the overpayment trigger,
 * inserts rows, runs foreign-key and balance checks, and has CreditDb rebuild the trigger before
 * committing.
 */
package br.com.daltetro.app

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

object BackupManager {
    /**
     * 20 MiB, which is 20,971,520 bytes, checked on the encrypted input before any decryption
     * work.
     */
    private const val MAX_FILE = 20 * 1024 * 1024

    /**
     * Export and restore both walk tables in this order, so tables referenced by id columns such
     * as client_id or sale_id are inserted before the tables that point to them.
     */
    private val tables = listOf(
        "clients", "sales", "installments", "payments", "expenses",
        "payment_reversals", "app_settings"
    )

    /**
     * Restore rejects any row key outside its table's set and copies only these columns; export
     * uses SELECT *, so a new schema column must be added here for its backups to restore.
     */
    private val columns = mapOf(
        "clients" to setOf("id", "name", "phone", "notes", "active", "created_at"),
        "sales" to setOf("id", "client_id", "description", "total_cents", "created_at", "cancelled"),
        "installments" to setOf("id", "sale_id", "number", "due", "amount_cents"),
        "payments" to setOf("id", "installment_id", "amount_cents", "method", "created_at", "request_id"),
        "expenses" to setOf("id", "description", "amount_cents", "entry_date", "created_at"),
        "payment_reversals" to setOf("id", "payment_id", "reason", "created_at"),
        "app_settings" to setOf("id", "key", "value")
    )

    fun create(db: CreditDb, password: CharArray): ByteArray {
        val readable = db.readableDatabase
        // Version 3 is the value restore treats as holding all seven tables.
        val root = JSONObject().put("format", "DalteTro").put("version", 3)
            .put("exportedAt", Instant.now().toString())
        val data = JSONObject()
        // One transaction keeps the reads of all tables on one state of the database.
        readable.beginTransaction()
        try {
            tables.forEach { table ->
                val rowsArray = JSONArray()
                readable.rawQuery("SELECT * FROM $table ORDER BY id", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        rowsArray.put(JSONObject().apply {
                            for (index in 0 until cursor.columnCount) {
                                // Only NULL, INTEGER and TEXT values are handled; a REAL or BLOB
                                // cell aborts the whole export.
                                val value: Any = when (cursor.getType(index)) {
                                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
                                    Cursor.FIELD_TYPE_STRING -> cursor.getString(index)
                                    else -> throw IllegalArgumentException("Tipo inesperado no banco.")
                                }
                                put(cursor.getColumnName(index), value)
                            }
                        })
                    }
                }
                data.put(table, rowsArray)
            }
            readable.setTransactionSuccessful()
        } finally {
            readable.endTransaction()
        }
        // The plaintext is wiped in the finally block even when encryption throws.
        val json = root.put("data", data).toString().toByteArray(Charsets.UTF_8)
        try {
            return EncryptedArchive.encrypt(json, password)
        } finally {
            json.fill(0)
        }
    }

    fun restoreOnEmptyDatabase(db: CreditDb, password: CharArray, bytes: ByteArray): Int {
        if (bytes.size > MAX_FILE) throw IllegalArgumentException("Arquivo de backup muito grande.")
        val decrypted = EncryptedArchive.decrypt(bytes, password)
        val root = try {
            JSONObject(String(decrypted, Charsets.UTF_8))
        } finally {
            decrypted.fill(0)
        }
        // optInt yields 0 for a missing version, so such files fail this check.
        require(root.optString("format") == "DalteTro" &&
            root.optInt("version") in 1..3) { "Formato de backup não compatível." }
        val data = root.getJSONObject("data")
        // Older backup versions do not contain the tables added later
        val restoredTables = when (root.optInt("version")) {
            1 -> tables.filterNot { it in setOf("expenses", "payment_reversals", "app_settings") }
            2 -> tables.filterNot { it in setOf("payment_reversals", "app_settings") }
            else -> tables
        }
        var rows = 0
        // This read-only pass rejects a bad file before the write transaction opens; getJSONArray
        // throws if an expected table is absent, and each table is capped at 100,000 rows.
        restoredTables.forEach { table ->
            val array = data.getJSONArray(table)
            require(array.length() <= 100_000) { "Arquivo inválido: registros excessivos." }
            repeat(array.length()) { index ->
                val keys = array.getJSONObject(index).keys()
                while(keys.hasNext()) require(keys.next() in columns.getValue(table)) {
                    "Coluna inesperada no backup."
                }
                rows++
            }
        }
        val writable = db.writableDatabase
        writable.beginTransaction()
        try {
            // app_settings is left out because it may already hold rows, which the insert below
            // replaces on conflict.
            tables.filterNot { it == "app_settings" }.forEach { table ->
                writable.rawQuery("SELECT COUNT(*) FROM $table", null).use { cursor ->
                    cursor.moveToFirst()
                    require(cursor.getLong(0) == 0L) {
                        "Restauração recusada: esta caderneta já contém registros comerciais. " +
                        "Não sobrescreveremos seus dados."
                    }
                }
            }
            // The overpayment trigger is rebuilt after the consistency checks below
            writable.execSQL("DROP TRIGGER IF EXISTS trg_prevent_overpayment")
            restoredTables.forEach { table ->
                val array = data.getJSONArray(table)
                for (index in 0 until array.length()) {
                    val row = array.getJSONObject(index)
                    val values = ContentValues()
                    // Absent or null keys are skipped so column defaults apply; other Number types
                    // are truncated with toLong, and values such as booleans, objects or arrays
                    // abort the restore.
                    columns.getValue(table).forEach { column ->
                        if (!row.has(column) || row.isNull(column)) return@forEach
                        when (val value = row.get(column)) {
                            is Int -> values.put(column, value)
                            is Long -> values.put(column, value)
                            is Number -> values.put(column, value.toLong())
                            is String -> values.put(column, value)
                            else -> throw IllegalArgumentException("Campo inválido no arquivo.")
                        }
                    }
                    // A failing insertOrThrow leaves setTransactionSuccessful unreached, so the
                    // finally block rolls back every insert and the trigger drop.
                    if (table == "app_settings") writable.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                    else writable.insertOrThrow(table, null, values)
                }
            }
            writable.rawQuery("PRAGMA foreign_key_check", null).use { cursor ->
                require(!cursor.moveToFirst()) { "Backup contém referências inválidas." }
            }
            // Finds an installment whose unreversed payments exceed its amount, or that has any
            // unreversed payment on a cancelled sale; e.g. 10000 cents owed with payments of 6000
            // and 5000 sums to 11000 and fails, but passes if the 5000 payment has a reversal.
            val hasOverpayment = writable.rawQuery(
                """SELECT i.id FROM installments i JOIN sales s ON s.id=i.sale_id
                WHERE (SELECT COALESCE(SUM(p.amount_cents),0) FROM payments p
                    WHERE p.installment_id=i.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)) > i.amount_cents
                OR (s.cancelled=1 AND (SELECT COUNT(*) FROM payments p
                    WHERE p.installment_id=i.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id))>0)
                LIMIT 1""", null
            ).use { it.moveToFirst() }
            require(!hasOverpayment) { "Backup contém pagamentos incompatíveis com os saldos." }
            // The trigger comes back only after both checks pass, within the same transaction.
            db.rebuildPaymentTriggerAfterRestore(writable)
            writable.setTransactionSuccessful()
        } finally {
            writable.endTransaction()
        }
        // Counts the validated rows of the restored tables, including app_settings rows that
        // replaced existing ones.
        return rows
    }

}
