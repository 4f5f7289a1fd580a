package unnamed

/**
 * The service URLs of the repositories that implement it, each built on the environment's base
 * URL (the `backend.url` setting).
 */
interface ApiUrls {

    /** The catalog service (product short info). */
    fun getApiCatalog(enviromentConfig: Environment): String = "${enviromentConfig.baseUrl()}/catalog"

    /** The discount club service (myDiscount, fastLogin, geteventlevelgoal). */
    fun getApiMyDiscount(enviromentConfig: Environment): String = "${enviromentConfig.baseUrl()}/md"

    /** The turn service (turn at the checkout). */
    fun getApiTurn(enviroment: Environment): String = "${enviroment.baseUrl()}/turn"

    fun postSitesUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnsites"

    fun postStatusLinesUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnstatuslines"

    fun postTicketUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnticket"

    fun postStatusTicketUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnstatusticket"

    fun postCancelTicketUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turncancelticket"

    fun postDeviceUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turndevice"

    fun postRegisterDeviceUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnregisterdevice"

    fun postUpdateDeviceUrl(enviroment: Environment): String = "${getApiTurn(enviroment)}/turnupdatedevice"

    fun postBookAppointment(enviroment: Environment): String = "${getApiTurn(enviroment)}/bookappointment"

    fun postCancelAppointment(enviroment: Environment): String = "${getApiTurn(enviroment)}/cancelappointment"

    fun postGetDaySchedule(enviroment: Environment): String = "${getApiTurn(enviroment)}/getdayschedule"

    /** The appointment of [date] of the user with that document; the name comes last. */
    fun getAppointmentByUserAndDate(
        enviroment: Environment,
        date: String,
        documentType: String,
        documentNumber: String
    ): String = "${getApiTurn(enviroment)}/$date/$documentType/$documentNumber/appointmentbyuseranddate"

    /** The SOAT consult (mandatory vehicle insurance). */
    fun getSoatUrl(enviroment: Environment): String = "${enviroment.baseUrl()}/soat/getsoat"

    /** The price checker (check price): the store whose coverage holds a position, its cities, a barcode's price. */
    fun getApiCheckPrice(enviroment: Environment): String = "${enviroment.baseUrl()}/checkprice"

    fun getCoverageUrl(enviroment: Environment): String = "${getApiCheckPrice(enviroment)}/coveragestore"

    fun getCitiesCheckPrice(enviroment: Environment, partnerId: String): String = "${getApiCheckPrice(enviroment)}/citiescheckprice/$partnerId"

    fun postCheckPrice(enviroment: Environment): String = "${getApiCheckPrice(enviroment)}/checkprice"
}
