/*
 * Shows a start and end date/time for a report period and turns the user's choices into a
 * DateTimeRangeMs passed to onValueChange. DateTimeRangeWheelField keeps its own startMs and endMs
 * state, and tapping a date or time text sets sheet, which opens a bottom sheet holding DateWheel
 * or TimeWheel, both built on native NumberPicker views. Each wheel emits a millisecond value on
 * every change, and carryTime merges it with the stored value, so a date pick keeps the old clock
 * time and a time pick keeps the old date. The Search button and the four presets are the only
 * callers of the field's onValueChange; the presets compute whole-day or whole-month bounds in the
 * given zone.
 */
package com.alrovo.cashbox.feature.report.ui

import android.os.Build
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.alrovo.cashbox.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
fun DateTimeRangeWheelField(
    modifier: Modifier = Modifier,
    isDisabled: Boolean = false,
    value: DateTimeRangeMs,
    onValueChange: (DateTimeRangeMs) -> Unit,
    label: String = "Periodo",
    tzId: String = "America/Asuncion",
    locale: Locale = Locale("es", "PY")
) {
    // The zone is rebuilt only when tzId changes, and every formatter, wheel and preset uses it,
    // so displayed and emitted times follow this zone rather than the device's default zone.
    val zone = remember(tzId) { TimeZone.getTimeZone(tzId) }
    // Each formatter is given the zone so that the texts show zone-local wall time for the stored
    // epoch milliseconds.
    val dateFmt = remember(locale, zone) {
        SimpleDateFormat("dd.MM.yyyy", locale).apply { timeZone = zone }
    }
    val timeFmt = remember(locale, zone) {
        SimpleDateFormat("HH:mm", locale).apply { timeZone = zone }
    }

    // These values are seeded from value only on first composition; a null side falls back to the
    // current instant.
    var startMs by remember { mutableLongStateOf(value.startMs ?: System.currentTimeMillis()) }
    var endMs   by remember { mutableLongStateOf(value.endMs   ?: System.currentTimeMillis()) }

    // Sheet decides which bottom sheet is open: StartDate and EndDate show the date wheel,
    // StartTime and EndTime show the time wheel, and None shows neither.
    var sheet by remember { mutableStateOf<Sheet>(Sheet.None) }

    // --- Row principal ---
    Column {
        Text(
            label,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.medium)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {


            // Desde
            LabeledChipsRow(
                modifier = Modifier,
                title = "Start",
                dateText = dateFmt.format(Date(startMs)),
                timeText = timeFmt.format(Date(startMs)),
                onDateClick = { sheet = Sheet.StartDate },
                onTimeClick = { sheet = Sheet.StartTime }
            )

            Text("–")

            // Hasta
            LabeledChipsRow(
                modifier = Modifier,
                title = "End",
                dateText = dateFmt.format(Date(endMs)),
                timeText = timeFmt.format(Date(endMs)),
                onDateClick = { sheet = Sheet.EndDate },
                onTimeClick = { sheet = Sheet.EndTime }
            )


        }
    }

    // --- Date wheel sheet ---
    if (sheet == Sheet.StartDate || sheet == Sheet.EndDate) {
        // This is read when the sheet opens; Cancel restores it. DateWheel seeds its pickers from
        // it only on first composition.
        val current = remember(sheet) { if (sheet == Sheet.StartDate) startMs else endMs }
        // Swiping the sheet away only closes it and does not restore current, because the wheel
        // has already written each change into startMs or endMs.
        ModalBottomSheet(
            onDismissRequest = { sheet = Sheet.None },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // DateWheel's value carries the chosen date, and carryTime keeps startMs's hour and
            // minute. For example, startMs at 10:30 on the 5th and a pick of the 12th give
            // 10:30:00.000 on the 12th.
            DateWheel(currentMs = current, zone = zone) { newDateMs ->
                if (sheet == Sheet.StartDate)
                    startMs = carryTime(from = startMs, toDate = newDateMs, tz = zone)
                else
                    endMs = carryTime(from = endMs, toDate = newDateMs, tz = zone)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel writes back the value captured when the sheet opened, undoing every live
                // change made through the wheel.
                OutlinedButton(
                    onClick = { if (sheet == Sheet.StartDate) startMs = current else endMs = current; sheet = Sheet.None },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium
                ) { Text("Cancelar") }
                // OK only closes the sheet, since the picked value is already stored.
                Button(
                    onClick = { sheet = Sheet.None },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium
                ) { Text("OK") }
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    // --- Time wheel sheet ---
    if (sheet == Sheet.StartTime || sheet == Sheet.EndTime) {
        // This is a snapshot taken when the sheet opens, and Cancel restores it.
        val current = remember(sheet) { if (sheet == Sheet.StartTime) startMs else endMs }
        ModalBottomSheet(
            onDismissRequest = { sheet = Sheet.None },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // The arguments are the reverse of the date sheet's: the hour and minute come from the
            // wheel and the date comes from the stored value, so picking 18:45 while startMs is
            // the 5th at 10:30 gives the 5th at 18:45:00.000.
            TimeWheel(currentMs = current, zone = zone) { newTimeMs ->
                if (sheet == Sheet.StartTime)
                    startMs = carryTime(from = newTimeMs, toDate = startMs, tz = zone)
                else
                    endMs = carryTime(from = newTimeMs, toDate = endMs, tz = zone)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = { if (sheet == Sheet.StartTime) startMs = current else endMs = current; sheet = Sheet.None },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium
                ) { Text("Cancelar") }
                Button(
                    onClick = {sheet = Sheet.None },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.medium
                ) { Text("OK") }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
    // Search swaps the ends when start is later, so the emitted range always has start <= end. For
    // example, a start of the 9th and an end of the 3rd is sent as the 3rd to the 9th.
    Column {
        // --- Botón "Buscar" debajo, a ancho completo suave ---
        Button(
            onClick = {
                val (s, e) = if (startMs <= endMs) startMs to endMs else endMs to startMs
                onValueChange(DateTimeRangeMs(s, e))
            },
            modifier = Modifier
                .fillMaxWidth(),
            enabled = !isDisabled,
            shape = MaterialTheme.shapes.medium,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
        ) { Text("Search") }

        // --- Presets rápidos: 2 filas x 2 columnas (mitades) ---
        // Fila 1
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Unlike the wheels, each preset overwrites both local values and emits at once, with
            // no need to press Search.
            PresetButton(
                text = stringResource(R.string.today),
                modifier = Modifier.weight(1f),   // 50%
                enabled = !isDisabled
            ) {
                val (s, e) = todayRange(zone)
                startMs = s; endMs = e
                onValueChange(DateTimeRangeMs(s, e))
            }
            PresetButton(
                text = stringResource(R.string.yesterday),
                modifier = Modifier.weight(1f),   // 50%
                enabled = !isDisabled
            ) {
                val (s, e) = yesterdayRange(zone)
                startMs = s; endMs = e
                onValueChange(DateTimeRangeMs(s, e))
            }
        }

        // Fila 2
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PresetButton(
                text = stringResource(R.string.this_month),
                modifier = Modifier.weight(1f),   // 50%
                enabled = !isDisabled
            ) {
                val (s, e) = thisMonthRange(zone)
                startMs = s; endMs = e
                onValueChange(DateTimeRangeMs(s, e))
            }
            PresetButton(
                text = stringResource(R.string.past_month),
                modifier = Modifier.weight(1f),   // 50%
                enabled = !isDisabled
            ) {
                val (s, e) = previousMonthRange(zone)
                startMs = s; endMs = e
                onValueChange(DateTimeRangeMs(s, e))
            }
        }
    }
}

/** No dibuja nada. */
@Composable
fun DateTimeRangeWheelModal() = Unit

/* ----------------------- Subcomponentes / Helpers ----------------------- */

@Composable
private fun PresetButton(
    text: String,
    modifier: Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // This is an outlined button filled with the primary container colour. Its label is limited to
    // one line so the two half-width presets keep an equal height.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = MaterialTheme.shapes.medium,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer
        ),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
    ) {
        Text(
            text = text,
            maxLines = 1
        )
    }
}
/**
 * Draws the date and the time as two separately tappable underlined texts, and each text opens its
 * own sheet through its callback.
 */
@Composable
private fun LabeledChipsRow(
    modifier: Modifier,
    title: String,
    dateText: String,
    timeText: String,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
) {
    // Contenido alineado a la izquierda dentro del ancho asignado
    Column(modifier = modifier) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = dateText,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable(onClick = onDateClick),
                maxLines = 1,
            )
            Text(
                text = timeText,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable(onClick = onTimeClick),
                maxLines = 1,
            )
        }
    }
}

