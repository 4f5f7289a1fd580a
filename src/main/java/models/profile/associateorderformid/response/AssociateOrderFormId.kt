package models.profile.associateorderformid.response

/** The order form associated with the user, as stored under "orderForm" (AssociationResult). */
typealias AssociateOrderFormId = unnamed.AssociationResult
