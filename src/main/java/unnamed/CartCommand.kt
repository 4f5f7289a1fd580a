package unnamed

/** A cart action the product page has under way (none, or adding the first unit of a food item). */
enum class CartCommand {
    NO_COMMAND,
    FOOD_ADD_TO_CART_FIRST_ITEM
}
