/*
 * Checks a BidResponse and returns every problem found as a ValidationResult, without throwing for
 * bad input. A null model.h() ends the check with that single error. Otherwise the b()/h() text
 * fields and the j() value are checked independently, so one call can report up to two errors.
 */
package com.zalnelia.bluestack.mediation.prebid.validator

import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

internal class BidResponseValidator: Validator<BidResponse> {
    override fun validate(model: BidResponse): ValidationResult {

        val errors = mutableListOf<ValidationError>()

        val bid = model.h()

        if(bid == null) {
            errors.add(ValidationError(field = "Winning Bid", reason = "not found"))
            // No need to check further
            return ValidationResult(errors)
        }

        // An empty or null bid.b() is tolerated only when model.k() is true and bid.h() is
        // non-empty; with model.k() false it is always an error.
        if(bid.b().isNullOrEmpty()) {
            if(model.k()) {
                // For video format, a NURL is accepted in place of the ADM
                if(bid.h().isNullOrEmpty()) {
                    errors.add(
                        ValidationError(
                            field = "Bid ADM and NURL",
                            reason = "both cannot be empty for video format."
                        )
                    )
                }
            } else {
                errors.add(
                    ValidationError(
                        field = "Bid ADM",
                        reason = "cannot be empty for banner format."
                    )
                )
            }
        }

        // Zero counts as invalid too: a j() of 0.0 or -1.5 both add an error.
        if(bid.j() <= 0.0) {
            errors.add(ValidationError(field = "Bid CPM", reason = "cannot be <= 0.0, provided CPM: ${bid.j()}"))
        }

        return ValidationResult(errors)
    }
}
