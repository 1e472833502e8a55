/*
 * Defines the app's fixed Compose fragments (labels, icons, list items and button contents) as
 * top-level lambda values that are created once and shared by every screen that refers to them.
 * The receiver type of each value decides which slot it fits. RowScope values go into button
 * content, LazyItemScope values into lazy-list item calls, the ColumnScope value into a
 * column-content parameter, and receiver-less ones into label, placeholder, title or icon
 * parameters. None of them takes arguments or keeps state. The only value read at composition time
 * is FirebaseSetup.isReady, in the sign-out label.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Mantém as lambdas Composable da tela como singletons, conforme o padrão usado pelo
 * compilador do Compose.
 */
object ComposableSingletonsModernScreens {
public val detailsButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
          // Button labels use 12.sp, smaller than the default text style, so the three action
          // buttons fit side by side in one row.
          Text("Detalhes", fontSize = 12.sp)
      }

public val chargeButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Cobrar", fontSize = 12.sp)
      }

public val receiveButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Receber", fontSize = 12.sp)
      }

public val refreshTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
        // contentDescription is null because the Text next to it already says "Atualizar", so a
        // screen reader announces the button once.
        Icon(Icons.Default.Refresh, contentDescription = null, tint = Emerald)
        Text("Atualizar", color = Emerald)
  }

public val nameOrPhoneLabel: @Composable (() -> Unit) = @Composable {
      Text("Nome ou telefone", color = Gray)
  }

public val searchIconGray: @Composable (() -> Unit) = @Composable {
      // Unlike searchIconDefault, this variant is tinted Gray to match nameOrPhoneLabel. Keep the
      // two paired when restyling the search field.
      Icon(Icons.Default.Search, contentDescription = null, tint = Gray) }

public val overviewItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          // The arrangement and alignment given here are Column's own defaults. They are written
          // out only for clarity, and removing them changes nothing.
          Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
              // The spaced-out lettering comes from spaces typed into the literal, not from
              // letterSpacing. Rewording the caption means re-spacing it by hand.
              Text("V I S Ã O   G E R A L", color = Emerald, fontSize = 11.sp, fontWeight = FontWeight.Bold)
              Text("Olá! 👋", color = Deep, fontSize = 31.sp, fontWeight = FontWeight.Bold)
              Text("Um olhar tranquilo para suas vendas.", color = Gray, fontSize = 15.sp)
          }
      }

/**
 * This value has a ColumnScope receiver so it can be handed to CardSurface as content, as
 * pendingCardItem does below.
 */
public val emptyPendingMessage: @Composable (ColumnScope.() -> Unit) = @Composable {
              Text("Nenhum recebimento pendente. Cadastre um cliente e uma venda para começar.", modifier = Modifier.padding(20.dp), color = Gray)
          }

public val pendingCardItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          // emptyPendingMessage is read through its property only when this item composes, so the
          // order of the two declarations in the file does not matter at runtime.
          CardSurface(Modifier.fillMaxWidth(), emptyPendingMessage)
      }

public val searchPlaceholderText: @Composable (() -> Unit) = @Composable {
            Text("Buscar nome ou telefone")
        }

public val searchIconDefault: @Composable (() -> Unit) = @Composable {
            Icon(Icons.Default.Search, contentDescription = null)
        }

public val activeTabLabel: @Composable (() -> Unit) = @Composable {
              Text("Ativos")
          }

public val archivedTabLabel: @Composable (() -> Unit) = @Composable {
              Text("Arquivados")
          }

public val restoreTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
              Text("Restaurar", color = Emerald)
          }

public val historyIntroItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Histórico de vendas e valores que ainda faltam receber.", color = Gray, fontSize = 13.sp)
      }

public val noSalesItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Nenhuma venda cadastrada.", color = Gray)
      }

public val chargesHeaderItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          // Section headers go through HeaderLine rather than plain Text, so every header shares
          // one style. The same holds for the Caixa, receipt-history and reversal headers below.
          HeaderLine("Cobranças")
      }

public val whatsAppHintItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Envie uma mensagem pelo WhatsApp ou registre um pagamento.", color = Gray, fontSize = 13.sp)
      }

public val noInstallmentItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Nenhuma parcela neste filtro.", color = Gray)
      }

public val freightHintItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Registre fretes, mercadorias e outras despesas. Elas aparecem no Caixa.", color = Gray, fontSize = 13.sp)
      }

public val noExpenseItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Nenhuma despesa cadastrada.", color = Gray)
      }

public val cashHeaderItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          HeaderLine("Caixa")
      }

