package unnamed

/** Whether a view of a state is shown, hidden keeping its room, or gone. */
enum class Visibility { VISIBLE, INVISIBLE, GONE }
