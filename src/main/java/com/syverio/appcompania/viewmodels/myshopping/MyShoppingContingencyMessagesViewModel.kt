/*
 * Fetches contingency messages from Firestore and publishes them on messagesState. Each load reads
 * a whole collection, collects each document's data map and turns the maps into ContingencyMessage
 * objects with a Gson round trip. loadContingencyMessages and reloadContingencyMessages do the
 * same work on one collection and publish every message. loadDepartmentMessages reads another
 * collection and publishes only the visible messages, ordered by position. Results arrive later in
 * the task listener, and a failed task publishes nothing, so the state keeps its previous value.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.util.Log
import com.syverio.appcompania.models.myshopping.ContingencyMessage
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import unnamed.BaseViewModel
import com.google.gson.Gson
import androidx.lifecycle.MutableLiveData

class MyShoppingContingencyMessagesViewModel(app: Application) :
    BaseViewModel(app) {

    var isLoading = false
    var isRefreshing = false
    var visibleMessages: ArrayList<ContingencyMessage>? = null
    var documentSnapshots: List<DocumentSnapshot>? = null
    var messageIds: List<String>? = null

    val messagesState = MutableLiveData<List<ContingencyMessage>>()

    var departmentName: String = ""
    var categoryName: String = ""

    // Visible messages collected while parsing
    var cachedMessages = ArrayList<ContingencyMessage>()



    /**
     * Serializing the maps to JSON and parsing that as an array maps each map's keys onto
     * ContingencyMessage fields. Every call also appends the visible messages to cachedMessages,
     * so each load appends them again. The returned list holds all messages, visible or not.
     */
    fun parseMessages(response: Any?): List<ContingencyMessage> {
        val gson = Gson()
        val messages = gson.fromJson(gson.toJson(response), Array<ContingencyMessage>::class.java)

        for (i in messages.indices) {
            // Only an explicit true counts as visible; null is treated as hidden.
            if (messages[i].visible == true)
                cachedMessages.add(messages[i])
        }

        return messages.toList()
    }

    fun filterAndSortVisible(messages: List<ContingencyMessage>):
            ArrayList<ContingencyMessage> {

        // This local shadows the visibleMessages property, which stays untouched.
        var visibleMessages = ArrayList<ContingencyMessage>()
        for (i in messages.indices) {
            if (messages[i].visible == true) {
                visibleMessages.add(messages[i])
            }
        }

        // The sort is stable, so messages with equal position keep their document order.
        if (visibleMessages.size > 1) {
            visibleMessages.sortWith(compareBy { it.position })
        }

        return visibleMessages
    }

    fun loadContingencyMessages() {
        try {
            // The try only covers setting up the request; the listener runs later, outside it.
            val db = FirebaseFirestore.getInstance()
            val messagesCollection = db.collection("nativeContingencyMessages")

            val documentSnapshots: ArrayList<Any> = ArrayList()
            // Firestore task listeners run on the main thread, which setValue needs.
            messagesCollection.get().addOnCompleteListener { task: Task<QuerySnapshot> ->
                if (task.isSuccessful) {
                    // Collect the data of each document
                    for (document in task.result!!.documents) {
                        // Documents with no data are skipped.
                        document.data?.let { documentSnapshots.add(it) }
                    }

                    // Parse the collected data into messages
                    messagesState.setValue(parseMessages(documentSnapshots))
                }
            }
        } catch (e: Exception) {
            Log.d("ViewModel", "error firebase")
        }
    }

    // Reloads the contingency messages
    fun reloadContingencyMessages() {
        // Does the same work as loadContingencyMessages, with its own request and its own list.
        try {
            val db = FirebaseFirestore.getInstance()
            val messagesCollection = db.collection("nativeContingencyMessages")

            val documentSnapshots: ArrayList<Any> = ArrayList()
            messagesCollection.get().addOnCompleteListener { task: Task<QuerySnapshot> ->
                if (task.isSuccessful) {
                    // Collect the data of each document
                    for (document in task.result!!.documents) {
                        document.data?.let { documentSnapshots.add(it) }
                    }

                    // Parse the collected data into messages
                    messagesState.setValue(parseMessages(documentSnapshots))
                }
            }
        } catch (e: Exception) {
            Log.d("ViewModel", "error firebase")
        }
    }

    // Loads the department contingency messages
    fun loadDepartmentMessages() {
        try {
            val db = FirebaseFirestore.getInstance()
            val contingencyMessagesDepartmentsCollection = db.collection("nativeContingencyMessagesDepartments")

            val documentSnapshots: ArrayList<Any> = ArrayList()
            // Runs the same fetch on the department collection, but filters and sorts the result
            // before publishing it.
            contingencyMessagesDepartmentsCollection.get().addOnCompleteListener { task: Task<QuerySnapshot> ->
                if (task.isSuccessful) {
                    // Collect the data of each document
                    for (document in task.result!!.documents) {
                        document.data?.let { documentSnapshots.add(it) }
                    }

                    // Parse the collected data into messages; the visible ones are shown, by position
                    messagesState.setValue(filterAndSortVisible(parseMessages(documentSnapshots)))
                }
            }
        } catch (e: Exception) {
            Log.d("ViewModel", "error firebase")
        }
    }

    fun clearMessagesState() {
        // Observers receive null here and must handle it.
        messagesState.postValue(null)
    }

    /** The key of the contingency message shown (the shopping home watches it). */
    val contingencyKey = MutableLiveData<String>()

    /** The departments' contingency messages under the name the list screen observes. */
    val contingencyMessage: MutableLiveData<List<ContingencyMessage>> get() = messagesState
}
