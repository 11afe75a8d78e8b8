/*
 * Animates the swipe offset to zero and suspends until done, with the same body as
 * resetSwipeOffset.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun resetSwipeOffsetAfterRelease(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
