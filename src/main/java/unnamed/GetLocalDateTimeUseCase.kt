package unnamed

import java.time.LocalDateTime as JavaLocalDateTime

/** The device's current date and time. */
class GetLocalDateTimeUseCase {
    fun execute(): JavaLocalDateTime = JavaLocalDateTime.now()
}