/**
 * Shows year, month and day wheels and reports a millisecond value whose date is the selection in
 * zone. The time of day in that value is the current time, which carryTime then replaces.
 */
@Composable
private fun DateWheel(currentMs: Long, zone: TimeZone, onChange: (Long) -> Unit) {
    val cal = remember(currentMs, zone) { Calendar.getInstance(zone).apply { timeInMillis = currentMs } }
    var year  by remember { mutableIntStateOf(cal.get(Calendar.YEAR)) }
    var month by remember { mutableIntStateOf(cal.get(Calendar.MONTH)) }
    var day   by remember { mutableIntStateOf(cal.get(Calendar.DAY_OF_MONTH)) }

    // The effect also runs on first composition, so opening the sheet immediately calls onChange
    // with the seeded date, and the stored seconds and milliseconds become zero.
    LaunchedEffect(year, month, day) {
        // The calendar starts at the current instant in zone, so only the year, month and day set
        // below reflect the wheels.
        val c = Calendar.getInstance(zone)
        // Day 1 first, so today's day (say the 31st) cannot roll a shorter month into the next.
        c.set(Calendar.DAY_OF_MONTH, 1)
        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, month)
        // The day wheel always offers 31 days, so the day is clamped to the month's length. For
        // example, day 31 in February 2023 is emitted as the 28th, while the wheel itself keeps
        // showing 31.
        c.set(Calendar.DAY_OF_MONTH, day.coerceAtMost(c.getActualMaximum(Calendar.DAY_OF_MONTH)))
        onChange(c.timeInMillis)
    }

    // Picker indexes are offsets into these arrays: a year index is the year minus 1970, so 2024
    // is index 54, and a day index is the day minus one.
    val years  = (1970..2100).map { it.toString() }.toTypedArray()
    val months = (1..12).map { it.toString().padStart(2, '0') }.toTypedArray()
    val days   = (1..31).map { it.toString().padStart(2, '0') }.toTypedArray()

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        NumberPickerComposable(
            modifier = Modifier.weight(1f),
            values = years, value = year - 1970, onValueChange = { year = 1970 + it }
        )
        // The month state holds Calendar.MONTH, which is 0-based, so index 0 shows "01" and is
        // used directly.
        NumberPickerComposable(
            modifier = Modifier.weight(1f),
            values = months, value = month, onValueChange = { month = it }
        )
        NumberPickerComposable(
            modifier = Modifier.weight(1f),
            values = days, value = day - 1, onValueChange = { day = it + 1 }
        )
    }
}

