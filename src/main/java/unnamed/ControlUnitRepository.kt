package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.models.controlunit.BusinessControlLimitRule
import com.syverio.appcompania.models.controlunit.FirebaseUnitLimitRule
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The unit-limit rules (how many units of a category one order may hold), read from Firestore
 * (appConfig/unitLimitRules, list field "rules") and kept in memory; qConfig is their JSON, as the
 * cart's web view takes it.
 */
class ControlUnitRepository {

    val rules = MutableLiveData<List<BusinessControlLimitRule>>(emptyList())
    val qConfig = MutableLiveData<String?>(null)

    /** Reads the rules again. */
    fun refresh(context: Context) {
        FirebaseFirestore.getInstance().collection("appConfig").document("unitLimitRules").get()
            .addOnSuccessListener { snapshot ->
                val items = snapshot.data?.get("rules") as? List<*> ?: emptyList<Any>()
                val gson = Gson()
                val parsed = items.mapNotNull { item ->
                    try {
                        toRule(gson.fromJson(gson.toJson(item), FirebaseUnitLimitRule::class.java))
                    } catch (e: Exception) {
                        null
                    }
                }
                rules.value = parsed
                qConfig.value = if (parsed.isEmpty()) null else gson.toJson(parsed)
            }
    }

    /** Forgets the rules, e.g. when the delivery address changes. */
    fun clearControlUnit(context: Context) {
        rules.value = emptyList()
        qConfig.value = null
    }

    /** The limit for a category, or null when none applies. */
    fun limitFor(category: String): BusinessControlLimitRule? =
        rules.value?.firstOrNull { it.category.equals(category, ignoreCase = true) }

    private fun toRule(rule: FirebaseUnitLimitRule): BusinessControlLimitRule? {
        val category = rule.category ?: return null
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        return BusinessControlLimitRule(
            category,
            rule.dateStart?.let { runCatching { format.parse(it) }.getOrNull() },
            rule.dateEnd?.let { runCatching { format.parse(it) }.getOrNull() },
            rule.defaultMessage,
            rule.message ?: rule.defaultMessage,
            rule.postalCode,
            rule.quantity?.toIntOrNull() ?: 0,
            rule.dependencyCode
        )
    }
}
