package bidding

import ad.exception.InvalidCurrencyException

/**
 * Encapsulates possible currencies for biddable ads
 *
 * @property USD US Dollar
 * @property EUR Euro
 * @property GBP Pound Sterling
 * @property CHF Swiss Franc
 * @property CAD Canadian Dollar
 * @property PLN Polish Złoty
 * @property RUB Russian Ruble
 * @property CZK Czech Koruna
 * @property HUF Hungarian Forint
 * @property UAH Hryvnia
 * @property TRY Turkish Lira
 * @property COP Colombian Peso
 * @property AED Arab Emirates Dirham
 * @property ARS Argentine Peso
 * @property RON Romanian Leu
 * @property BGN Bulgarian Lev
 * @property HRK Croatian Kuna
 * @property BRL Brazilian Real
 * @property MXN Mexican Peso
 * @property DKK Danish Krone
 * @property SEK Swedish Krona
 * @property NOK Norwegian Krone
 * @property CNY Yuan Renminbi
 * @property HKD Hong Kong Dollar
 * @property JPY Yen
 * @property KRW Won
 * @property SGD Singapore Dollar
 * @property TWD New Taiwan Dollar
 */
enum class Currency2 {
    /** Euro */
    EUR,

    /** US Dollars */
    USD,

    /** UK Sterling (GBP) */
    GBP,

    /** Swiss Franc */
    CHF,

    /** Canadian Dollars */
    CAD,

    /** Polish Zloty */
    PLN,

    /** Russian Ruble */
    RUB,

    /** Czech Koruna */
    CZK,

    /** Hungarian Forint */
    HUF,

    /** Ukrainian Hryvnia */
    UAH,

    /** Turkish Lira */
    TRY,

    /** Colombian Peso */
    COP,

    /** United Arab Emirates Dirham */
    AED,

    /** Argentine Peso */
    ARS,

    /** Romanian New Leu */
    RON,

    /** Bulgarian Lev */
    BGN,

    /** Croatian Kuna */
    HRK,

    /** Brazilian Real */
    BRL,

    /** Mexican Peso */
    MXN,

    /** Danish Krone */
    DKK,

    /** Swedish Krona */
    SEK,

    /** Norwegian Krone */
    NOK,

    /** Yuan Renminbi */
    CNY,

    /** Hong Kong Dollar */
    HKD,

    /** Yen */
    JPY,

    /** South Korean Won */
    KRW,

    /** Singapore Dollar */
    SGD,

    /** New Taiwan Dollar */
    TWD;

    /** Contains methods to instantiate [Currency] from [String] */
    companion object Factory {
        /** Returns a [Currency] instance for given `rawCurrency` parameter */
        fun fromCode(rawCurrency: String): Currency2 =
            when (rawCurrency.uppercase()) {
                "EUR" -> EUR
                "USD" -> USD
                "GBP" -> GBP
                "CHF" -> CHF
                "CAD" -> CAD
                "PLN" -> PLN
                "RUB" -> RUB
                "CZK" -> CZK
                "HUF" -> HUF
                "UAH" -> UAH
                "TRY" -> TRY
                "COP" -> COP
                "AED" -> AED
                "ARS" -> ARS
                "RON" -> RON
                "BGN" -> BGN
                "HRK" -> HRK
                "BRL" -> BRL
                "MXN" -> MXN
                "DKK" -> DKK
                "SEK" -> SEK
                "NOK" -> NOK
                "CNY" -> CNY
                "HKD" -> HKD
                "JPY" -> JPY
                "KRW" -> KRW
                "SGD" -> SGD
                "TWD" -> TWD
                else -> throw InvalidCurrencyException("Given `" + rawCurrency + "` is an invalid currency")
            }
    }
}