/**
 * Shows hour and minute wheels and reports today's date in zone at that hour and minute with
 * zeroed seconds. The caller keeps only the hour and minute from this value.
 */
@Composable
private fun TimeWheel(currentMs: Long, zone: TimeZone, onChange: (Long) -> Unit) {
    val cal = remember(currentMs, zone) { Calendar.getInstance(zone).apply { timeInMillis = currentMs } }
    var hour by remember { mutableIntStateOf(cal.get(Calendar.HOUR_OF_DAY)) }
    var minute by remember { mutableIntStateOf(cal.get(Calendar.MINUTE)) }

    // This also fires on first composition, so opening the time sheet writes the seeded time back
    // with the seconds cleared.
    LaunchedEffect(hour, minute) {
        val c = Calendar.getInstance(zone)
        c.set(Calendar.HOUR_OF_DAY, hour)
        c.set(Calendar.MINUTE, minute)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        onChange(c.timeInMillis)
    }

    val hours = (0..23).map { it.toString().padStart(2, '0') }.toTypedArray()
    val minutes = (0..59).map { it.toString().padStart(2, '0') }.toTypedArray()

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        NumberPickerComposable(
            modifier = Modifier.weight(1f),
            values = hours, value = hour, onValueChange = { hour = it }
        )
        NumberPickerComposable(
            modifier = Modifier.weight(1f),
            values = minutes, value = minute, onValueChange = { minute = it }
        )
    }
}

@Composable
private fun NumberPickerComposable(
    values: Array<String>,
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier
) {
    val colorOnSurface = MaterialTheme.colorScheme.onSurface.copy().toArgb()

    // Wraps android.widget.NumberPicker, whose value is an index into values; the label shown is
    // values at that index.
    AndroidView(
        modifier = modifier.height(160.dp),
        factory = { context ->
            android.widget.NumberPicker(context).apply {
                // The range must be 0 to values.lastIndex so that each index has a label in
                // displayedValues.
                minValue = 0
                maxValue = values.lastIndex
                displayedValues = values
                wrapSelectorWheel = true
                // This listener is installed only in factory, so it keeps calling the
                // onValueChange received on the first composition.
                setOnValueChangedListener { _: android.widget.NumberPicker, _: Int, newVal: Int ->
                    onValueChange(newVal)
                }
                setNumberPickerTextColor(this, colorOnSurface)
                // The value is set after the range and labels so that the index falls within the
                // configured bounds.
                this.value = value
            }
        },
        update = { picker ->
            if (!picker.displayedValues.contentEquals(values)) {
                // The update block compares contents rather than identity, because callers build
                // fresh arrays on every recomposition; the range is only reset when the labels
                // actually differ.
                picker.minValue = 0
                picker.maxValue = values.lastIndex
                picker.displayedValues = values
            }
            if (picker.value != value) picker.value = value
        }
    )
}

