package unnamed

/** The results of a search, as the search view model holds them. */
class SearchResults
