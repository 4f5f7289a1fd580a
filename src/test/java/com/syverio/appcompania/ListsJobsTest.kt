/*
 * Robolectric tests that drive the app's lists, favourites, stickers, frequent-products and cart
 * flows against a stubbed backend reached through AppDriver. Before each test, setUp empties the
 * cache database, clears the requests the backend has recorded and seeds ListsState with two wish
 * lists for shopper u-100. Most tests then open a screen through one of the open helpers, act with
 * clicks and dialogs, let the main looper run through AppDriver.settle or waitFor, and assert on
 * three things: the rows actually rendered, the requests the backend recorded for an endpoint, and
 * the stub's ListsState. RecyclerViews are measured and laid out by hand before their children are
 * read. Some tests call CatalogRepository directly and wait for its success or error callback
 * instead of using a screen.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.shared.appcompania.shared.cache.AppDatabaseQueries
import com.syverio.appcompania.views.lists.fragments.MyListsFragment
import com.syverio.appcompania.views.listsmain.fragments.MyListsMainFragment
import unnamed.TabsPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ListsState
import unnamed.BaseFragment
import repository.catalog.CatalogRepository
import unnamed.CacheSDK
import unnamed.DeleteProductRequest
import unnamed.DeleteProductWishListResponse
import unnamed.Environment
import unnamed.ServiceError

/** Li2, Li3, Li4, Li8: my lists, a new list, a renamed list (read again from the service, not from cache.db). */
@RunWith(RobolectricTestRunner::class)
class ListsJobsTest {

    /**
     * A getter, so every use fetches the Robolectric application of the test that is running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** The parent that the lists screen shares its view models with (MyListsMainFragment is not in this build). */
    class ListsHost : BaseFragment() {
        // Each host gets a fresh generated id, so its child container cannot clash with an id
        // already in the lobby's layout.
        private val containerId = View.generateViewId()