public val entriesHintItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Entradas, despesas e recebimentos registrados na sua caderneta.", color = Gray, fontSize = 13.sp)
      }

public val receiptHistoryHeaderItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          HeaderLine("Histórico de recebimentos")
      }

public val noReceiptItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          Text("Nenhum recebimento registrado.", color = Gray)
      }

public val reversalsHeaderItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
          HeaderLine("Estornos registrados")
      }

public val saveTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Salvar")
      }

/**
 * This, cancelTextButtonContent and cancelTextButtonContent2 render the same "Cancelar" text with
 * the same RowScope type. A wording change must be made in all three.
 */
public val cancelOutlinedContent: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Cancelar")
      }

public val newExpenseTitle: @Composable (() -> Unit) = @Composable {
          Text("Novo gasto")
      }

public val descriptionLabel: @Composable (() -> Unit) = @Composable {
            // The trailing asterisk marks the field as required. amountLabel uses the same
            // convention, while dateLabel has none.
            Text("Descrição *")
        }

public val amountLabel: @Composable (() -> Unit) = @Composable {
            Text("Valor em R$ *")
        }

public val dateLabel: @Composable (() -> Unit) = @Composable {
            // The label only shows the year-month-day pattern to the user. Nothing here checks or
            // parses what is typed.
            Text("Data AAAA-MM-DD")
        }

public val whiteLogoBox: @Composable (() -> Unit) = @Composable {
            // The box draws no background of its own. The white "C" is visible only against
            // whatever the caller puts behind this fixed 43.dp square.
            Box(Modifier.size(43.dp), contentAlignment = Alignment.Center) {
                Text("C", color = White, fontSize = 27.sp, fontWeight = FontWeight.Bold)
            }
        }

public val refreshAppIcon: @Composable (() -> Unit) = @Composable {
            // These two icons carry a content description because, unlike the decorative icons
            // above, no Text next to them names the action for accessibility services.
            Icon(Icons.Default.Refresh, contentDescription = "Atualizar aplicativo", tint = Emerald)
          }

public val settingsIcon: @Composable (() -> Unit) = @Composable {
            Icon(Icons.Default.Settings, contentDescription = "Backup e configurações", tint = Deep)
          }

public val backTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
          Icon(Icons.Default.ArrowBack, contentDescription = null)
          Text("Voltar")
      }

public val pixKeyLabel: @Composable (() -> Unit) = @Composable {
            Text("Sua chave Pix (opcional)")
        }

public val unlimitedPlansOutlinedContent: @Composable (RowScope.() -> Unit) = @Composable {
            Text("Conhecer planos ilimitados")
        }

public val sendOpinionOutlinedContent: @Composable (RowScope.() -> Unit) = @Composable {
            Text("Enviar opinião sobre o teste de 7 dias")
        }

public val signOutOutlinedContent: @Composable (RowScope.() -> Unit) = @Composable {
          // Although the lambda is a single shared instance, the condition runs each time it
          // composes. The label therefore follows FirebaseSetup.isReady at that moment and is not
          // fixed when the value is created. It shows the test-mode wording while that flag is
          // false.
          Text(if (!FirebaseSetup.isReady()) "Sair do modo de teste" else "Sair da conta")
      }

public val checkUpdateOutlinedContent: @Composable (RowScope.() -> Unit) = @Composable {
          // The icon and text sit in the button's RowScope, so they are laid out horizontally with
          // the icon first.
          Icon(Icons.Default.Refresh, contentDescription = null)
          Text("Verificar atualização")
      }

public val shareButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Compartilhar")
      }

public val cancelTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
          Text("Cancelar")
      }

public val yourRatingLabel: @Composable (() -> Unit) = @Composable {
            Text("Sua avaliação")
        }

public val yourOpinionLabel: @Composable (() -> Unit) = @Composable {
            Text("Sua opinião")
        }

public val cancelTextButtonContent2: @Composable (RowScope.() -> Unit) = @Composable {
            // This has the same type and content as cancelTextButtonContent, so either can be
            // passed wherever the other is used.
            Text("Cancelar")
        }

public val whichClientLabel: @Composable (() -> Unit) = @Composable {
            Text("Venda para qual cliente?")
        }

public val downloadUpdateButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
            // downloadUpdateButtonContent, laterTextButtonContent, okTextButtonContent and
            // updateTitle are plain strings with no colour or size. They take their style from the
            // button or dialog slot they are placed in.
            Text("Baixar atualização")
        }

public val laterTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
            Text("Depois")
        }

public val okTextButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
            Text("OK")
        }

public val updateTitle: @Composable (() -> Unit) = @Composable {
            Text("Atualização")
        }
}
