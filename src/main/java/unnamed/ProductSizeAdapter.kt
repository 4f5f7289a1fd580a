package unnamed

import com.syverio.appcompania.models.fashion.PdpProductSize

/** The sizes of a fashion product, one chip each; the chosen one goes to selection. */
class ProductSizeAdapter(val sizes: List<PdpProductSize>) : ChipAdapter({ sizes.map { it.sizeName to it.enabled } })
