/*
 * Carousel that adds background and text colour strings with hex defaults. It always hands null
 * products to Carousel.
 */
package com.syverio.appcompania.models.myshopping.alimentos

data class CarouselFrequentProducts (
    override var visible: Boolean = false,
    override var title: String? = "",
    var colorBackground: String? = "#FFFFFF",
    var colorText: String? = "#231F20"
): Carousel(visible, title, null)
