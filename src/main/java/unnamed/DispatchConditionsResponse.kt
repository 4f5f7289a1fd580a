package unnamed

/** The dispatch conditions reply the catalog decodes (models.catalog's GetDispatchConditionsResponse). */
typealias DispatchConditionsResponse = models.catalog.getdispatchconditions.response.GetDispatchConditionsResponse
