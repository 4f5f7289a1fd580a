package unnamed

/** What the directions screen shows: its titles, which parts are visible, the comment typed and its length. */
data class AddDirectionsState(
    val titles: Titles = Titles(),
    val firstSubTitleVisibility: Visibility = Visibility.INVISIBLE,
    val secondSubTitleVisibility: Visibility = Visibility.VISIBLE,
    val secondTitleColorId: Visibility = Visibility.GONE,
    val close: Visibility = Visibility.GONE,
    val firstTitleColoId: Visibility = Visibility.GONE,
    val background: Int = 0,
    val cleanComment: Boolean = false,
    val comment: String = "",
    val commentLength: Int = 0,
    val showMessage: Boolean = false
) {
    data class Titles(
        val firstTitle: String = "Agregar indicaciones",
        val firstSubTitle: String = "",
        val titleColor: String = "#231F20"
    )
}
