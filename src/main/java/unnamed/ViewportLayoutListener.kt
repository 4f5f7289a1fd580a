package unnamed

import android.view.View
import com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment

/**
 * The QR reader's view finder laid out: the viewport's hole is placed over it (its position on
 * screen less the status bar, inset by the rounded corner).
 */
class ViewportLayoutListener(
    private val viewPortPosition: IntArray,
    private val viewPortDimension: FloatArray,
    private val fragment: WalletQRCodeReaderFragment,
    private val statusBarHeight: Int,
    private val roundCorner: Float
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.getLocationOnScreen(viewPortPosition)
        viewPortDimension[0] = v.width.toFloat()
        viewPortDimension[1] = v.height.toFloat()
        val density = v.resources.displayMetrics.densityDpi / 160f
        fragment.binding.viewPortHole.apply {
            setyCoord(viewPortPosition[1].toFloat() - statusBarHeight + roundCorner - density * 60f)
            setxCoord(viewPortPosition[0] + roundCorner)
            setWidth(viewPortDimension[0] - roundCorner * 2f)
            setHeight(viewPortDimension[1] - roundCorner * 2f)
        }
    }
}
