package unnamed

/** The countdown of a remaining time. */
class GetChronometerUseCase {
    operator fun invoke(millis: Long, running: Boolean): ChronometerData = toChronometer(millis, running)
}
