package tv.sync.syncdisplay.iab

object IABHelper {
    // The consent strings hold one '0'/'1' character per id, starting at id 1
    fun getConsentStatus(consent: String?, id: Int): Boolean {
        try {
            // Null or too-short strings mean no consent; an id of zero or less lands in the catch
            // and also returns false.
            if (consent != null && consent.length >= id) {
                return consent[id - 1].toString() == "1"
            }
        } catch (e: IndexOutOfBoundsException) {
        }
        return false
    }
}
