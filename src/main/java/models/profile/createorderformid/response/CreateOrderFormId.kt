package models.profile.createorderformid.response

/** The order form createorderformid returns (AssociationResult, as ProfileRepository decodes it). */
typealias CreateOrderFormId = unnamed.AssociationResult
