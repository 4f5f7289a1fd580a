/*
 * Decodes a GetEventLevelGoalResponse, aliased on import, and passes its EventLevelGoal to success
 * or its errors to failure after closing the HTTP client.
 */
package repository.mydiscount

import unnamed.EventLevelGoal
import unnamed.GetEventLevelGoalResponse as EventLevelGoalResponse
import io.ktor.client.HttpClient
import unnamed.ServiceError

internal suspend fun MyDiscountRepository.getEventLevelGoalCallback(
        jsonResponse: String,
        api: HttpClient,
        success: (EventLevelGoal) -> Unit,
        failure: (List<ServiceError>) -> Unit
) {
    val eventLevelGoalResponse = json.decodeFromString<EventLevelGoalResponse>(jsonResponse)
    // Closing happens in both branches, so the client is released whichever callback runs.
    if (eventLevelGoalResponse.errors.isEmpty() && eventLevelGoalResponse.data != null) {
        // Success
        api.close()
        success(eventLevelGoalResponse.data!!)
    } else {
        // Failure
        api.close()
        failure(eventLevelGoalResponse.errors)

    }
}
