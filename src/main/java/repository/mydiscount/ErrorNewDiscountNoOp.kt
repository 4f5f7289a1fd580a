/*
 * Gives callers that need a no-argument callback one that does nothing.
 */
package repository.mydiscount

internal val errorNewDiscountNoOp: () -> Unit = {}
