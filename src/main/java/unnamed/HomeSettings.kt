package unnamed

import com.syverio.appcompania.models.myshopping.alimentos.Hall

/** The food halls' settings (Firestore SettingStoreFront/homealimentos): the halls shown. */
data class HomeSettings(val halls: List<Hall> = emptyList())
