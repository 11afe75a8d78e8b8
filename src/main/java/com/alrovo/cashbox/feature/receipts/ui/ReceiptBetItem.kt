/*
 * Renders one bet as an outlined card row. On the left are the picked value with its optional
 * postfix, above the game name and draw number. On the right are the stake, the payout when it is
 * positive, and a status chip. The status string is used twice: statusUi turns it into the chip's
 * container and content colours, and StatusLabel shows it inside the chip.
 */
package com.alrovo.cashbox.feature.receipts.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.feature.receipts.screens.StatusLabel
import com.alrovo.cashbox.ui.statusUi
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.MoneyFormatter

/**
 * One bet of a scanned receipt: what was picked, on which draw of which game, the stake, the
 * payout once the bet has won, and its status.
 */
@Composable
fun ReceiptBetItem(
    number: String,
    postfix: String?,
    gameName: String,
    value: String,
    total: Double,
    payout: Double,
    status: String,
) {
    val style = statusUi(status)

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        // The left column takes weight 1f, so it gets all the width the right column does not
        // need, and the amounts stay against the right edge.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // listOfNotNull drops a null postfix: value "12" with postfix "x2" reads "12 x2", and
            // with a null postfix it reads "12" with no trailing space.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // The postfix, when the game gives one, follows the picked value.
                Text(listOfNotNull(value, postfix).joinToString(" "), style = MaterialTheme.typography.titleMedium)
                // For gameName "Lotto" and number "57" this line reads "Lotto #57".
                Text(
                    text = "$gameName #$number",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(MoneyFormatter.formatCurrencyFull(total), style = MaterialTheme.typography.bodyMedium)
                // Only a bet that earned something shows its payout.
                if (payout > 0.0) {
                    // A zero or negative payout hides this line, so a losing bet shows only its
                    // stake.
                    Text(
                        text = MoneyFormatter.formatCurrencyFull(payout),
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.tertiary
                    )
                }
                // Because background comes before padding in the chain, the padding sits inside
                // the coloured chip.
                Row(
                    modifier = Modifier
                        .background(style.containerColor, MaterialTheme.shapes.small)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) { StatusLabel(status, style.contentColor) }
            }
        }
    }
}

@Preview
@Composable
fun ReceiptBetItemPreview() {
    CashboxTheme { ComposableSingletonsReceiptBetItem.receiptBetItemPreview() }
}
