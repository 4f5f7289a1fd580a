package unnamed

import com.syverio.appcompania.models.fashion.PdpProductColor

/** The colours of a fashion product, one chip each; the chosen one goes to selection. */
class ProductVariantColors(val colors: List<PdpProductColor>) : ChipAdapter({ colors.map { it.color to it.enabled } })
