/*
 * Summarizes a finished auction from its bid proposals, where a proposal counts as a bid only if
 * its response succeeded and failed responses supply the errors.
 */
package com.zalnelia.bluestack.mediation

class AuctionResult(private val bidProposals: List<BidProposal>) {

    fun hasBids(): Boolean {
        return bidProposals.any { it.response.isSuccess }
    }

    fun getErrors(): List<Exception> {
        return bidProposals.filter { it.response.isFailure }.map { it.response.exceptionOrNull() as Exception }
    }

    /***
     * Get the bid proposal with highest cpm price
     */
    fun getWinner(): BidProposal? {
        return bidProposals
            .filter { it.response.isSuccess }
            .maxByOrNull { it.response.getOrNull()?.cpm ?: 0.0 }
    }

    fun describeErrors(): String {
        val errors = getErrors()
        return if (errors.isEmpty()) {
            "No auction errors"
        } else {
            errors.
            joinToString("; ") {
                it.message.toString()
            }
        }
    }
}
