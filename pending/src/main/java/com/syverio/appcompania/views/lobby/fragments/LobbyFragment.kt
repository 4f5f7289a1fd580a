/*
 * Shows the lobby screen: the signed-in user's name, a level badge, an avatar and a list of halls,
 * with buttons that lead to other screens. onCreateView wires the observers first, then queues the
 * list and button setup, and returns the root of a binding that is inflated once per fragment
 * instance. Each observer collects a view-model flow through collectWithLifecycle, which ties
 * collection to the view lifecycle. Flags and a URL stored in shared preferences decide where the
 * avatar and promotions buttons lead.
 */
package com.syverio.appcompania.views.lobby.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.LobbyFragmentBinding
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@AndroidEntryPoint
class LobbyFragment : Fragment() {

    /**
     * Inflated lazily on first access and kept for the fragment's lifetime, so every onCreateView
     * returns the same root view.
     */
    private val binding by lazy { LobbyFragmentBinding.inflate(layoutInflater) }
    private val mainViewModel: MainViewModel by activityViewModels()
    private val viewModel: NewMyDiscountViewModel by viewModels()

    /**
     * Lazy because requireContext throws until the fragment is attached; the first read happens
     * inside a click or observer.
     */
    private val prefs by lazy {
        requireContext()
            .getSharedPreferences("com.syverio.appcompania", Context.MODE_PRIVATE)
    }

    /**
     * One adapter instance serves both setUpRecyclerViewHalls and attachAdapterData; each delegate
     * it builds receives runCouponAction and the view model's cancelHalls.
     */
    private val lobbyAdapter: LobbyAdapter<HallData<CouponsData>> by lazy {
        LobbyAdapter {
            LobbyAdapterDelegate(
                ::runCouponAction,
                viewModel.cancelHalls
            )
        }
    }

    /**
     * Read again on every access, so a new stored URL takes effect on the next tap; the built-in
     * address is used only when the key is absent.
     */
    private val promotionUrl
        get() = prefs.getString("promotionsUrl", "https://www.promotions.example/apps")

    //<editor-fold desc="LifeCycle">
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setupObservers()
        setupFeatures()
        return binding.root
    }
    //</editor-fold>

    //<editor-fold desc="Observers">
    private fun setupObservers() {
        viewModel.user.collectWithLifecycle {
            val userName = it.saveUserInfo.user_name
            // A null user name leaves the name view as it was.
            if (userName != null) {
                bindData(userName)
            }
        }

        // A null list skips the update, and entries that are null or have null halls are dropped
        // before the list reaches the adapter.
        viewModel.lobbyInfo.collectWithLifecycle { info ->
            info?.mapNotNull { it?.halls }?.let(::attachAdapterData)
        }


        mainViewModel.subcategoria.collectWithLifecycle { itCollectWithLifecycle ->
            itCollectWithLifecycle?.let {
                val lv = it.lv
                // Matching is exact and case-sensitive: "Gold" shows the gold badge, while "gold"
                // or an unknown level falls back to the generic nivel image.
                val resId = when (lv) {
                    "Bronze" -> R.drawable.brone
                    "Silver" -> R.drawable.silver
                    "Gold" -> R.drawable.gold
                    "Diamond" -> R.drawable.diamond
                    "Top" -> R.drawable.top
                    else -> R.drawable.nivel
                }
                // The old drawable is cleared before the new resource is set.
                binding.LOBBYIMAGEN.setImageDrawable(null)
                binding.LOBBYIMAGEN.setImageResource(resId)
            }
        }

        authorization.collectWithLifecycle { itCollectWithLifecycle ->
            val avatar = itCollectWithLifecycle.avatar
            // A null or empty avatar shows the bundled placeholder; otherwise Picasso loads the
            // URL into the button.
            if (avatar.isNullOrEmpty()) {
                binding.btnAvatar.setImageResource(R.drawable.ic_avatar_lobby)
            } else {
                binding.btnAvatar.setImageDrawable(null)
                Picasso.get().load(avatar).into(binding.btnAvatar)
            }
        }
    }

    /**
     * Collection runs only while the lifecycle is at least at the given state, CREATED by default,
     * and stops when the view's lifecycleScope is cancelled as the view is destroyed.
     */
    private inline fun <T : Flow<R>, reified R> T.collectWithLifecycle(
        state: Lifecycle.State = Lifecycle.State.CREATED,
        noinline onNext: suspend (R) -> Unit,
    ) = viewLifecycleOwner.lifecycleScope.launch {
        flowWithLifecycle(viewLifecycleOwner.lifecycle, state).collect(onNext)
    }

    private fun attachAdapterData(halls: List<HallData<CouponsData>>?) {
        // The adapter is set again on each emission, and a null list is submitted as an empty one.
        binding.rvHalls.adapter = lobbyAdapter.apply { submitList(halls ?: emptyList()) }
    }

    private fun runCouponAction(action: DiscountAdpaterAction) {
        viewModel.runCouponAction(action)
    }
    //</editor-fold>

    //<editor-fold desc="Features">
    private fun isLogin() = prefs.getBoolean("islogin", false)

    private fun canUsePromotionsWebViewer() = prefs.getBoolean("promotionsWebView", false)

    private fun setupFeatures() {
        // The setup steps are dispatched onto the main thread instead of running inline, so they
        // run after onCreateView returns.
        CoroutineScope(Dispatchers.Main).launch {
            setUpRecyclerViewHalls()
            setupAvatarButton()
            setupQuestionButton()
            setupFeaturesButton()
        }
    }

    private fun setUpRecyclerViewHalls() {
        binding.rvHalls.apply {
            layoutManager = object : LinearLayoutManager(requireContext()) {
                // Always false, so the halls list does not scroll on its own
                override fun canScrollVertically(): Boolean = false
            }
            adapter = lobbyAdapter
        }
    }

    private fun setupAvatarButton() {
        binding.btnAvatar.setOnClickListener {
            // The "islogin" flag defaults to false, so the login screen opens unless it was stored
            // as true.
            if (isLogin()) {
                navigate(LobbyFragmentDirections.actionlobbyToProfile())
            } else {
                navigate(LobbyFragmentDirections.actionlobbyToNewMyDiscountFragmentLogin())
            }
        }
    }

    private fun setupQuestionButton() {
        binding.btnTipQuest.setOnClickListener {
            AlertAllInformation().showAlertInformation(requireContext())
        }
    }

    private fun setupFeaturesButton() {
        binding.btnSubcategoria.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // The "promotionsWebView" flag defaults to false, which opens the native
                // promotions screen; true opens the web screen with promotionUrl.
                if (canUsePromotionsWebViewer()) {
                    navigate(
                        LobbyFragmentDirections.actionlobbyToWeb(
                            promotionUrl
                        )
                    )
                } else {
                    navigate(LobbyFragmentDirections.actionlobbyToPromotions())
                }
            }
        }
    }

    private fun navigate(direction: NavDirections) {
        findNavController().safeNavigate(direction)
    }
    //</editor-fold>

    //<editor-fold desc="Binding Data">
    private fun bindData(data: String) {
        binding.userName.apply {
            text = data
            // The marquee only scrolls while the view is selected, so isSelected is set after the
            // ellipsize mode.
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isSelected = true
        }
    }
    //</editor-fold>

}
