package unnamed

/** What a recipe source answers with: the repository hands each response to its result handler. */
interface BaseRecipeCallback
