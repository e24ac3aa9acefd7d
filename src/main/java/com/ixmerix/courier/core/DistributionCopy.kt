/*
 * Supplies fixed Turkish text for the pending and assigned delivery tabs, their titles, empty
 * states and waiting or claim hints.
 */
package com.ixmerix.courier.core

object DistributionCopy {
    const val POOL_TAB = "Bekleyen"
    const val ACTIVE_TAB = "Atanan"
    const val PENDING_TITLE = "BEKLEYEN TESLİMATLAR"
    const val ACTIVE_TITLE = "ATANAN TESLİMATLAR"

    /**
     * Appends the count in parentheses, e.g. pendingTab(3) gives "Bekleyen (3)".
     */
    fun pendingTab(count: Int) = "$POOL_TAB ($count)"
    fun activeTab(count: Int) = "$ACTIVE_TAB ($count)"

    fun emptyPool() = "Bekleyen teslimat yok."

    /**
     * When claim is true, the text points to the pending tab; when false, it says the panel
     * assigns.
     */
    fun emptyActive(claim: Boolean) = if (claim) {
        "Atanan teslimat yok. Bekleyen sekmesinden alın."
    } else {
        "Atanan teslimat yok. Şirket paneli atayınca burada görünür."
    }

    fun waitingAssignment() = "Teslimat atanması bekleniyor..."

    fun waitingActiveSheet() = "Atanan teslimat bekleniyor. Düşünce burada görünür."

    fun poolWaitHint() = "Şirket paneli atayana kadar bekleyen listede kalır."

    fun claimError() = "Teslimatı şirket paneli atar. Atanınca Atanan Teslimatlar’da görünür."
}
