package unnamed

import androidx.databinding.BaseObservable

/** The messages a list screen shows (Firestore nativeTicketsMessages, context "messageList"). */
class MessageState(var messageItem: List<String>) : BaseObservable()
