package unnamed

/** The level-th part (from 1) of a category path such as "/mercado/despensa/arroz/"; empty if missing. */
fun categoryLevel(categoryPath: String?, level: Int): String =
    categoryPath?.split('/')?.filter { it.isNotBlank() }?.getOrNull(level - 1) ?: ""
