/*
 * Draws one bet row whose card surface slides sideways over two actions: a chip on the left
 * showing the amount still needed to reach targetAmount, and a delete button on the right. Drag
 * deltas move one shared Animatable offset, clamped per direction. On release the card commits a
 * fill or a delete if it has gone past that action's threshold; otherwise it settles open at chip
 * width or closes. Tapping either action fires the same callback as a committed swipe and then
 * animates the card back to zero.
 */
package com.alrovo.cashbox.feature.betting.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.utils.MoneyFormatter
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Bet row that reveals a fill-to-amount chip when dragged right and a delete button when dragged left.
 */
@Composable
fun SwipeableBetCard(
    tir: String,
    data: BetWithValue,
    eventStartAt: Long,
    allowRightReveal: Boolean,
    targetAmount: Double,
    onFillToAmount: (BetWithValue) -> Unit,
    onDelete: (BetWithValue) -> Unit,
) {
    // Base unit for the swipe geometry; every reveal width, drag limit and threshold below is a
    // multiple of this width in pixels.
    val visibleChipWidth = 88.dp

    val density = LocalDensity.current
    val visibleChipWidthPx = with(density) { visibleChipWidth.toPx() }

    val revealRightPx = visibleChipWidthPx
    // At a density of 2, the chip is 176px, so the card opens to 176px either way and can drag to
    // 387.2px right or 352px left. Release snaps open past 70.4px, fills past 264px and deletes
    // past 237.6px.
    val maxDragRight = visibleChipWidthPx * 2.2f
    val revealLeftPx = visibleChipWidthPx
    val maxDragLeft = visibleChipWidthPx * 2f
    val revealThresholdPx = visibleChipWidthPx * 0.4f
    val fillThresholdPx = visibleChipWidthPx * 1.5f
    val deleteThresholdPx = visibleChipWidthPx * 1.35f

    val offsetX = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val haptic = LocalHapticFeedback.current
    // Recomputed only when the bet value or target changes; for example, target 100 and value 60
    // give 40, which shows green and enables the fill.
    val remaining = remember(data.value, targetAmount) { targetAmount - data.value }
    val fillPositiveColor = Color(0xFF2E7D32)
    // A remaining amount of exactly zero disables both the chip tap and the rightward drag, since
    // there is nothing to fill.
    val (deltaColor, allowInteraction) = when {
        remaining > 0.0 -> fillPositiveColor to true
        remaining < 0.0 -> MaterialTheme.colorScheme.error to true
        else -> MaterialTheme.colorScheme.outlineVariant to false
    }
    val deltaLabel = MoneyFormatter.formatCurrencyFull(remaining)

    // Goes from 0 at the open width to 1 at the fill threshold; with the numbers above, an offset
    // of 220px gives (220-176)/(264-176) = 0.5, so the chip scales to 1.04.
    val rightBeyondProgress = ((offsetX.value - revealRightPx) / (fillThresholdPx - revealRightPx))
        .coerceIn(0f, 1f)
    // Mirrors the right-side progress for negative offsets, so that it grows as the card is pulled
    // further left past its open width.
    val leftBeyondProgress = ((-offsetX.value - revealLeftPx) / (deleteThresholdPx - revealLeftPx))
        .coerceIn(0f, 1f)
    val deltaButtonScale = 1f + (0.08f * rightBeyondProgress)
    // Icon alpha rises from 0.85 to 1 as the drag nears the delete threshold.
    val deleteIconTint = MaterialTheme.colorScheme.error.copy(alpha = 0.85f + (leftBeyondProgress * 0.15f))
    val deleteButtonScale = 1f + (0.08f * leftBeyondProgress)

    // Fires only for a leftward offset at or beyond the delete threshold, and calls onDelete
    // before the card slides back to zero.
    suspend fun commitDeleteIfNeeded(): Boolean {
        if (-offsetX.value < deleteThresholdPx) return false
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onDelete(data)
        offsetX.animateTo(0f, tween(durationMillis = 180))
        return true
    }

    // Uses the same guard as the rightward drag bound, so a fill cannot commit while right reveal
    // is off or nothing remains to fill.
    suspend fun commitFillIfNeeded(): Boolean {
        if (!allowRightReveal || !allowInteraction) return false
        if (offsetX.value < fillThresholdPx) return false
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onFillToAmount(data)
        offsetX.animateTo(0f, tween(durationMillis = 180))
        return true
    }

    // Intrinsic minimum height lets the action row, sized to its parent, take exactly the card's
    // height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
    ) {
        // SpaceBetween pins the fill chip to the left edge and the delete button to the right
        // edge. Dragging the card right exposes the chip, and dragging it left exposes the delete
        // button.
        Row(
            modifier = Modifier.matchParentSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically

        ) {
            Box(
                modifier = Modifier
                    .width(visibleChipWidth)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // Tapping fills regardless of the drag threshold and then closes the card with the
                // default animation spec rather than the 180ms tween.
                Text(
                    text = deltaLabel,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (allowInteraction) deltaColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    modifier = Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .scale(deltaButtonScale)
                        .clickable(
                            enabled = allowInteraction,
                            onClick = {
                                onFillToAmount(data)
                                scope.launch { offsetX.animateTo(0f) }
                            }
                        )
                )
            }
            Box(
                modifier = Modifier
                    .width(visibleChipWidth)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // Deletes immediately on tap and closes the card. This works only while the card
                // is open far enough to expose the button.
                IconButton(
                    onClick = {
                        onDelete(data)
                        scope.launch { offsetX.animateTo(0f) }
                    },
                    modifier = Modifier
                        .size(64.dp)
                        .scale(deleteButtonScale)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = "Remove bet",
                        modifier = Modifier.size(32.dp),
                        tint = deleteIconTint
                    )
                }
            }

        }

        // The Surface is drawn over the action row and hides it until it is offset. The drag
        // handler restarts with each bet the row shows, so it fills or deletes that bet.
        Surface(
            modifier = Modifier
                .offset { IntOffset(offsetX.value.roundToInt(), 0) }
                .pointerInput(data, allowRightReveal && allowInteraction, visibleChipWidthPx) {
                    detectHorizontalDragGestures(
                        onHorizontalDrag = { _, dragAmount ->
                            scope.launch {
                                // Each drag delta launches its own snap. The bounds are read
                                // inside the coroutine, so they reflect the flags at that moment.
                                val dragLowerBound = -maxDragLeft
                                // When rightward reveal is not allowed, the upper bound of 0 keeps
                                // the card from moving right at all.
                                val dragUpperBound = if (allowRightReveal && allowInteraction) maxDragRight else 0f
                                val newOffset = (offsetX.value + dragAmount)
                                    .coerceIn(dragLowerBound, dragUpperBound)
                                offsetX.snapTo(newOffset)
                            }
                        },
                        onDragEnd = {
                            scope.launch {
                                // Fill needs a positive offset and delete needs a negative one, so
                                // at most one of these commits can succeed on a release.
                                if (commitFillIfNeeded()) return@launch
                                if (commitDeleteIfNeeded()) return@launch
                                val targetOffset = when {
                                    // A release at 100px is past the 70.4px threshold, so the card
                                    // opens to 176px; a release at 50px is not, so it closes to 0.
                                    allowRightReveal && allowInteraction && offsetX.value > revealThresholdPx -> revealRightPx
                                    -offsetX.value > revealThresholdPx -> -revealLeftPx
                                    else -> 0f
                                }
                                offsetX.animateTo(targetOffset, tween(durationMillis = 180))
                            }
                        }
                    )
                }
                .clip(MaterialTheme.shapes.medium),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 0.dp,
            shadowElevation = 2.dp,
            border = BorderStroke(1.dp, Color(0xFFE0E0E0))
        ) {
            // The card content stays the same while it slides; only the surrounding Surface moves.
            BetCard(tir, eventStartAt, data.label, data.value, data.multiplier)
        }
    }
}
