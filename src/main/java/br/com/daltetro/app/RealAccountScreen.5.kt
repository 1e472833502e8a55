package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Primary fills the total card behind its white text, and Dark colors the client names and section
 * title.
 */
private val Primary = Color(0xFF00835F); private val Dark = Color(0xFF173E33)

/**
 * Only the first five bills are shown, in the order the caller passes them, since nothing is
 * sorted here; "Ver mais" via onMore is the only way to reach the rest. Each row is keyed by bill
 * id, so ids must be unique within the list, because Compose lazy lists reject duplicate keys. The
 * empty-state card appears only when bills is empty, while the summary figures come from metrics
 * and still show.
 */
private fun LazyListScope.homeItems(bills:List<LegacyBill>,metrics:RealLedgerMetrics,onMore:()->Unit){item{Text("Seu controle de recebimentos",color=MaterialTheme.colorScheme.onSurfaceVariant,style=MaterialTheme.typography.labelLarge)};item{Surface(Modifier.fillMaxWidth(),shape=RoundedCornerShape(24.dp),color=Primary){Column(Modifier.padding(23.dp),verticalArrangement=Arrangement.spacedBy(6.dp)){Text("Total a receber",color=Color.White.copy(alpha=.84f));Text(Money.format(metrics.totalDueCents),color=Color.White,style=MaterialTheme.typography.headlineLarge,fontWeight=FontWeight.Bold);Text("${metrics.openInstallments} parcela(s) em aberto • ${metrics.clients} cliente(s)",color=Color.White.copy(alpha=.85f))}}};item{Row(horizontalArrangement=Arrangement.spacedBy(9.dp)){Figure("Vencido",Money.format(metrics.overdueCents),Modifier.weight(1f),true);Figure("Vence hoje",Money.format(metrics.dueTodayCents),Modifier.weight(1f))}};item{Row(horizontalArrangement=Arrangement.spacedBy(9.dp)){Figure("Já recebido",Money.format(metrics.receivedCents),Modifier.weight(1f));Figure("Vendas ativas",metrics.activeSales.toString(),Modifier.weight(1f))}};item{Row(verticalAlignment=Alignment.CenterVertically){Text("Próximos recebimentos",style=MaterialTheme.typography.titleMedium,fontWeight=FontWeight.Bold,color=Dark,modifier=Modifier.weight(1f));TextButton(onClick=onMore){Text("Ver mais")}}};if(bills.isEmpty())item{Card(Modifier.fillMaxWidth()){Text("Nenhuma parcela aberta. Cadastre uma venda ou importe o backup PTFIAC.",Modifier.padding(18.dp),color=MaterialTheme.colorScheme.onSurfaceVariant)}};items(bills.take(5),key={it.id}){b->Card(Modifier.fillMaxWidth()){Row(Modifier.padding(14.dp),verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(12.dp)){Column(Modifier.weight(1f)){Text(b.clientName,fontWeight=FontWeight.Bold,color=Dark,maxLines=1);Text("${b.kind} • Parcela ${b.installmentIndex} de ${b.totalInstallments} • ${b.dueDate.asDate()}",color=MaterialTheme.colorScheme.onSurfaceVariant)};Column(horizontalAlignment=Alignment.End){Text(Money.format(b.remainingCents),fontWeight=FontWeight.Bold);AssistChip(onClick={},label={Text(b.status)},colors=AssistChipDefaults.assistChipColors(containerColor=Color(b.tone)))}}}}}
