/*
 * Runs a countdown that publishes remaining time to chronometerData once a second.
 * startChronometer stores the start and end strings and asks GetDateUseCase for the date; the
 * answer comes back through onDateReceived, which starts the loop, or through onError, which
 * publishes a stopped zero. Each loop pass first checks that the start has come, then computes
 * time left until the end. The loop stops only when a published ChronometerData has running set to
 * false.
 */
package com.syverio.appcompania.viewmodels.common

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BaseViewModel
import unnamed.ChronometerData
import unnamed.GetChronometerUseCase
import unnamed.GetDateUseCase
import unnamed.ServiceError
import unnamed.cleanDate
import unnamed.currentDate
import unnamed.localServerTime
import unnamed.toChronometer

class ChronometerViewModel(
    private val getDateUseCase: GetDateUseCase,
    private val getChronometerUseCase: GetChronometerUseCase
) :
    BaseViewModel(),
    GetDateUseCase.Callback {

    val chronometerData = MutableLiveData<ChronometerData>()

    private var startDate = ""
    private var endDate = ""
    /**
     * Set true again by each startChronometer; afterwards changed only through chronometerModel.
     */
    private var running = true

    /** Counts down from now on the server's clock to [end], once [start] has come. */
    fun startChronometer(start: String, end: String) {
        startDate = start
        endDate = end
        running = true
        // Must run after startDate and endDate are set, because the loop reads those fields on
        // every pass.
        getDateUseCase(this)
    }

    override fun onDateReceived(datePair: Pair<Date, Long>) {
        viewModelScope.launch {
            while (running) {
                // Every publish goes through here, so a stopped chronometer also ends the while
                // loop.
                val chronometerModel: (ChronometerData) -> Unit = { chronometer ->
                    running = chronometer.running
                    this@ChronometerViewModel.chronometerData.value = chronometer
                }
                // El cronómetro solo corre si la fecha de inicio ya llegó
                val started = try {
                    if (startDate.isNotEmpty()) {
                        val cleanStart = cleanDate(startDate)
                        // Only dates like 2024-01-01T10:00:00.000Z, after cleanDate, parse, and
                        // they are read as UTC.
                        val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                        format.timeZone = TimeZone.getTimeZone("UTC")
                        val start: Date? = format.parse(cleanStart)
                        val now: Date? = currentDate()
                        start != null && now != null && now >= start
                    } else {
                        // With no start date the loop keeps waiting every second and never
                        // publishes.
                        false
                    }
                } catch (e: Exception) {
                    // If the start date can't be parsed, the timer counts as not started, so
                    // nothing is published and the loop keeps polling.
                    false
                }
                if (started) {
                    val cleanEnd = cleanDate(endDate)
                    val serverTime = localServerTime
                    val now: Date? = currentDate()
                    // Without localServerTime this pass publishes nothing and the loop tries again
                    // a second later.
                    if (serverTime != null) {
                        try {
                            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                            format.timeZone = TimeZone.getTimeZone("UTC")
                            val end: Date? = format.parse(cleanEnd)
                            // Once the end has passed, publishing a stopped zero ends the loop.
                            if (currentDate()?.after(end) == true) {
                                chronometerModel(toChronometer(0L, false))
                            } else {
                                // If the end is 10:00:05.000 and now is 10:00:00.000, then 5000 ms
                                // is passed with running true.
                                chronometerModel(toChronometer((end?.time ?: 0L) - (now?.time ?: 0L), true))
                            }
                        } catch (e: Exception) {
                            // If the end date can't be parsed, the timer is published as zero and
                            // stopped, which also ends the loop.
                            chronometerModel(
                                ChronometerData(
                                    TimeUnit.MILLISECONDS.toDays(0L),
                                    TimeUnit.MILLISECONDS.toHours(0L) % 24,
                                    TimeUnit.MILLISECONDS.toMinutes(0L) % 60,
                                    TimeUnit.MILLISECONDS.toSeconds(0L) % 60,
                                    false
                                )
                            )
                        }
                    }
                }
                // Espera un segundo (1000 milisegundos) antes de la siguiente iteración
                delay(1000)
            }
        }
    }

    override fun onError(errors: List<ServiceError>) {

        // Si no se puede obtener la hora, publica un cronómetro en cero y detenido
        Log.d("LocalServerDateTime", "Error :: ${errors[0].message}")
        // All fields come out zero, with running false.
        val chronometer = ChronometerData(
            TimeUnit.MILLISECONDS.toDays(0L),
            TimeUnit.MILLISECONDS.toHours(0L) % 24,
            TimeUnit.MILLISECONDS.toMinutes(0L) % 60,
            TimeUnit.MILLISECONDS.toSeconds(0L) % 60,
            false
        )
        chronometerData.value = chronometer
    }
}
