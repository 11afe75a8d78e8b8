/*
 * Suspends until the swipe offset has animated back to zero.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun resetSwipeOffset(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f)
}