/**
 * Colours a NumberPicker's text to match the Compose theme. Any exception is printed and the
 * picker keeps its default colours.
 */
private fun setNumberPickerTextColor(picker: android.widget.NumberPicker, color: Int) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(color) // API 29+
        } else {
            // Below API 29 the wheel's private Paint is reached by reflection to recolour the
            // scrolling numbers. The inner EditText is recoloured separately because it draws the
            // selected value.
            val selectorWheelPaintField = picker.javaClass.getDeclaredField("mSelectorWheelPaint")
            selectorWheelPaintField.isAccessible = true
            (selectorWheelPaintField.get(picker) as android.graphics.Paint).color = color
            for (i in 0 until picker.childCount) {
                val child = picker.getChildAt(i)
                if (child is android.widget.EditText) {
                    child.setTextColor(color)
                    child.setHighlightColor(android.graphics.Color.TRANSPARENT)
                }
            }
            picker.invalidate()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns the first millisecond of ms's day in tz, for example 14:22 on the 3rd becomes
 * 00:00:00.000 on the 3rd.
 */
private fun startOfDay(ms: Long, tz: TimeZone): Long {
    val c = Calendar.getInstance(tz).apply { timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
    return c.timeInMillis
}
/**
 * Returns the last millisecond of the day, 23:59:59.999, so a range from startOfDay to this value
 * includes the whole day.
 */
private fun endOfDay(ms: Long, tz: TimeZone): Long {
    val c = Calendar.getInstance(tz).apply { timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999) }
    return c.timeInMillis
}

/* Presets con límites completos del día / mes */
private fun todayRange(tz: TimeZone): Pair<Long, Long> {
    val now = System.currentTimeMillis()
    return startOfDay(now, tz) to endOfDay(now, tz)
}
private fun yesterdayRange(tz: TimeZone): Pair<Long, Long> {
    // Calendar.add moves across month and year borders, so on the 1st of January this gives the
    // 31st of December of the previous year.
    val cal = Calendar.getInstance(tz).apply { add(Calendar.DAY_OF_YEAR, -1) }
    return startOfDay(cal.timeInMillis, tz) to endOfDay(cal.timeInMillis, tz)
}
private fun thisMonthRange(tz: TimeZone): Pair<Long, Long> {
    val now = Calendar.getInstance(tz)
    val y = now.get(Calendar.YEAR)
    val m = now.get(Calendar.MONTH)
    // set(y, m, d, h, min, s) does not touch milliseconds, so they are cleared separately, and at
    // the end they are set to 999.
    val start = Calendar.getInstance(tz).apply { set(y, m, 1, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    // The last day is read from now, which is in the same month. For example, February 2024 gives
    // 29.
    val last = now.getActualMaximum(Calendar.DAY_OF_MONTH)
    val end = Calendar.getInstance(tz).apply { set(y, m, last, 23, 59, 59); set(Calendar.MILLISECOND, 999) }.timeInMillis
    return start to end
}
private fun previousMonthRange(tz: TimeZone): Pair<Long, Long> {
    // Subtracting a month clamps the day to the shorter month, for example 31 March becomes 29
    // February 2024, so prev always lies in the previous month. January goes to December of the
    // prior year.
    val prev = Calendar.getInstance(tz).apply { add(Calendar.MONTH, -1) }
    val y = prev.get(Calendar.YEAR)
    val m = prev.get(Calendar.MONTH)
    val start = Calendar.getInstance(tz).apply { set(y, m, 1, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
    val last = prev.getActualMaximum(Calendar.DAY_OF_MONTH)
    val end = Calendar.getInstance(tz).apply { set(y, m, last, 23, 59, 59); set(Calendar.MILLISECOND, 999) }.timeInMillis
    return start to end
}

/** Mantiene la hora del reloj de `from` y aplica la FECHA de `toDate` */
private fun carryTime(from: Long, toDate: Long, tz: TimeZone): Long {
    // Only the hour and minute are read from this calendar; its date is ignored.
    val timeSource = Calendar.getInstance(tz).apply { timeInMillis = from }
    // The result keeps toDate's date in tz with seconds and milliseconds cleared, so carried
    // values always fall on a whole minute.
    val result = Calendar.getInstance(tz).apply { timeInMillis = toDate; set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
    result.set(Calendar.HOUR_OF_DAY, timeSource.get(Calendar.HOUR_OF_DAY))
    result.set(Calendar.MINUTE, timeSource.get(Calendar.MINUTE))
    return result.timeInMillis
}
