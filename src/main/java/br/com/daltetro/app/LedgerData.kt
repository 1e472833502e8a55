/*
 * Reads the credit ledger from SQLite into typed lists and records expenses, all as extension
 * functions on CreditDb. Every payment total counts only payments with no row in
 * payment_reversals. Most queries also skip cancelled sales. Dates stay ISO text, so ordering and
 * month filters work by plain string comparison. financeOverview builds its totals from
 * openReceivables, expenseHistory and one extra sum query.
 */
package br.com.daltetro.app

import android.content.ContentValues
import java.time.Instant
import java.time.LocalDate

/**
 * Keeps installments of non-cancelled sales whose amount exceeds their unreversed payments, so the
 * paid subquery appears both as a column and in WHERE. Example: amount 10000 with payments 4000
 * and 3000, the 3000 one reversed, gives paid 4000 and the row stays.
 */
fun CreditDb.openReceivables(): List<OpenReceivable> = readableDatabase.rawQuery(
    """SELECT i.id,s.client_id,c.name,c.phone,s.description,i.number,i.due,i.amount_cents,
COALESCE((SELECT SUM(p.amount_cents) FROM payments p WHERE p.installment_id=i.id
  AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0) AS paid
FROM installments i JOIN sales s ON s.id=i.sale_id AND s.cancelled=0
  JOIN clients c ON c.id=s.client_id
WHERE i.amount_cents > COALESCE((SELECT SUM(p.amount_cents) FROM payments p WHERE p.installment_id=i.id
  AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0)
ORDER BY i.due ASC,c.name COLLATE NOCASE""", null
).use { cursor ->
    buildList {
        // Cursor indexes follow the SELECT column order, with index 8 being the computed paid sum.
        while (cursor.moveToNext()) add(
            OpenReceivable(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6),
                cursor.getLong(7), cursor.getLong(8))
        )
    }
}

/**
 * Sums unreversed payments across all installments of each non-cancelled sale, newest sale id
 * first.
 */
fun CreditDb.salesOverview(): List<SaleOverview> = readableDatabase.rawQuery(
    """SELECT s.id,s.client_id,c.name,s.description,s.total_cents,
COALESCE((SELECT SUM(p.amount_cents) FROM payments p JOIN installments i ON i.id=p.installment_id
  WHERE i.sale_id=s.id AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)),0),
s.created_at FROM sales s JOIN clients c ON c.id=s.client_id
WHERE s.cancelled=0 ORDER BY s.id DESC""", null
).use { cursor ->
    buildList {
        while (cursor.moveToNext()) add(SaleOverview(cursor.getLong(0), cursor.getLong(1),
            cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5),
            cursor.getString(6)))
    }
}

/**
 * Ordering by p.id after created_at keeps payments with equal timestamps in a stable order.
 */
fun CreditDb.paymentHistory(): List<PaymentOverview> = readableDatabase.rawQuery(
    """SELECT p.id,c.name,s.description,p.amount_cents,p.method,p.created_at
FROM payments p JOIN installments i ON i.id=p.installment_id
JOIN sales s ON s.id=i.sale_id AND s.cancelled=0
JOIN clients c ON c.id=s.client_id
WHERE NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)
ORDER BY p.created_at DESC,p.id DESC""", null
).use { cursor ->
    buildList {
        while (cursor.moveToNext()) add(PaymentOverview(cursor.getLong(0), cursor.getString(1),
            cursor.getString(2), cursor.getLong(3), cursor.getString(4), cursor.getString(5)))
    }
}

/**
 * Has no cancelled filter, so reversals on cancelled sales are listed too.
 */
fun CreditDb.reversalHistory(): List<ReversalOverview> = readableDatabase.rawQuery(
    """SELECT r.id,c.name,p.amount_cents,r.reason,r.created_at
FROM payment_reversals r JOIN payments p ON p.id=r.payment_id
JOIN installments i ON i.id=p.installment_id
JOIN sales s ON s.id=i.sale_id
JOIN clients c ON c.id=s.client_id
ORDER BY r.created_at DESC,r.id DESC""", null
).use { cursor ->
    buildList {
        while (cursor.moveToNext()) add(ReversalOverview(cursor.getLong(0), cursor.getString(1),
            cursor.getLong(2), cursor.getString(3), cursor.getString(4)))
    }
}

fun CreditDb.expenseHistory(): List<ExpenseRecord> = readableDatabase.rawQuery(
    "SELECT id,description,amount_cents,entry_date FROM expenses ORDER BY entry_date DESC,id DESC",
    null
).use { cursor ->
    buildList {
        while (cursor.moveToNext()) add(ExpenseRecord(cursor.getLong(0), cursor.getString(1),
            cursor.getLong(2), cursor.getString(3)))
    }
}

fun CreditDb.addExpense(description:String,amountCents:Long,date:String): Long {
    // The blank check uses trimmed text, but the 160 limit counts the untrimmed length.
    require(description.trim().isNotEmpty() && description.length <= 160) { "Informe o gasto." }
    require(amountCents in 1L..1_000_000_000L) { "Confira o valor." }
    // The round trip accepts only canonical yyyy-MM-dd text. Unparsable input throws
    // DateTimeParseException from parse instead of this message.
    require(LocalDate.parse(date).toString()==date) { "Data inválida." }
    val database=writableDatabase
    // If insertOrThrow throws, the finally block ends the transaction without marking it
    // successful, so it rolls back.
    database.beginTransaction()
    try {
        val id=database.insertOrThrow("expenses",null,ContentValues().apply {
            put("description",description.trim()); put("amount_cents",amountCents)
            put("entry_date",date); put("created_at",Instant.now().toString())
        })
        database.setTransactionSuccessful()
        return id
    } finally { database.endTransaction() }
}

fun CreditDb.financeOverview(): FinanceOverview {
    // today is yyyy-MM-dd in the system zone, and its first seven characters give the yyyy-MM
    // month prefix.
    val receivables=openReceivables(); val today=LocalDate.now().toString()
    val month=today.substring(0,7)
    // Compares the first seven characters of each payment's created_at with the current month.
    val received=readableDatabase.rawQuery(
        """SELECT COALESCE(SUM(p.amount_cents),0) FROM payments p
JOIN installments i ON i.id=p.installment_id
JOIN sales s ON s.id=i.sale_id AND s.cancelled=0
WHERE substr(p.created_at,1,7)=? AND NOT EXISTS(SELECT 1 FROM payment_reversals r WHERE r.payment_id=p.id)""",
        arrayOf(month)
    ).use { it.moveToFirst(); it.getLong(0) }
    val expenses=expenseHistory()
    // Arguments, in order: open count, remaining due today, overdue remaining, received this
    // month, all-time expenses, this month's expenses.
    return FinanceOverview(
        receivables.size,
        receivables.filter { it.due == today }.sumOf { it.remaining },
        receivables.filter { it.due < today }.sumOf { it.remaining },
        received,
        expenses.sumOf { it.amountCents },
        expenses.filter { it.date.startsWith(month) }.sumOf { it.amountCents }
    )
}
