/*
 * Loads and shows a CMS landing page through LandingViewModel. Its snapshot state (components,
 * isEmpty, noNetwork) is collected with snapshotFlow and drawn by render. load starts a request,
 * and render switches between the section list and a message with retry. Taps pass from
 * ImagesAdapter through SectionsAdapter to onRedirectTapped, which maps the redirect with
 * toNavigationEvent and writes it to navigationEvent; the LiveData observer clears it and calls
 * navigate, which builds the destination's Bundle. The global snapshot write observer registered
 * in onViewCreated is disposed in onDestroyView.
 */
package com.syverio.appcompania.landing

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshotFlow
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.landing.models.CMSRedirect
import com.syverio.appcompania.landing.models.CMSSectionModel
import com.syverio.appcompania.landing.viewmodel.LandingViewModel
import kotlinx.coroutines.launch
import unnamed.NavigationEvent

/**
 * A CMS landing page opened from a redirect (argument "pageId"): its sliders and card grids. A tap
 * on a slide or card turns its redirect into the view model's navigationEvent, which opens the
 * product list, product detail, department or another landing page.
 */
class LandingFragment : Fragment() {

    lateinit var viewModel: LandingViewModel

    private lateinit var title: TextView
    private lateinit var loading: ProgressBar
    private lateinit var message: TextView
    private lateinit var retry: Button
    private lateinit var sections: RecyclerView
    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var writeObserver: ObserverHandle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_landing, container, false)
        title = root.findViewById(R.id.landingTitle)
        loading = root.findViewById(R.id.landingLoading)
        message = root.findViewById(R.id.landingMessage)
        retry = root.findViewById(R.id.landingRetry)
        sections = root.findViewById(R.id.landingSections)
        sections.layoutManager = LinearLayoutManager(requireContext())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so pageId and the loaded sections outlive a recreated view.
        viewModel = ViewModelProvider(this, AppViewModelFactory(requireActivity().application))[LandingViewModel::class.java]
        // Without a pageId argument, the view model's current page id stays.
        viewModel.pageId = arguments?.getString(ARG_PAGE_ID) ?: viewModel.pageId
        if (viewModel.pageTitle.isNotEmpty()) title.text = viewModel.pageTitle

        // The view model keeps its sections in snapshot state: writes are announced on the main
        // thread so that snapshotFlow sees them (what Compose UI does for a composition).
        val handler = Handler(Looper.getMainLooper())
        // Fires on every snapshot write and posts one apply per write; the handle is kept so that
        // onDestroyView can dispose it.
        writeObserver = Snapshot.registerGlobalWriteObserver {
            handler.post { Snapshot.sendApplyNotifications() }
        }
        // Collection stops when the view is destroyed. snapshotFlow emits the first Triple at
        // once, and later ones only when a read state changes and the new Triple is unequal to the
        // last.
        viewLifecycleOwner.lifecycleScope.launch {
            snapshotFlow {
                Triple(viewModel.components.value, viewModel.isEmpty.value, viewModel.noNetwork.value)
            }.collect { (components, isEmpty, noNetwork) -> render(components, isEmpty, noNetwork) }
        }
        // The null written back reaches this observer too and is skipped by the check.
        viewModel.navigationEvent.observe(viewLifecycleOwner) { event ->
            if (event != null) {
                // Handled once: a view recreated later does not navigate again.
                viewModel.navigationEvent.value = null
                navigate(event)
            }
        }
        retry.setOnClickListener { load() }
        // On a recreated view whose sections were kept, no request is made; the flow above redraws
        // them.
        if (viewModel.components.value.isEmpty()) load()
    }

    override fun onDestroyView() {
        writeObserver?.dispose()
        writeObserver = null
        super.onDestroyView()
    }

    private fun load() {
        // With no page id, no request is made: the empty message and retry show, and a retry tap
        // lands here again.
        if (viewModel.pageId.isEmpty()) {
            render(emptyList(), isEmpty = true, noNetwork = false)
            return
        }
        // Results come back through the snapshot state, not from this call; the section list is
        // left as it is.
        loading.visibility = View.VISIBLE
        message.visibility = View.GONE
        retry.visibility = View.GONE
        viewModel.loadLandingPage(viewModel.pageId)
    }

    /**
     * Sections take priority over the flags, and noNetwork picks its message over the empty one.
     * With no sections and both flags false nothing changes, so the spinner shown by load stays
     * visible.
     */
    private fun render(components: List<CMSSectionModel>, isEmpty: Boolean, noNetwork: Boolean) {
        if (components.isNotEmpty()) {
            loading.visibility = View.GONE
            message.visibility = View.GONE
            retry.visibility = View.GONE
            sections.visibility = View.VISIBLE
            sections.adapter = SectionsAdapter(components) { redirect -> onRedirectTapped(redirect) }
        } else if (isEmpty || noNetwork) {
            loading.visibility = View.GONE
            sections.visibility = View.GONE
            message.visibility = View.VISIBLE
            message.setText(if (noNetwork) R.string.landing_no_network else R.string.landing_empty)
            retry.visibility = View.VISIBLE
        }
    }

    /** A shopping redirect without a delivery address or store asks the home to check it. */
    fun onRedirectTapped(redirect: CMSRedirect?) {
        // A null redirect, or a type that toNavigationEvent cannot map, ends the tap here.
        val event = redirect?.let { toNavigationEvent(it) } ?: return
        // Example: a pdp tap with no delivery method first calls checkAddress(true) and then still
        // navigates; a landingApp tap skips the check.
        if (event !is NavigationEvent.ToLanding && !viewModel.hasDeliveryMethod()) {
            viewModel.checkAddress(true)
        }
        viewModel.navigationEvent.value = event
    }

    private fun toNavigationEvent(redirect: CMSRedirect): NavigationEvent? {
        // A null value or name becomes an empty string, so the blank checks below reject a missing
        // value; a null containsLicor counts as false.
        val value = redirect.getValue() ?: ""
        val nameToShow = redirect.nameToShow ?: ""
        val containsLicor = redirect.containsLicor == true
        // Types match exactly and case-sensitively. For example, type "brand" with value "X"
        // becomes a PLP filtered by brand "X" with empty department, category and subcategory. A
        // "pdp" with a blank value yields null, and the tap does nothing.
        return when (redirect.type) {
            "plp", "category" ->
                NavigationEvent.ToPlp(redirect.department, redirect.category, redirect.subCategory, nameToShow, containsLicor)
            "collection" ->
                NavigationEvent.ToPlp("", "", "", nameToShow, containsLicor, idCollection = value)
            "brand" ->
                NavigationEvent.ToPlp("", "", "", nameToShow, containsLicor, brand = value)
            "pdp" -> if (value.isNotBlank()) NavigationEvent.ToPdp(value) else null
            "department", "categories" ->
                if (redirect.department.isNotEmpty()) NavigationEvent.ToDepartment(redirect.department, nameToShow) else null
            "landingApp" -> if (value.isNotBlank()) NavigationEvent.ToLanding(value) else null
            else -> null
        }
    }

    private fun navigate(event: NavigationEvent) {
        // ToPlp and ToPdp mark fromBanner true; ToLanding puts the page id under the key
        // onViewCreated reads.
        val (destination, args) = when (event) {
            is NavigationEvent.ToPlp -> R.id.myShoppingPLPFragment2 to Bundle().apply {
                putString("department", event.department)
                putString("departmentCategory", event.category)
                putString("subCategory", event.subCategory)
                putBoolean("isLicor", event.containsLicor)
                putString("idCollection", event.idCollection)
                putString("categoryNameToShow", event.nameToShow)
                putBoolean("fromBanner", true)
                putString("brand", event.brand)
            }
            is NavigationEvent.ToPdp -> R.id.myShoppingPDPFragment to Bundle().apply {
                putString("itemId", event.plu)
                putBoolean("fromBanner", true)
            }
            is NavigationEvent.ToDepartment -> R.id.myShoppingCategoriesFragment2 to Bundle().apply {
                putString("department", event.department)
                putString("nameToShow", event.nameToShow)
            }
            is NavigationEvent.ToLanding -> R.id.landingFragment to Bundle().apply {
                putString(ARG_PAGE_ID, event.pageId)
            }
        }
        // Any exception is logged and swallowed, leaving the user on this page.
        try {
            findNavController().navigate(destination, args)
        } catch (e: Exception) {
            // Destination missing from the graph, or a duplicate tap while navigating.
            Log.e("navigation", "Landing navigation failed: " + e.message)
        }
    }

    /** The page's sections: each a titled slider (a row of images) or card grid. */
    private class SectionsAdapter(
        private val items: List<CMSSectionModel>,
        private val onTap: (CMSRedirect?) -> Unit
    ) : RecyclerView.Adapter<SectionsAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.landingSectionTitle)
            val list: RecyclerView = view.findViewById(R.id.landingSectionItems)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_landing_section, parent, false))

        override fun getItemCount() = items.size

        /**
         * A section with at least one slide is drawn as a slider; any other section, even one
         * without cards, is drawn as a grid.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val data = items[position].data
            val context = holder.itemView.context
            val slides = data?.listSlides.orEmpty()
            if (slides.isNotEmpty()) {
                holder.title.text = data?.titleBanner.orEmpty()
                // The layout manager and adapter are set on every bind because a recycled holder
                // may have held the other kind of section.
                holder.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.list.adapter = ImagesAdapter(slides.map { Triple(it.imageSrc, null, it.redirect) }, R.layout.item_landing_slide, onTap)
            } else {
                holder.title.text = data?.titleGrid.orEmpty()
                // A missing column count means 2, and zero or negatives become 1, since
                // GridLayoutManager rejects a span count below 1; for example, -3 gives one
                // column.
                val columns = (data?.columnsGrid ?: 2).coerceAtLeast(1)
                holder.list.layoutManager = GridLayoutManager(context, columns)
                val cards = data?.listCards.orEmpty()
                holder.list.adapter = ImagesAdapter(cards.map { Triple(it.imageSrc, it.titleCard, it.redirect) }, R.layout.item_landing_card, onTap)
            }
            // Set on each bind so a recycled holder does not keep the last section's visibility.
            holder.title.visibility = if (holder.title.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** Slides or cards: an image, an optional title, and the redirect a tap follows. */
    private class ImagesAdapter(
        private val items: List<Triple<String?, String?, CMSRedirect?>>,
        private val layout: Int,
        private val onTap: (CMSRedirect?) -> Unit
    ) : RecyclerView.Adapter<ImagesAdapter.Holder>() {

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * One holder class serves both layouts: the slide image id is tried first, then the
             * card one, and an id absent from the inflated layout leaves its field null.
             */
            val image: ImageView? = view.findViewById(R.id.landingSlideImage) ?: view.findViewById(R.id.landingCardImage)
            val title: TextView? = view.findViewById(R.id.landingCardTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (imageSrc, title, redirect) = items[position]
            holder.title?.text = title.orEmpty()
            // Clearing when there is no URL cancels any pending load and keeps a recycled view
            // from showing the previous image.
            holder.image?.let { image ->
                if (!imageSrc.isNullOrEmpty()) Glide.with(image).load(imageSrc).into(image)
                else Glide.with(image).clear(image)
            }
            // Rebound on each bind to the current item's redirect; a null redirect is still
            // forwarded and is dropped in onRedirectTapped.
            holder.itemView.setOnClickListener { onTap(redirect) }
        }
    }

    companion object {
        /**
         * Shared by the incoming argument and the bundle that a ToLanding event builds.
         */
        const val ARG_PAGE_ID = "pageId"
    }
}
