/*
 * Holds the notebook screens' colour palette and two stacked card wrappers. NotebookCard makes a
 * full-width CardSurface, which is a white, rounded, slightly raised Material 3 card, and lays its
 * children in a padded Column inside it. HeaderLine draws a bold 20 sp heading in Deep, so the
 * screens' headings match these cards.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The notebook screens' colours and card frames, shared by their fragments. */
internal val Deep = Color(0xFF173E33)
internal val MutedText = Color(0xFF6D7D77)
internal val Teal = Color(0xFF00796B)
internal val Emerald = Color(0xFF00835F)
internal val Gray = Color(0xFF6B7280)
internal val White = Color.White

@Composable
internal fun CardSurface(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier,
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = White),
        elevation = CardDefaults.cardElevation(1.dp),
        content = content
    )
}

@Composable
internal fun NotebookCard(content: @Composable ColumnScope.() -> Unit) {
    CardSurface(Modifier.fillMaxWidth()) {
        // Adds 16 dp inner padding and 4 dp between children. The caller's content runs in this
        // Column's scope, so its items stack vertically.
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
    }
}

@Composable
internal fun HeaderLine(text: String) {
    Text(text, color = Deep, fontWeight = FontWeight.Bold, fontSize = 20.sp)
}
