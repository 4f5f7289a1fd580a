package unnamed

/** Category paths ("/Mercado/Frutas/"): the name at a level (1 = department). */
object CategoryUtils {
    fun getCategoryLevel(categoryPath: String?, level: Int): String = categoryLevel(categoryPath, level)

    fun getCategory(categoryPath: String?, level: Int): String = categoryLevel(categoryPath, level)
}
