/*
 * Draws Mi descuento's wow home in Compose from NewMyDiscountViewModel. The ui state and the
 * selected department come in as Compose state. The view model's LiveData values are watched by
 * plain observers that bump a local counter, so the parts that read that counter are drawn again
 * after coupons change in place. Department taps write the selected index back to the view model,
 * and each coupon's toggle sends an action to it.
 */
package com.syverio.appcompania.views.newmydiscount.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import unnamed.NewMyDiscountUiState

/**
 * Used for the header background, the chosen department, the profit and the toggle text.
 */
private val Blue = Color(0xFF1C3B8C)

/**
 * Mi descuento's "wow" home: its title, how many coupons are active and what the cart holds, the
 * departments of the coupons (the one chosen highlighted) and that department's coupons, each with
 * "Activar" / "Desactivar" (a group shows how many coupons it holds). The coupons in
 * [categoryKeys] come first. With no coupons at all [onNoResults] is told; without connection the
 * screen says so.
 */
@Composable
fun NewMyDiscountHomeWowScreen(
    viewModel: NewMyDiscountViewModel,
    categoryKeys: Set<String>,
    onNoResults: () -> Unit
) {
    // Each new ui state or department index redraws the screen.
    val state by viewModel.uiState.collectAsState()
    val departmentIndex by viewModel.selectedDepartmentIndex.collectAsState()
    // The coupons are changed in place (activation): each change draws the screen again.
    var version by remember { mutableIntStateOf(0) }
    // Holds 1 while the last showNetworkError value was true; null or false sets it to 0.
    var networkError by remember { mutableIntStateOf(0) }
    // Keyed on viewModel, the observers are added once. They are removed on leaving the screen or
    // when another view model comes, so observeForever does not keep them alive past the screen.
    DisposableEffect(viewModel) {
        val updated = Observer<Boolean?> { if (it == true) version++ }
        // Any new count text, null included, redraws.
        val count = Observer<String?> { version++ }
        val offline = Observer<Boolean?> { networkError = if (it == true) 1 else 0 }
        viewModel.isCouponsUpdated.observeForever(updated)
        viewModel.activatedCountText.observeForever(count)
        viewModel.showNetworkError.observeForever(offline)
        viewModel.cartCountText.observeForever(count)
        onDispose {
            viewModel.isCouponsUpdated.removeObserver(updated)
            viewModel.activatedCountText.removeObserver(count)
            viewModel.showNetworkError.removeObserver(offline)
            viewModel.cartCountText.removeObserver(count)
        }
    }
    val content = state as? NewMyDiscountUiState.Content
    // Keyed on content, the call happens once per new empty state, not on each redraw.
    if (content != null && content.discounts.isEmpty()) LaunchedEffect(content) { onNoResults() }

    Column(Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState())) {
        Column(Modifier.fillMaxWidth().background(Blue).padding(16.dp)) {
            BasicText(stringResource(R.string.new_my_discount_title), style = TextStyle(color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold))
            // Read again on each change of the coupons.
            val active = version.let { viewModel.countActiveCoupons() }
            BasicText(stringResource(R.string.new_my_discount_wow_active, active), style = TextStyle(color = Color.White))
            // Shows "0" until cartCountText has a value.
            val cartCount = version.let { viewModel.cartCountText.value ?: "0" }
            BasicText(stringResource(R.string.new_my_discount_wow_cart, cartCount), style = TextStyle(color = Color.White))
        }
        if (networkError == 1) BasicText(stringResource(R.string.new_my_discount_network_error), Modifier.padding(16.dp))
        // Without a Content state, only the header and the network notice show.
        if (content == null) return@Column
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            content.departments.forEachIndexed { index, name ->
                BasicText(
                    name,
                    Modifier.padding(8.dp).clickable { viewModel.selectedDepartmentIndex.value = index },
                    style = TextStyle(color = if (index == departmentIndex) Blue else Color.Gray, fontWeight = if (index == departmentIndex) FontWeight.Bold else FontWeight.Normal)
                )
            }
        }
        // An index past the last department gives null instead of throwing.
        val department = content.departments.getOrNull(departmentIndex)
        // sortedBy is stable: coupons of categories A, B, C in that order, with categoryKeys {C},
        // come out as C, A, B.
        val coupons = content.discounts.filter { it.depto == department }
            .sortedBy { if (it.category in categoryKeys) 0 else 1 }
        // Reading version here ties the coupon rows to in-place changes of the coupons.
        version.let { coupons.forEach { Coupon(viewModel, it) } }
    }
}

@Composable
private fun Coupon(viewModel: NewMyDiscountViewModel, coupon: DiscountModel) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(Modifier.weight(1f)) {
            BasicText(coupon.brand, style = TextStyle(fontWeight = FontWeight.Bold))
            // A typeView of 3 shows the size of innerDiscount where other coupons show their
            // description.
            BasicText(if (coupon.typeView == 3) stringResource(R.string.new_my_discount_grouped_count, coupon.innerDiscount.size) else coupon.couponDescription)
            BasicText(coupon.couponProfit, style = TextStyle(color = Blue))
        }
        // Coupons with typeView 3 and coming-soon coupons get no toggle.
        if (coupon.typeView != 3 && !coupon.isComingSoon) BasicText(
            stringResource(if (coupon.active) R.string.new_my_discount_deactivate else R.string.new_my_discount_activate),
            Modifier.padding(8.dp).clickable {
                // The same action goes out whether the coupon is active or not, carrying the
                // coupon's plu, code and dhCouponId to the view model.
                viewModel.onAction(DiscountAdpaterAction(coupon.pluNumber, coupon.code, dhCouponId = coupon.dhCouponId, actionType = 1))
            },
            style = TextStyle(color = Blue, fontWeight = FontWeight.Bold)
        )
    }
}
