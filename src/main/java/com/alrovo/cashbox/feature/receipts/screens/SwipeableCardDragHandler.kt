/*
 * Drives a horizontally swipeable card by moving one shared Animatable offset as the finger drags
 * and clamping it to bounds. On release, the offset first goes to two commit helpers, and if
 * neither commits, it animates to an open or closed position. Both callbacks launch their work on
 * the given scope, so updates to offsetX run outside the gesture detector itself.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Manejador para detectar y gestionar los gestos de arrastre en la tarjeta.
 */
internal class SwipeableCardDragHandler(
    private val scope: CoroutineScope,
    private val isLeftAllow: Boolean,
    private val offsetX: Animatable<Float, AnimationVector1D>,
    private val openThreshold: Float,
    private val isRightAllow: Boolean,
    private val revealPx: Float,
    private val commitRightPx: Float,
    private val haptics: HapticFeedback,
    private val onLeft: () -> Unit,
    private val commitLeftPx: Float,
    private val onRight: () -> Unit,
    private val leftDragExtent: Float,
    private val rightDragExtent: Float
) : PointerInputEventHandler {
    
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragEnd = {
                scope.launch {
                    // The commit checks run in order, right first, and a true result ends the
                    // release handling so the card is not also settled.
                    val committedRight = commitRightIfNeeded(
                        offsetX, commitRightPx, haptics, isLeftAllow, onLeft
                    )
                    if (committedRight) return@launch

                    val committedLeft = commitLeftIfNeeded(
                        offsetX, commitLeftPx, haptics, isRightAllow, onRight
                    )
                    if (committedLeft) return@launch

                    // No se confirmó ninguna acción → dejar la tarjeta abierta o cerrarla
                    val openLeft = isLeftAllow && offsetX.value > openThreshold
                    // Negative offsets mean a drag toward the other side, so the value is negated
                    // before comparing; with a threshold of 60, an offset of -80 opens to
                    // -revealPx.
                    val openRight = isRightAllow && -offsetX.value > openThreshold
                    // If both conditions held, the left opening would win, but with a positive
                    // threshold only one sign can exceed it.
                    val target = if (openLeft) {
                        revealPx
                    } else if (openRight) {
                        -revealPx
                    } else {
                        0f
                    }
                    offsetX.animateTo(target, tween(180))
                }
            },
            onHorizontalDrag = { _, dragAmount ->
                scope.launch {
                    // A side that is not allowed gets a bound of 0, so dragging that way is
                    // clamped flat; with only isLeftAllow, the offset stays within
                    // 0..rightDragExtent.
                    val minOffset = if (isRightAllow) -leftDragExtent else 0f
                    val maxOffset = if (isLeftAllow) rightDragExtent else 0f
                    // snapTo moves without animation so the card follows the finger, and each drag
                    // delta launches its own coroutine.
                    offsetX.snapTo(
                        (offsetX.value + dragAmount).coerceIn(minOffset, maxOffset)
                    )
                }
            }
        )
    }
}
