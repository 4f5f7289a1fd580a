package unnamed

/** The cities of one department. */
data class DepartmentCities(
    val departmentId: String,
    val cities: List<City>
)
