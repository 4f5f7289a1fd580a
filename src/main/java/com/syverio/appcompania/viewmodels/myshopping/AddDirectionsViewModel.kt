/*
 * Manages a product's directions comment, which is kept in two places: a local comment store and
 * an order-form text, where the comment sits inside "Indicaciones: '...'". handleEvent turns each
 * screen event into state updates and store writes. Typing an empty comment clears both stores,
 * submitting or confirming saves through saveComment, and ReadComment returns the order-form
 * comment, falling back to the local one. Screen state changes only through updateState, by
 * copying the current AddDirectionsState.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.R
import unnamed.AddCommentToLocalOrderFormUseCase
import unnamed.AddCommentToLocalUseCase
import unnamed.AddDirectionsEvent
import unnamed.AddDirectionsState
import unnamed.BaseStateViewModel
import unnamed.CleanCommentInLocalUseCase
import unnamed.CleanCommentInOrderFormUseCase
import unnamed.FetchCommentFromLocalOrderFormUseCase
import unnamed.FetchCommentFromLocalUseCase
import unnamed.UpdateStateCommentLength
import unnamed.UpdateStateEmptyComment
import unnamed.UpdateStateShowMessage
import unnamed.Visibility
import unnamed.cleanComment

class AddDirectionsViewModel(
    val fetchCommentProductFromLocalOrderFormUseCase: FetchCommentFromLocalOrderFormUseCase,
    val addCommentToProductInLocalUseCase: AddCommentToLocalUseCase,
    val addCommentToProductInLocalOrderFormUseCase: AddCommentToLocalOrderFormUseCase,
    val cleanCommentToProductInLocalUseCase: CleanCommentInLocalUseCase,
    val cleanCommentToProductInOrderFormUseCase: CleanCommentInOrderFormUseCase,
    val fetchCommentProductFromLocalUseCase: FetchCommentFromLocalUseCase
) : BaseStateViewModel<AddDirectionsState, AddDirectionsEvent>(AddDirectionsState()) {


    /**
     * A non-empty comment switches the state to the "added" look, with the comment as its subtitle
     * and blue colours and background, and then writes the comment to both stores. A null or empty
     * comment stores nothing and only restores the "Agregar indicaciones" title.
     */
    private fun saveComment(comment:String?,productId:String){
        if (!comment.isNullOrEmpty()){
            updateState(null) {
                copy(
                    titles = titles.copy(
                        firstTitle = "Indicaciones agregadas",
                        firstSubTitle = comment,
                        titleColor = "#45B8DC"
                    ),
                    firstSubTitleVisibility = Visibility.VISIBLE,
                    secondSubTitleVisibility = Visibility.INVISIBLE,
                    secondTitleColorId = Visibility.VISIBLE,
                    close = Visibility.INVISIBLE,
                    firstTitleColoId = Visibility.VISIBLE,
                    background = R.drawable.border_blue_light,
                    cleanComment = false
                )
            }

            var storeComment = comment
            addCommentToProductInLocalUseCase.add(productId,comment)
            val cleanCommentOrderFormDesign = fetchCommentProductFromLocalOrderFormUseCase.fetch(productId)

            // When the order-form text already has the label, only the quoted part is swapped. For
            // example, "Talla M Indicaciones: 'old'" saved with "sin sal" becomes "Talla M
            // Indicaciones: 'sin sal'". escapeReplacement keeps any $ or \ in the comment literal.
            // Without the label, the bare comment is stored.
            if (cleanCommentOrderFormDesign.contains("Indicaciones:")){
                val regex = "Indicaciones:\\s*'([^']*)'".toRegex()
                storeComment = regex.replace(
                    cleanCommentOrderFormDesign,
                    "Indicaciones: '${Regex.escapeReplacement(storeComment)}'"
                )
            }

            addCommentToProductInLocalOrderFormUseCase.repository.addComment(
                addCommentToProductInLocalOrderFormUseCase.context,
                productId,
                storeComment
            )
        }else{
            updateState(null) {
                copy(
                    titles = titles.copy(
                        firstTitle = "Agregar indicaciones",
                        titleColor = "#231F20"
                    ),
                    close = Visibility.GONE,
                    firstSubTitleVisibility = Visibility.INVISIBLE,
                    secondTitleColorId = Visibility.GONE,
                    cleanComment = false
                )
            }
        }
    }

    override fun handleEvent(event: AddDirectionsEvent) {
        when(event){
            is AddDirectionsEvent.CommentChanged -> {
                val comment = event.text
                val productId = event.productId
                val length = comment?.length ?: 0
                // Any non-empty text only updates the length state. The stores are written on
                // submit or confirm, not while typing.
                if (comment != null && length >= 1) {
                    updateState(null, UpdateStateCommentLength(length, comment))
                } else {
                    updateState(null, UpdateStateEmptyComment.instance)

                    // Emptying the field removes the local comment at once, as well as the
                    // order-form part below.
                    cleanCommentToProductInLocalUseCase.repository.cleanComment(
                        cleanCommentToProductInLocalUseCase.context,
                        productId
                    )

                    val cleanCommentOrderFormDesign = fetchCommentProductFromLocalOrderFormUseCase.fetch(productId)
                    // Clearing keeps the label and only empties the quotes, so "Talla M
                    // Indicaciones: 'x'" becomes "Talla M Indicaciones: ''". An order-form text
                    // without the label holds the bare comment and becomes empty.
                    val updateCleanComment = if (cleanCommentOrderFormDesign.contains("Indicaciones:")){
                        val regex = "Indicaciones: '[^']*'".toRegex()
                        regex.replace(cleanCommentOrderFormDesign, "Indicaciones: ''")
                    }else{ "" }

                    cleanCommentToProductInOrderFormUseCase.update(productId,updateCleanComment)
                }
            }

            is AddDirectionsEvent.SubmitComment -> {
              // With showMessage set, only the message state is posted and nothing is stored. Only
              // ConfirmComment, or SubmitComment without showMessage, reaches saveComment.
              if (event.showMessage){
                  updateState(null, UpdateStateShowMessage(event.comment))
              }else{
                  saveComment(event.comment,event.productId)
              }
            }

            is AddDirectionsEvent.ConfirmComment ->{
                saveComment(event.comment,event.productId)
            }


            is AddDirectionsEvent.ReadComment -> {
                val commentFromOrderForm = fetchCommentProductFromLocalOrderFormUseCase.fetch(event.productId)

                // The order-form comment is cleaned only when its text mentions "Indicaciones". If
                // the result is empty, for example because the order form holds no comment, the
                // local store is read instead. Whatever is found is passed to the event's
                // callback.
                val currentComment =
                    if (commentFromOrderForm.contains("Indicaciones")){
                        commentFromOrderForm.cleanComment()
                    }else{
                        commentFromOrderForm
                    }

                val commentToShow = if (currentComment.isEmpty()){
                    val local = fetchCommentProductFromLocalUseCase.fetch(event.productId)
                    local
                }else{
                    currentComment
                }

                event.onResult(commentToShow)
            }
        }
    }
}