        // A bare FrameLayout carrying containerId is enough, because its only job is to be the
        // container for the child transaction in onViewCreated.
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext()).apply { id = containerId }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // The guard keeps a re-created view from adding a second MyListsFragment; openLists
            // depends on there being exactly one child.
            if (childFragmentManager.fragments.isEmpty()) {
                // commitNow rather than commit, so the child fragment already exists when
                // openLists reads it right after its own commitNow.
                childFragmentManager.beginTransaction().add(containerId, MyListsFragment()).commitNow()
            }
        }
    }

    @Before
    fun setUp() {
        // Emptying the cache keeps rows stored by an earlier test out of li4's count of WL
        // entries.
        CacheSDK.database(context).appDatabaseQueries.removeAllCache()
        // The lock is the same requests object that requests() locks, so clearing and reading
        // never overlap.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        synchronized(ListsState) {
            // Every test starts from these two lists, in this order, holding 3 and 1 products;
            // li2's "3 productos" and "1 producto" and every expected row order come from this
            // seed.
            ListsState.lists["u-100"] = mutableListOf(
                ListsState.WishList("wl-1", "Mercado del mes", mutableListOf("1001", "1002", "1003")),
                ListsState.WishList("wl-2", "Asado del domingo", mutableListOf("1004"))
            )
        }
    }

    /**
     * The filtered copy is made inside the lock, so assertions work on a snapshot and not on the
     * live list.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /** Ana's home with her lists screen open over the lobby, once its lists show. */
    private fun openLists(): Pair<Activity, MyListsFragment> {
        val home = AppDriver.launchSignedIn() as FragmentActivity
        // The lobby's NavHostFragment is looked up by its container id; the cast fails if the
        // activity hosts something else there.
        val navHost = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        val host = ListsHost()
        // The host is added to the NavHost's child manager in its own container, outside the
        // navigation graph, so no navigation action is needed to show the lists.
        navHost.childFragmentManager.beginTransaction().add(navHost.id, host).commitNow()
        // single() throws unless ListsHost added exactly one child, and the cast fails if that
        // child is not the lists screen.
        val lists = host.childFragmentManager.fragments.single() as MyListsFragment
        // Returns only once at least one row has rendered, so callers start from loaded lists.
        AppDriver.settle { rows(lists).isNotEmpty() }
        return home to lists
    }

    /** The names shown in the lists, top to bottom. */
    private fun rows(lists: MyListsFragment): List<String> {
        val list = lists.binding.recyclerView
        // The width is exactly 1080 px and the height at most 1800 px, so the RecyclerView only
        // creates children for rows that fit in 1800 px; rows below that are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // After layout, child order is screen order, so index 0 is the top row.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textView_listName).text.toString() }
    }

    /**
     * Expects the list-name dialog to be the most recently shown dialog; it reads that dialog's
     * field and save button by id.
     */
    private fun typeAndSave(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editText_listName).setText(name)
        dialog.findViewById<View>(R.id.button_saveList).performClick()
        // A fixed 500 ms is given after saving, with no condition, so callers that need the result
        // wait on their own condition afterwards.
        AppDriver.settle(500)
    }

    @Test
    fun li2_myListsShowAnasLists() {
        val (home, lists) = openLists()
        // The order is the order in which setUp seeded the lists.
        assertEquals(listOf("Mercado del mes", "Asado del domingo"), rows(lists))
        assertTrue(AppDriver.texts(home).containsAll(listOf("3 productos", "1 producto")))
        // Only the first wishlists request is checked, and it must carry the session's bearer
        // token.
        assertEquals("iaccess-ana", requests("wishlists").first().bearer)
    }

    @Test
    fun li3_newListIsCreatedAndShownFirst() {
        val (_, lists) = openLists()
        lists.binding.fabAddList.performClick()
        AppDriver.settle(300)
        // A list needs a name.
        typeAndSave("  ")
        // The error view is read from the dialog that is still the latest one, since a rejected
        // name does not close it.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_listNameError).visibility)
        // A whitespace-only name is rejected before any addwishlist request is sent.
        assertTrue(requests("addwishlist").isEmpty())

        typeAndSave("Navidad")
        AppDriver.settle { rows(lists).firstOrNull() == "Navidad" }
        // The name goes to the service in the JSON body, not as a query parameter.
        assertEquals("Navidad", requests("addwishlist").single().json().get("name").asString)
        // The stub stores the new list ahead of the two seeded ones, the same order the screen
        // shows.
        assertEquals(listOf("Navidad", "Mercado del mes", "Asado del domingo"), ListsState.lists["u-100"]!!.map { it.name })
        assertEquals(listOf("Navidad", "Mercado del mes", "Asado del domingo"), rows(lists))
    }

    @Test
    fun li4_renamedListIsReadAgainFromTheService() {
        val (_, lists) = openLists()
        val cache: AppDatabaseQueries = CacheSDK.database(context).appDatabaseQueries
        // Waits until the screen's load has written the WL page into the cache, then checks that
        // exactly one such row exists.
        AppDriver.settle { cache.countByType("WL").executeAsOne() > 0 }
        assertEquals(1L, cache.countByType("WL").executeAsOne())

        // Position 1 is the second seeded list, wl-2, "Asado del domingo"; its options button
        // opens a choice dialog.
        lists.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.button_listOptions).performClick()
        AppDriver.settle(300)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        AppDriver.settle(300)
        // Counting wishlists requests now lets the check further down prove the lists were fetched
        // again after the rename.
        val before = requests("wishlists").size
        // What the lists show from here on: the old name comes back only if read from cache.db.
        val shown = mutableListOf<List<String>>()
        val adapter = lists.listsViewModel.listAdapter
        // onChanged fires only for whole-data-set notifications, so each entry in shown is a full
        // snapshot of the adapter's names after a refresh.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                shown.add(adapter.items.map { it.name })
            }
        })
        typeAndSave("Asado familiar")
        AppDriver.settle { rows(lists).contains("Asado familiar") }

        val update = requests("updatewishlist").single().json()
        assertEquals("wl-2", update.get("id").asString)
        assertEquals("Asado familiar", ListsState.lists["u-100"]!![1].name)
        assertTrue(requests("wishlists").size > before)
        assertEquals(listOf("Mercado del mes", "Asado familiar"), rows(lists))
        assertTrue(shown.isNotEmpty())
        // The snapshots are printed when this fails; no refresh may ever have shown the old name,
        // not even briefly.
        assertTrue(shown.toString(), shown.none { "Asado del domingo" in it })
        // The cached page in cache.db is the one read again, with the new name.
        val cached = cache.readAllCache().executeAsList().single { it.type == "WL" }
        assertTrue(String(cached.data_).contains("Asado familiar"))
        assertFalse(String(cached.data_).contains("Asado del domingo"))
    }

    @Test
    fun li5_listIsDeletedAfterConfirming() {
        val (_, lists) = openLists()
        // Position 0 is wl-1, "Mercado del mes".
        lists.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button_listOptions).performClick()
        AppDriver.settle(300)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        AppDriver.settle(300)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle { rows(lists) == listOf("Asado del domingo") }

        // The id goes to deletewishlist as a request parameter, not in a JSON body.
        assertEquals("wl-1", requests("deletewishlist").single().param("id"))
        assertEquals(listOf("wl-2"), ListsState.lists["u-100"]!!.map { it.id })
        assertEquals(listOf("Asado del domingo"), rows(lists))
    }

    @Test
    fun li14_productIsMarkedAndUnmarkedAsFavourite() {
        AppDriver.backend()
        val repository = CatalogRepository()
        var added: unnamed.AddProductsResponse? = null
        // The request adds product 1002 to the "favoritos" list of u-100; any failure callback
        // ends the test through fail().
        repository.addProductFavoriteList(Environment.PROD, unnamed.AddProductsRequest("favoritos", "u-100", listOf("1002")),
            "iaccess-ana", "access-ana", "exito", "segment", { added = it }, { fail(it.toString()) })
        AppDriver.settle { added != null }
        assertEquals(listOf("1002"), added!!.added)
        // The delete takes the favourite entry's own id, so it is read from the stub's state
        // rather than reusing the product id.
        val favorite = synchronized(ListsState) { ListsState.favorites["u-100"]!!.single { it.productId == "1002" } }

        var removed: unnamed.DeleteProductFavoriteListResponse? = null
        var errors: List<ServiceError>? = null
        repository.deleteProductFavoriteList(Environment.PROD, "iaccess-ana", "access-ana", "exito", "segment", "u-100", favorite.id,
            { removed = it }, { errors = it })
        AppDriver.settle { removed != null }
        assertTrue(removed!!.deleted)
        assertTrue(ListsState.favorites["u-100"]!!.none { it.productId == "1002" })

        // A product that is no longer a favourite cannot be unmarked again.
        repository.deleteProductFavoriteList(Environment.PROD, "iaccess-ana", "access-ana", "exito", "segment", "u-100", favorite.id,
            { removed = it }, { errors = it })
        // The wait is on errors, because removed is still set from the first call.
        AppDriver.settle { errors != null }
        assertEquals("El producto no est\u00e1 en tus favoritos", errors?.single()?.message)
    }

    @Test
    fun li2_choosingAListGoesToShoppingWithIt() {
        // A delivery method with an address is stored before the lists open.
        SharedPreferenceUtilsAccess.saveAddress(context)
        val (_, lists) = openLists()
        // The click leads to a navigate call whose action cannot be found from where the lists
        // screen sits; the IllegalArgumentException message carries the action's resource name,
        // and the regex takes the word after "id/". If no exception is thrown, action is null and
        // the assertion fails.
        val action = try {
            lists.binding.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            null
        } catch (e: IllegalArgumentException) {
            Regex("id/(\\w+)").find(e.message ?: "")?.groupValues?.get(1)
        }
        assertEquals("action_myListsMainFragment_to_homeMyShoppingFragment", action)
    }

    @Test
    fun li8_productIsTakenOutOfAList() {
        AppDriver.backend()
        val repository = CatalogRepository()
        var removed: DeleteProductWishListResponse? = null
        var errors: List<ServiceError>? = null
        repository.deleteProductWishList(Environment.PROD, DeleteProductRequest("wl-1", "1002"), "iaccess-ana", "access-ana", "exito",
            { removed = it }, { errors = it })
        // Waiting on either callback ends the first delete's wait whether it succeeds or fails,
        // and the assertions that follow show which one happened.
        AppDriver.settle { removed != null || errors != null }
        // wl-1 held three products, so removing one leaves 2.
        assertEquals(2, removed?.productsQuantity)
        assertEquals(listOf("1001", "1003"), ListsState.lists["u-100"]!!.first { it.id == "wl-1" }.products)

        // A product that is not in the list is refused.
        repository.deleteProductWishList(Environment.PROD, DeleteProductRequest("wl-1", "1002"), "iaccess-ana", "access-ana", "exito",
            { removed = it }, { errors = it })
        AppDriver.settle { errors != null }
        assertEquals("El producto no est\u00e1 en la lista", errors?.single()?.message)
    }

    @Test
    fun s21_cartMovesToTheInternationalChannel() {
        AppDriver.launchSignedIn()
        unnamed.SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        // commit() writes synchronously, so the order form id is in the preferences before the
        // view model reads them.
        unnamed.SharedPreferenceUtils.getPreferences(context).edit().putString("orderFormAssociation", "{\"orderFormId\":\"of-lists\"}").commit()
        val cart = AppViewModelFactory(RuntimeEnvironment.getApplication()).create(com.syverio.appcompania.viewmodels.newlists.CartViewModel::class.java)
        // An empty PlpAdapter gives the view model an adapter to work with without any screen
        // being shown.
        cart.plpAdapter = object : unnamed.PlpAdapter() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 0
        }
        // The sales channel is loaded before the change, so the change has a current channel to
        // switch from.
        cart.loadSalesChannel()
        cart.orderFormId = "of-lists"
        cart.pendingItems.add(unnamed.OrderItem("1001", 1, "1"))
        cart.changeCommertialPolicy()
        // The re-add to the cart is the last request of the change, so waiting for addcart covers
        // the earlier changecommertialpolicy call.
        AppDriver.settle { requests("addcart").isNotEmpty() }

        val change = requests("changecommertialpolicy").single()
        assertEquals("true", change.param("isInternational"))
        assertEquals("of-lists", change.param("orderFormId"))
        // The default of 0 makes this fail if the new channel was never saved.
        assertEquals(2, unnamed.SharedPreferenceUtils.getPreferences(context).getInt("intSalesChannel", 0))
        // The pending products go into the cart again under the new channel.
        assertEquals("1001", requests("addcart").single().json().getAsJsonArray("orderItems")[0].asJsonObject.get("itemId").asString)
    }

    // ---------------------------------------------------------------- new stickers

    /** Ana's home, then the lobby's "Servicios" and its option [name]. */
    private fun openStoreService(name: String): FragmentActivity {
        val home = AppDriver.launchSignedIn() as FragmentActivity
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // indexOfFirst gives -1 when "Servicios" is missing, and tapItem's !! then throws.
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        // The lobby fills storeServicesAdapter once "Servicios" is tapped, so the option is looked
        // up only after that tap.
        val option = lobby.storeServicesAdapter.items.indexOfFirst { it.name == name }
        assertTrue("option $name", option >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, option)
        AppDriver.settle(500)
        return home
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        // Scrolling first lets the RecyclerView create a holder for a position that starts off
        // screen.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        // The !! throws if no holder appeared for the position during the wait above.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    private fun navHost(home: FragmentActivity) = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    /**
     * NavHostFragment makes the fragment of the current destination its child manager's primary
     * navigation fragment, so this is the screen being shown.
     */
    private fun current(home: FragmentActivity) = navHost(home).childFragmentManager.primaryNavigationFragment

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun st3_newStickersShowTheCurrentPromotion() {
        // commit() writes synchronously, so the flag is set before the stickers option reads it.
        unnamed.SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedIn", true).commit()
        val home = openStoreService("Mis l\u00e1minas")
        val stickers = current(home) as com.syverio.appcompania.views.newstickers.fragments.NewStickersFragment
        // The count text is empty until the stickers response arrives, so waiting on it means the
        // response has been applied.
        AppDriver.settle { stickers.binding.stickersCount.text.isNotEmpty() }
        assertTrue(AppDriver.texts(home).contains("Tienes 7 l\u00e1minas en la promoci\u00f3n actual"))
        assertEquals(View.GONE, stickers.binding.loadingShimmer.visibility)
        assertEquals(7, stickers.binding.recyclerView.adapter!!.itemCount)
        // The stickers request carries the document in its JSON body.
        assertEquals("1020304050", requests("currentstickers").single().json().get("document").asString)
        AppDriver.screenshot(home, java.io.File("target/screens/st3_new_stickers.png"))
    }

    @Test
    fun st3_withoutASessionTheProfileOpens() {
        // With loggedIn false the stickers option sends the user to the profile instead.
        unnamed.SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedIn", false).commit()
        val home = openStoreService("Mis l\u00e1minas")
        AppDriver.settle(500)
        assertEquals(R.id.navigation_profile, navHost(home).navController.currentDestination?.id)
        // No stickers request may be sent without a session.
        assertTrue(requests("currentstickers").isEmpty())
    }

    // ---------------------------------------------------------------- favourites (new lists)

    /** Ana's new stickers, then their favourites button: the favourites, once their suggestions show. */
    private fun openFavorites(): Pair<FragmentActivity, com.syverio.appcompania.views.newlists.fragments.NewListsFragment> {
        unnamed.SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedIn", true).commit()
        val home = openStoreService("Mis l\u00e1minas")
        // The session's tokens and the order form, as the login and the lobby keep them.
        unnamed.SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana", vtexSegment = "segment-ana"), context)
        // This association's userId u-100 is the shopperId that li10 later finds on favoritelist
        // requests.
        unnamed.SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-lists", "1", userId = "u-100"), context)
        val stickers = current(home) as com.syverio.appcompania.views.newstickers.fragments.NewStickersFragment
        stickers.binding.toolbar.btnFavorites.performClick()
        AppDriver.settle(500)
        val favorites = current(home) as com.syverio.appcompania.views.newlists.fragments.NewListsFragment
        // Returns only once the suggested products have loaded.
        AppDriver.settle { favorites.listsViewModel.productsAdapter.itemCount > 0 }
        return home to favorites
    }

    /** The rows' titles of a list of the favourites screen. */
    private fun titles(list: RecyclerView): List<String> {
        // The height cap is 4000 px, taller than in rows(), so longer favourites lists lay out in
        // full.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.rowTitle).text.toString() }
    }

    /** Taps the section or row whose title is [title]. */
    private fun tapTitle(list: RecyclerView, title: String, button: Boolean = false) {
        AppDriver.settle { titles(list).contains(title) }
        // titles() maps the children in order, so a title's index is also its child index.
        val row = list.getChildAt(titles(list).indexOf(title))
        // With button set, the row's action button is clicked instead of the row itself.
        if (button) row.findViewById<View>(R.id.rowAction).performClick() else row.performClick()
        AppDriver.settle(300)
    }

    @Test
    fun li11_favouritesFromNewStickersShowTheSmartList() {
        val (home, favorites) = openFavorites()
        assertEquals(R.id.favoritesFragment, navHost(home).navController.currentDestination?.id)
        // The smart list's suggestions, in the order the screen shows them.
        assertEquals(listOf("Arroz 1 kg", "Pavo entero", "Aceite de girasol 1 l", "Carb\u00f3n 3 kg"), titles(favorites.binding.productsRecycler))
        assertEquals("1020304050", requests("smartwishlistproducts").single().json().get("document").asString)
        assertEquals(View.GONE, favorites.binding.progressBar.visibility)
    }

    @Test
    fun li10_favouritesAreGroupedByCategory() {
        val (_, favorites) = openFavorites()
        tapTitle(favorites.binding.categoriesRecycler, "Mis favoritos")
        // Choosing "Mis favoritos" loads the favourites, which fall into two subcategories.
        AppDriver.settle { favorites.listsViewModel.subCategoriesAdapter.itemCount == 2 }
        assertEquals(listOf("Arroz 1 kg", "Carb\u00f3n 3 kg"), titles(favorites.binding.productsRecycler))
        assertEquals(listOf("Despensa", "Asados"), favorites.listsViewModel.subCategoriesAdapter.categories.map { it.name })
        assertEquals(View.VISIBLE, favorites.binding.subCategoriesRecycler.visibility)
        // Subcategory index 1 is "Asados", which leaves only the charcoal.
        tapItem(favorites.binding.subCategoriesRecycler, 1)
        assertEquals(listOf("Carb\u00f3n 3 kg"), titles(favorites.binding.productsRecycler))
        // Only the last favoritelist request is checked, since choosing the category and the
        // subcategory can each send one.
        assertEquals("u-100", requests("favoritelist").last().param("shopperId"))
    }

    @Test
    fun li10_withoutFavouritesTheEmptyViewShows() {
        // The favourites are emptied before the screen opens, so the first load already returns
        // nothing.
        synchronized(ListsState) { ListsState.favorites["u-100"] = mutableListOf() }
        val (_, favorites) = openFavorites()
        tapTitle(favorites.binding.categoriesRecycler, "Mis favoritos")
        AppDriver.settle { favorites.binding.emptyState.root.visibility == View.VISIBLE }
        val model = favorites.listsViewModel
        // The message reports the view model's flags and the number of favoritelist requests when
        // the empty view is not showing.
        assertEquals("empty ${model.isNotEmptyList.value} failure ${model.isFailureVisible.value} asked ${requests("favoritelist").size}",
            View.VISIBLE, favorites.binding.emptyState.root.visibility)
        assertEquals(0, favorites.listsViewModel.productListLiveData.value!!.itemCount)
        assertEquals(View.GONE, favorites.binding.subCategoriesRecycler.visibility)
    }

    @Test
    fun li12_wishListIsDeletedFromTheFavourites() {
        val (_, favorites) = openFavorites()
        tapTitle(favorites.binding.categoriesRecycler, "Mis listas de mercado")
        // The row's action button asks to delete the list; the confirmation dialog follows.
        tapTitle(favorites.binding.productsRecycler, "Mercado del mes", button = true)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle { titles(favorites.binding.productsRecycler) == listOf("Asado del domingo") }
        assertEquals(listOf("Asado del domingo"), titles(favorites.binding.productsRecycler))
        assertEquals(listOf("wl-2"), synchronized(ListsState) { ListsState.lists["u-100"]!!.map { it.id } })
        assertEquals("Lista \u201dMercado del mes\u201d eliminada", favorites.binding.messageText.text.toString())
    }

    @Test
    fun li13_suggestedProductGoesIntoTheCart() {
        val (_, favorites) = openFavorites()
        // Pavo entero is index 1 in the suggestions, the same index as listsViewModel.products[1]
        // checked below.
        tapTitle(favorites.binding.productsRecycler, "Pavo entero", button = true)
        AppDriver.settle { requests("addcart").isNotEmpty() && favorites.listsViewModel.products[1].quantity == 1 }
        assertEquals(1, favorites.listsViewModel.products[1].quantity)
        val list = favorites.binding.productsRecycler
        // titles() is called only for its measure and layout, so that child 1 exists before its
        // detail text is read.
        fun detail(): String = titles(list).let { list.getChildAt(1).findViewById<TextView>(R.id.rowDetail).text.toString() }
        AppDriver.settle { detail().contains("1 en el carrito") }
        assertEquals("\$ 38900 \u00b7 1 en el carrito", detail())
        assertEquals("1002", requests("addcart").single().json().getAsJsonArray("orderItems")[0].asJsonObject.get("itemId").asString)
        // One more: the cart holds 2 and the row follows it.
        tapTitle(list, "Pavo entero", button = true)
        AppDriver.settle { detail().contains("2 en el carrito") }
        assertEquals(2, requests("updatecart").single().json().getAsJsonArray("orderItems")[0].asJsonObject.get("quantity").asInt)
        assertEquals("\$ 38900 \u00b7 2 en el carrito", detail())
    }

    // ---------------------------------------------------------------- my lists' host (MyListsMainFragment)

    /** Lets the main looper run (with time for the pager's and lists' layout) until [done] holds. */
    private fun waitFor(done: () -> Boolean) = AppDriver.settle {
        // Each check first advances the main looper's clock by 50 ms, so delayed posts from the
        // pager and lists get a chance to run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        done()
    }

    /**
     * Ana's home, then my lists at their lobby destination (no first-commit line opens them: the
     * README says so), on their frequent products once these show.
     */
    private fun openMyListsMain(): Pair<FragmentActivity, MyListsMainFragment> {
        val home = AppDriver.launchSignedIn() as FragmentActivity
        // Navigates straight to the destination id, with no action from the current destination.
        navHost(home).navController.navigate(R.id.myListsMainFragment)
        waitFor { current(home) is MyListsMainFragment }
        val main = current(home) as MyListsMainFragment
        // Returns only once the frequent products tab shows cards.
        waitFor { frequentTitles(main).isNotEmpty() }
        return home to main
    }

    private fun frequentTab(main: MyListsMainFragment): TabsPagerAdapter.FrequentProductsTab? =
        main.childFragmentManager.fragments.filterIsInstance<TabsPagerAdapter.FrequentProductsTab>().firstOrNull()?.takeIf { it.view != null }

    private fun listsPage(main: MyListsMainFragment): MyListsFragment? =
        main.childFragmentManager.fragments.filterIsInstance<MyListsFragment>().firstOrNull()?.takeIf { it.view != null }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // The same fixed measure as rows(): exactly 1080 px wide, at most 1800 px tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    /** The frequent products' cards shown, by title. */
    private fun frequentTitles(main: MyListsMainFragment): List<String> {
        // An absent tab gives an empty list, so waitFor keeps polling instead of throwing.
        val list = laidOut(frequentTab(main)?.products ?: return emptyList())
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.plpProductTitle).text.toString() }
    }

    private fun tabTitles(main: MyListsMainFragment): List<String> = main.binding.tabLayout.let { tabs ->
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.appCompatTextView_category_name).text.toString() }
    }

    @Test
    fun li1_myListsShowTheirTabsAndTheMarketListsTab() {
        val (_, main) = openMyListsMain()
        assertEquals(listOf("Mis productos frecuentes", "Mis listas de mercado"), tabTitles(main))
        // The host opens on the frequent products tab.
        assertEquals(0, main.binding.tabLayout.selectedTabPosition)
        main.binding.tabLayout.getTabAt(1)!!.select()
        // The comparison with true covers the lists page not existing yet.
        waitFor { listsPage(main)?.let { rows(it).isNotEmpty() } == true }
        assertEquals(1, main.binding.viewPager.currentItem)
        assertEquals(listOf("Mercado del mes", "Asado del domingo"), rows(listsPage(main)!!))
    }

    @Test
    fun li1_theHostsNewListNeedsAName() {
        val (_, main) = openMyListsMain()
        main.binding.addListButton.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.editText_listName) != null }
        // The add button also switches the pager to the lists page.
        assertEquals(1, main.binding.viewPager.currentItem)
        // A list needs a name.
        typeAndSave(" ")
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_listNameError).visibility)
        assertTrue(requests("addwishlist").isEmpty())
        typeAndSave("Navidad")
        // The new list has to appear at the top of the lists page.
        waitFor { rows(listsPage(main)!!).firstOrNull() == "Navidad" }
        assertEquals(listOf("Navidad", "Mercado del mes", "Asado del domingo"), rows(listsPage(main)!!))
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun li9_frequentProductsByCategoryAndOneIntoTheCart() {
        val (home, main) = openMyListsMain()
        assertEquals(listOf("Arroz 1 kg", "Leche entera 1 L"), frequentTitles(main))
        // The frequent products come from usualOrder, sent with the session's bearer token.
        assertEquals("iaccess-ana", requests("usualOrder").first().bearer)
        val tab = frequentTab(main)!!
        val strip = laidOut(tab.categories)
        // The strip's children are TextViews: "Todas" first, then one per category.
        assertEquals(listOf("Todas", "Despensa", "L\u00e1cteos"), (0 until strip.childCount).map { (strip.getChildAt(it) as TextView).text.toString() })

        strip.getChildAt(2).performClick()
        waitFor { frequentTitles(main) == listOf("Leche entera 1 L") }
        assertEquals(listOf("Leche entera 1 L"), frequentTitles(main))

        // The milk is the only card left, so child 0 is product 1002.
        laidOut(tab.products).getChildAt(0).findViewById<View>(R.id.plpAddButton).performClick()
        // The quantities are read from the tab's cart for its current order form.
        waitFor { tab.cart.getItemQuantity("1002", tab.cart.currentOrderForm()) == 1 }
        assertEquals(1, tab.cart.getItemQuantity("1002", tab.cart.currentOrderForm()))
        // The rice, 1001, was not added and stays at 0.
        assertEquals(0, tab.cart.getItemQuantity("1001", tab.cart.currentOrderForm()))
        // "Todas" shows both again, the one in the cart with its quantity.
        laidOut(tab.categories).getChildAt(0).performClick()
        waitFor { frequentTitles(main).size == 2 }
        assertEquals(listOf("Arroz 1 kg", "Leche entera 1 L"), frequentTitles(main))
        // The lists above were measured by hand: the screen is laid out again before it is drawn.
        tab.products.requestLayout()
        tab.categories.requestLayout()
        // Idling 100 ms lets the requested layout pass run before the screenshot is taken.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        AppDriver.screenshot(home, java.io.File("target/screens/li9_frequent_products.png"))
    }

    private object SharedPreferenceUtilsAccess {
        fun saveAddress(context: Context) {
            // commit() writes synchronously, so the delivery method is stored before the lists
            // screen opens.
            unnamed.SharedPreferenceUtils.getPreferences(context).edit().putString(
                "deliveryMethod", """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
            ).commit()
        }
    }
}
