package com.zalnelia.bluestack.mediation.bidmachine.adloader

/**
 * The server parameters a BidMachine ad is requested with.
 */
internal data class BidMachineServerParams(val placementId: String)
