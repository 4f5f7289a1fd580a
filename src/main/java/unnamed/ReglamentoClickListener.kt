package unnamed

/** Opens the wallet's rules (reglamento). */
interface ReglamentoClickListener {
    fun onReglamentoClick()
}
