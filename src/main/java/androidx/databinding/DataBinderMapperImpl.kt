/*
 * Turns a layout id and an already-inflated view into that layout's binding. getDataBinder picks
 * the branch by id and calls the binding class's bind with the same view and component. A layout
 * id with no branch gets null, and so does any request through the multi-root overload, so callers
 * must handle a missing binding. getLayoutId and convertBrIdToString give fixed answers and look
 * nothing up. The bind methods shown here find their child views at once, so a layout that lacks
 * an expected id fails when it is bound.
 */
package androidx.databinding

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ActivityPdfViewerBinding
import com.syverio.appcompania.databinding.FragmentNewMyDiscountHostBinding
import unnamed.CodeOtpBinding
import unnamed.CreateAccountBinding
import unnamed.CreatePasswordBinding
import unnamed.FragmentAuthenticationCodeOtpBinding
import unnamed.FragmentAuthenticationLoginWithPasswordBinding
import unnamed.FragmentAuthenticationNewPasswordBinding
import unnamed.FragmentAuthenticationRecoverPasswordEmailBinding
import unnamed.LoginBinding
import unnamed.FragmentAuthenticationAccessBinding
import unnamed.FragmentMyListsBinding
import unnamed.FragmentAlternativeLoginCreateAccountBinding
import unnamed.FragmentAlternativeLoginNewPasswordBinding
import unnamed.FragmentAlternativeLoginRecoverPasswordEmailBinding
import unnamed.FragmentAlternativeLoginSendOtpBinding
import unnamed.FragmentAlternativeLoginWithPasswordBinding
import unnamed.OutOfServiceFragmentBinding
import unnamed.FragmentStickersBinding
import unnamed.PuntosColombiaBinding
// profile
import unnamed.DeliveryOrdersRecieveOrderBinding
import unnamed.FragmentOrdersListBinding
import unnamed.FragmentOrderDetailBinding
import unnamed.CreditCardBinding
import unnamed.LegalTermsBinding
import unnamed.ProfileBinding
import unnamed.FragmentMyShoppingHomeBinding

/**
 * Maps each layout that the app inflates through DataBindingUtil to its binding class (the
 * data-binding compiler generates this class in a Gradle build).
 */
class DataBinderMapperImpl : DataBinderMapper() {

