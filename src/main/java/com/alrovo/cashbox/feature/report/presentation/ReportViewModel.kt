/*
 * Backs the daily cash report screen: it fetches a report for a date range from the cashier API,
 * keeps loading, error and auth-failure flags in a Compose-observable State, and renders that
 * State as printable HTML. Creating the view model calls refresh(), which fetches for the range
 * stored in State. Each result replaces State wholesale or through copy, so the UI always reads
 * one consistent snapshot. print() renders the current snapshot, raises isPrintPending and emits
 * the HTML on printJobs for a collector to print, and setIsPrintPending lets the caller lower the
 * flag again.
 */
package com.alrovo.cashbox.feature.report.presentation

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.R
import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.feature.report.ui.DateTimeRangeMs
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.DailyReport
import com.alrovo.cashbox.utils.MoneyFormatter
import io.ktor.client.plugins.ClientRequestException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ReportViewModel(
    val api: CashierApi
) : ViewModel() {

    /**
     * Defaults are evaluated per instance, so username is read from Configuration when the State
     * is built, and isLoading starts true so the first frame shows loading until the fetch started
     * in init finishes.
     */
    data class State(
        val isLoading: Boolean = true,
        val username: String = Configuration.user.login,
        var dateRange: DateTimeRangeMs = defaultTodayRange(),
        val isPrintPending: Boolean = false,
        val report: DailyReport = DailyReport(),
        val error: String? = null,
        val isAuthError: Boolean = false
    )

    companion object {
        /**
         * create ignores modelClass and always builds a ReportViewModel, so the unchecked cast
         * holds only when the requested class is ReportViewModel or one of its supertypes.
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = ReportViewModel(api) as T
            }
    }

    /**
     * With the default replay and buffer of zero, a value emitted while nothing collects is not
     * kept, and emit suspends until every active collector has taken it.
     */
    private val _printJobs = MutableSharedFlow<String>()
    val printJobs = _printJobs.asSharedFlow()

    val state = mutableStateOf(State())

    /**
     * Runs the first fetch on construction, using the default dateRange from State.
     */
    init { refresh() }

    fun fetchReport(range: DateTimeRangeMs) {
        // copy keeps the previous report, dateRange and isAuthError, so old figures stay visible
        // while the new request runs.
        state.value = state.value.copy(isLoading = true, error = null)

        val startMs = range.startMs
        val endMs = range.endMs

        // With either bound null, no request is made, and the else branch below ends loading.
        if(startMs != null && endMs != null){

            val dateFrom = Date(startMs)
            val dateTo = Date(endMs)
            // The coroutine is tied to viewModelScope and is cancelled when the view model is
            // cleared; if fetchReport is called again before it ends, whichever request finishes
            // last writes the final State.
            viewModelScope.launch {
                try{
                    val result = api.getDailyReport(dateFrom, dateTo)
                    // Only the first entry of the response is shown.
                    val report = result[0]
                    val username = Configuration.user.login
                    // A fresh State resets isPrintPending and isAuthError to their defaults and
                    // stores the range, so a later refresh() asks for the same period.
                    state.value = State(
                        isLoading = false,
                        username = username,
                        dateRange = range,
                        report = report,
                        error = null
                    )

                } catch (exception: ClientRequestException) {
                    // These three statuses set isAuthError; any other client error is shown as the
                    // error. Either way loading ends.
                    if(exception.response.status.value in listOf(401,403,422)){
                        // The error field was already cleared at the start of fetchReport, so only
                        // the auth flag marks this outcome, and dateRange keeps its earlier value.
                        state.value = state.value.copy(
                            isLoading = false,
                            isAuthError = true
                        )
                    } else {
                        // As with the auth case, dateRange is not updated here, so refresh() still
                        // asks for the previously stored range.
                        state.value = state.value.copy(isLoading = false, error = exception.message ?: "Unknown error")
                    }

                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    // Replaces the whole state but keeps the range asked for, so a later refresh()
                    // fetches it again.
                    state.value = State(
                        isLoading = false,
                        username = "unknown",
                        dateRange = range,
                        report = DailyReport(),
                        error = throwable.message ?: "Unknown error"
                    )
                }

            }
        } else {
            // No request is made, so the earlier report and stored range stay as they were.
            state.value = state.value.copy(isLoading = false)
        }
    }

    /**
     * Lets the caller lower the flag once a print job emitted by print() has been handled.
     */
    fun setIsPrintPending(isPrintPending: Boolean){
        state.value = state.value.copy(isPrintPending = isPrintPending)
    }

    fun refresh() {
        // The stored range changes only after a successful fetch or a generic failure, so a range
        // with a null bound is never stored and is never refetched.
        fetchReport(state.value.dateRange)
    }

    fun print(context: Context) {
        viewModelScope.launch {
            // The HTML is built from the State as it is when the coroutine starts; with an
            // incomplete range it is an empty string and is still emitted.
            val html = buildReportHtml(context, this@ReportViewModel.state.value)
            // The flag is raised before emit, which may suspend until collectors receive the job.
            state.value = state.value.copy(isPrintPending = true)
            _printJobs.emit(html)
        }
    }

    // Builds the printable HTML report; empty when the date range is incomplete.
    fun buildReportHtml(context: Context, state: State): String {
        // Used only for the creation timestamp; the range formatting below declares its own
        // formatters.
        val dateTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US)
        val report = state.report
        val totalIn = report.sumInAll
        val totalOut = report.sumOutAll
        val debt = report.sumPayoutAllPend
        // Example: sumInAll 1000, sumOutAll 600 and sumPayoutAllPend 150 give a gross total of
        // 400.
        val totalNetto = totalIn - totalOut
        // With the same figures, the net total subtracts the pending payouts as well: 1000 - (600
        // + 150) = 250.
        val totalNettoPend = totalIn - (totalOut + debt)
        val generalReport = context.getString(R.string.general_report)
        val totalIncome = context.getString(R.string.total_income)
        val totalPaid = context.getString(R.string.total_paid)
        val totalPendingPayment = context.getString(R.string.pending_payment)
        val grossTotal = context.getString(R.string.gross_total)
        val netTotal = context.getString(R.string.net_total)
        // SimpleDateFormat accepts a Number and treats it as epoch milliseconds, so the current
        // time is formatted directly.
        val createdAt = dateTimeFormat.format(System.currentTimeMillis())

        val startMs = state.dateRange.startMs
        val endMs = state.dateRange.endMs

        if (startMs == null || endMs == null) {
            return ""

        } else {

            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.US)
            val dateTimeFormat = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US)
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

            val dateFrom = Date(startMs)
            val dateTo = Date(endMs)

            // Days are compared as formatted in the default time zone; start 08:00:00 and end
            // 17:30:00 on one day print the date once and then 08:00:00 - 17:30:00, while ranges
            // over several days print both full timestamps joined by an em dash.
            val period = if (dateFormat.format(dateFrom) == dateFormat.format(dateTo)) {
                dateFormat.format(dateFrom) + " " + timeFormat.format(dateFrom) + " - " + timeFormat.format(dateTo)
            } else {
                dateTimeFormat.format(dateFrom) + " — " + dateTimeFormat.format(dateTo)
            }

            // The page is sized 80mm wide with auto height and zero margin, and the rows show
            // income, paid, pending, gross and net in that order; trim only drops the blank text
            // at both ends, so the inner lines keep their indentation.
            return """
            <!doctype html>
            <html lang="en">
              <head>
                <meta charset="utf-8">
                <title>General report</title>
                <style>
                  :root {
                    --fg: #111;
                    --muted: #555;
                    --bg: #fff;
                    --row: #f6f6f6;
                  }
                  
                  @page{size: 80mm auto; margin:0} html,body{margin:0}
            
                  body {
                    font-family: system-ui, Roboto, Arial, sans-serif;
                    color: var(--fg);
                    background: var(--bg);
                    display: flex;
                    flex-direction: column;
                    align-items: center;
                    margin: 24px;
                  }
            
                  h1 {
                    font-size: 20px;
                    margin: 0 0 8px;
                  }
            
                  h2 {
                    font-size: 18px;
                    margin: 0 0 8px;
                  }
            
                  .period {
                    color: var(--muted);
                    margin-bottom: 16px;
                  }
            
                  table {
                    width: 100%;
                    border-collapse: collapse;
                  }
            
                  th, td {
                    padding: 12px 14px;
                    border-bottom: 1px solid #ddd;
                    text-align: left;
                  }
            
                  tr:nth-child(even) {
                    background: var(--row);
                  }
            
                  .val {
                    font-weight: 600;
                    text-align: right;
                  }
            
                  .accent {
                    background: #eef6ff;
                  }
            
                  .header {
                    display: flex;
                    gap: 8px;
                    flex-direction: column;
                    align-items: center;
                  }
            
                  .header h3 {
                    font-size: 16px;
                    margin: 0;
                  }
                  .header span {
                    font-weight: bold;
                  }
                  .separator {
                    width: 100%;
                    margin: 0 0 24px 0;
                  }
                  .total-section {
                    display: flex;
                    width: 100%;
                    flex-direction: column;
                    gap: 16px;
                    margin-top: 24px;
                  }
            
                  .total {
                    display: flex;
                    box-sizing: border-box;
                    width: 100%;
                    justify-content: space-between;
                    padding: 0px 14px;
                    align-items: center;
                    font-weight: bold;
                    font-size: 15px;
                  }
            
                </style>
              </head>
              <body>
                <header class="header">
                  <h3>${Configuration.user.login}</h3>
                  <span>${createdAt}</span>
                  <div class="period">${period}</div>
                </header>
                <hr class="separator"/>
                <h2>${generalReport}</h2>
                <table>
                  <tr class="accent">
                    <td>${totalIncome}</td>
                    <td class="val">${money(totalIn)}</td>
                  </tr>
                  <tr>
                    <td>${totalPaid}</td>
                    <td class="val">${money(totalOut)}</td>
                  </tr>
                  <tr>
                    <td>${totalPendingPayment}</td>
                    <td class="val">${money(debt)}</td>
                  </tr>
                  <tr>
                    <td><b>${grossTotal}</b></td>
                    <td class="val">${money(totalNetto)}</td>
                  </tr>
                  <tr>
                    <td><b>${netTotal}</b></td>
                    <td class="val">${money(totalNettoPend)}</td>
                  </tr>
                </table>
              </body>
            </html>
            """.trim()
        }
    }

    /**
     * Every amount in the report goes through the same full currency format.
     */
    private fun money(v: Double): String =  MoneyFormatter.formatCurrencyFull(v)

}
