package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Without a contact the bill title is shown instead. The item counts line appears only when there
 * is at least one sale or expense id, or manualCount is above zero; null id lists count as zero.
 * The late fee is appended only when lateFeePercent is above zero.
 */
@Composable private fun LazyItemScope.NotebookBillItem(items: List<RemoteBill>, index: Int) { val bill = items[index]; NotebookCard({ Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(bill.contact?.name ?: bill.title, fontWeight = FontWeight.Bold); if (!bill.contact?.phoneNumber.isNullOrBlank()) Text(bill.contact?.phoneNumber ?: ""); if ((bill.saleIds?.isNotEmpty() == true) || (bill.expenseIds?.isNotEmpty() == true) || (bill.manualCount > 0)) Text("Itens: ${bill.saleIds?.size ?: 0} venda(s), ${bill.expenseIds?.size ?: 0} lançamento(s), ${bill.manualCount} extragrandezas", color = MaterialTheme.colorScheme.onSurfaceVariant); if (!bill.detail.isNullOrBlank()) Text(bill.detail, color = MaterialTheme.colorScheme.onSurfaceVariant); Text("Vence ${formatBillDate(bill.billingPeriodStart)}" + if (bill.lateFeePercent > 0) " · multa ${formatRate(bill.lateFeePercent)}" else "") }; BalanceText(bill.debitCents, bill.balanceCents, Modifier.widthIn(max = 150.dp)) } }) }