    /**
     * Dispatches on layoutId alone and never checks the view against that layout. For the bindings
     * shown here, a lookup that finds nothing throws as soon as its non-null property is set.
     * bindingComponent may be null and is passed on unchanged. An id missing from this when falls
     * to the else branch and returns null.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            // Layout names and binding class names do not always match (create_account gives
            // CreateAccountBinding, login_otp gives LoginBinding). To change a screen's binding,
            // use the class named in its branch, not one derived from the layout file name.
            R.layout.fragment_authentication_access -> FragmentAuthenticationAccessBinding.bind(view, bindingComponent)
            // Builds ActivityPdfViewerBinding, whose constructor finds the toolbar, progress bar
            // and containers right away.
            R.layout.activity_pdf_viewer -> ActivityPdfViewerBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_create_account -> CreateAccountBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_login_otp -> LoginBinding.bind(view, bindingComponent)
            // The two code-entry screens use different classes: this one uses
            // FragmentAuthenticationCodeOtpBinding, and the alternative-login one uses
            // CodeOtpBinding.
            R.layout.fragment_authentication_code_otp -> FragmentAuthenticationCodeOtpBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_login_with_password -> FragmentAuthenticationLoginWithPasswordBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_recover_password_email -> FragmentAuthenticationRecoverPasswordEmailBinding.bind(view, bindingComponent)
            R.layout.fragment_authentication_new_password -> FragmentAuthenticationNewPasswordBinding.bind(view, bindingComponent)
            // CreatePasswordBinding also serves fragment_alternative_login_create_password below.
            // Both layouts must therefore carry the views that class reads, and an id change in
            // one layout has to be made in the other as well.
            R.layout.fragment_authentication_create_password -> CreatePasswordBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_send_otp -> FragmentAlternativeLoginSendOtpBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_code_otp -> CodeOtpBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_with_password -> FragmentAlternativeLoginWithPasswordBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_create_account -> FragmentAlternativeLoginCreateAccountBinding.bind(view, bindingComponent)
            // Uses the same class as the authentication create-password branch; the two layout ids
            // stay distinct, so each screen still inflates its own XML.
            R.layout.fragment_alternative_login_create_password -> CreatePasswordBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_new_password -> FragmentAlternativeLoginNewPasswordBinding.bind(view, bindingComponent)
            R.layout.fragment_alternative_login_recover_password_email -> FragmentAlternativeLoginRecoverPasswordEmailBinding.bind(view, bindingComponent)
            R.layout.out_of_service_fragment -> OutOfServiceFragmentBinding.bind(view, bindingComponent)
            R.layout.fragment_stickers -> FragmentStickersBinding.bind(view, bindingComponent)
            // fragment_puntos_colombia maps to PuntosColombiaBinding, again without the Fragment
            // prefix.
            R.layout.fragment_puntos_colombia -> PuntosColombiaBinding.bind(view, bindingComponent)
            // profile
            R.layout.fragment_delivery_orders_recieve_order -> DeliveryOrdersRecieveOrderBinding.bind(view, bindingComponent)
            // From here on, many bindings from the unnamed package are named in full instead of
            // imported; both forms make the same bind(view, component) call.
            R.layout.fragment_delivery_orders_my_address -> unnamed.FragmentDeliveryOrdersMyAddressBinding.bind(view, bindingComponent)
            R.layout.fragment_delivery_orders_add_address -> unnamed.DeliveryOrdersAddAddressBinding.bind(view, bindingComponent)
            R.layout.fragment_delivery_order_select_shop -> unnamed.FragmentDeliveryOrderSelectShopBinding.bind(view, bindingComponent)
            R.layout.fragment_delivery_order_shop -> unnamed.FragmentDeliveryOrderShopBinding.bind(view, bindingComponent)
            R.layout.fragment_delivery_orders_edit_address -> unnamed.DeliveryOrdersEditAddressBinding.bind(view, bindingComponent)
            R.layout.fragment_profile -> ProfileBinding.bind(view, bindingComponent)
            R.layout.fragment_orders_list -> FragmentOrdersListBinding.bind(view, bindingComponent)
            R.layout.fragment_order_detail -> FragmentOrderDetailBinding.bind(view, bindingComponent)
            R.layout.fragment_profile_credit_card -> CreditCardBinding.bind(view, bindingComponent)
            R.layout.fragment_profile_legal_terms -> LegalTermsBinding.bind(view, bindingComponent)
            R.layout.fragment_my_shopping_home -> FragmentMyShoppingHomeBinding.bind(view, bindingComponent)
            // The profile's my-lists screen uses FragmentMyListsBinding, while
            // fragment_plp_my_lists and fragment_my_lists_form further down have classes of their
            // own.
            R.layout.fragment_profile_my_lists -> FragmentMyListsBinding.bind(view, bindingComponent)
            // plp
            R.layout.fragment_my_shopping_categories -> unnamed.FragmentMyShoppingCategoriesBinding.bind(view, bindingComponent)
            // turn
            R.layout.fragment_turn_splash -> unnamed.FragmentTurnSplashBinding.bind(view, bindingComponent)
            // fragment_turn_dependencies_list maps to TurnDependenciesListBinding, without the
            // Fragment prefix.
            R.layout.fragment_turn_dependencies_list -> unnamed.TurnDependenciesListBinding.bind(view, bindingComponent)
            R.layout.fragment_turn_reserve -> unnamed.FragmentTurnReserveBinding.bind(view, bindingComponent)
            R.layout.fragment_turn_cash_number -> unnamed.TurnCashNumberBinding.bind(view, bindingComponent)
            // wallet money screens
            R.layout.fragment_wallet_send_confirm -> unnamed.WalletSendConfirmBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_qr_confirmation -> unnamed.FragmentWalletQrConfirmationBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_cashout -> unnamed.FragmentWalletCashoutBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_movements -> unnamed.FragmentWalletMovementsBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_help -> unnamed.FragmentWalletHelpBinding.bind(view, bindingComponent)
            // soat
            R.layout.fragment_soat_lobby -> unnamed.SoatLobbyBinding.bind(view, bindingComponent)
            R.layout.fragment_soat_consult -> unnamed.FragmentSoatConsultBinding.bind(view, bindingComponent)
            R.layout.fragment_soat_image -> unnamed.SoatImageBinding.bind(view, bindingComponent)
            R.layout.fragment_soat_list -> unnamed.SoatListBinding.bind(view, bindingComponent)
            R.layout.fragment_soat_buy -> unnamed.FragmentSoatBuyBinding.bind(view, bindingComponent)
            // healthy life
            R.layout.fragment_healthy_life_splash -> unnamed.FragmentHealthyLifeSplashBinding.bind(view, bindingComponent)
            // This class, from the app's own databinding package, is named in full; it adds a top
            // bar and a continue button to ViewModelBinding.
            R.layout.fragment_healthy_life_welcome -> com.syverio.appcompania.databinding.FragmentHealthyLifeWelcomeBinding.bind(view, bindingComponent)
            R.layout.fragment_healthy_life_personal_info -> unnamed.HealthyLifePersonalInfoBinding.bind(view, bindingComponent)
            R.layout.fragment_healthy_life_results -> unnamed.FragmentHealthyLifeResultsBinding.bind(view, bindingComponent)
            R.layout.fragment_healthy_life_food_detail -> unnamed.FragmentHealthyLifeFoodDetailBinding.bind(view, bindingComponent)
            // profile update, family group
            R.layout.fragment_profile_update_profile -> unnamed.FragmentProfileUpdateProfileBinding.bind(view, bindingComponent)
            R.layout.fragment_healthy_life_family_group -> unnamed.HealthyLifeFamilyGroupBinding.bind(view, bindingComponent)
            // FragmentNewMyDiscountHostBinding and the detail binding below come from the app's
            // package, while the other discount screens come from the unnamed package.
            R.layout.fragment_new_my_discount_host -> FragmentNewMyDiscountHostBinding.bind(view, bindingComponent)
            // Binding this layout runs that class's constructor. The constructor sets up the
            // coupon buttons and calls observe on the selected coupon before any view model is
            // assigned.
            R.layout.fragment_new_my_discount_detail -> com.syverio.appcompania.databinding.FragmentNewMyDiscountDetailBinding.bind(view, bindingComponent)
            R.layout.fragment_new_my_discount_vertical_list -> unnamed.FragmentNewMyDiscountVerticalListBinding.bind(view, bindingComponent)
            R.layout.fragment_new_my_discount_home -> unnamed.FragmentNewMyDiscountHomeBinding.bind(view, bindingComponent)
            R.layout.fragment_new_my_discount_search -> unnamed.FragmentNewMyDiscountSearchBinding.bind(view, bindingComponent)
            R.layout.fragment_new_my_discount_grouped -> unnamed.FragmentNewMyDiscountGroupedBinding.bind(view, bindingComponent)
            // food
            R.layout.fragment_my_shopping_cart -> unnamed.FragmentMyShoppingCartBinding.bind(view, bindingComponent)
            R.layout.fragment_search_list -> unnamed.FragmentSearchListBinding.bind(view, bindingComponent)
            R.layout.fragment_halls_alimentos -> unnamed.FragmentHallsAlimentosBinding.bind(view, bindingComponent)
            R.layout.fragment_my_shopping_alimentos -> unnamed.FragmentMyShoppingAlimentosBinding.bind(view, bindingComponent)
            // pdp
            R.layout.fragment_my_shopping_pdp -> unnamed.FragmentMyShoppingPdpBinding.bind(view, bindingComponent)
            R.layout.fragment_plp_my_lists -> unnamed.FragmentPlpMyListsBinding.bind(view, bindingComponent)
            R.layout.fragment_my_lists_form -> unnamed.FragmentMyListsFormBinding.bind(view, bindingComponent)
            // lists
            R.layout.fragment_new_stickers -> unnamed.FragmentNewStickersBinding.bind(view, bindingComponent)
            R.layout.fragment_list_detail -> unnamed.FragmentListDetailBinding.bind(view, bindingComponent)
            // fashion
            R.layout.fragment_fashion_plp -> unnamed.FragmentFashionPlpBinding.bind(view, bindingComponent)
            R.layout.fragment_fashion_pdp -> unnamed.FragmentFashionPdpBinding.bind(view, bindingComponent)
            R.layout.new_lists_fragment -> unnamed.NewListsFragmentBinding.bind(view, bindingComponent)
            // checkprice
            R.layout.fragment_check_price -> unnamed.FragmentCheckPriceBinding.bind(view, bindingComponent)
            // wallet
            R.layout.fragment_wallet_validation_query -> com.syverio.appcompania.databinding.FragmentWalletValidationQueryBinding.bind(view, bindingComponent)
            // Several wallet screens in this group use bindings from the app's databinding
            // package, each named in full.
            R.layout.fragment_wallet_update_profile -> com.syverio.appcompania.databinding.FragmentWalletUpdateProfileBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_send -> com.syverio.appcompania.databinding.FragmentWalletSendBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_qr_successful_payment -> com.syverio.appcompania.databinding.FragmentWalletQrSuccessfulPaymentBinding.bind(view, bindingComponent)
            R.layout.fragment_wallet_qr_anulation_result -> unnamed.FragmentWalletQrAnulationResultBinding.bind(view, bindingComponent)
            R.layout.fragment_find_us -> unnamed.FragmentFindUsBinding.bind(view, bindingComponent)
            R.layout.fragment_collection_onbording -> unnamed.FragmentCollectionOnbordingBinding.bind(view, bindingComponent)
            R.layout.fragment_otp -> unnamed.FragmentOtpBinding.bind(view, bindingComponent)
            // wallet registration (wreg)
            R.layout.fragment_personal_information -> unnamed.PersonalInfoBinding.bind(view, bindingComponent)
            // profile: my addresses (myaddr)
            R.layout.fragment_profile_my_address -> unnamed.MyAddressBinding.bind(view, bindingComponent)
            else -> null
        }

    /**
     * Layouts with several root views arrive through this overload; none is mapped, so the caller
     * gets null for every one of them.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: Array<out View>, layoutId: Int): ViewDataBinding? = null

    /**
     * Returns 0 for every tag, null included, so no layout is ever found from a view's binding
     * tag.
     */
    override fun getLayoutId(tag: String?): Int = 0

    /**
     * No BR id has a name here: every id, known or not, maps to null.
     */
    override fun convertBrIdToString(localId: Int): String? = null
}
