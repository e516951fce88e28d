package com.zalnelia.bluestack.mediation.prebid.validator

import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Bid Response Validator for Prebid
 *
 * Performs validation for bid response for validating the presence of compulsory parameters
 * used for creating ad.
 */
class PrebidBidResponseValidator : Validator<BidResponse> {

    /**
     * Validates the Bid Response object
     *
     * @param model Bid Response object to be validated
     * @return ValidationResult Validation result object having the status and list of errors
     */
    override fun validate(model: BidResponse): ValidationResult {
        val errors = mutableListOf<ValidationError>()
        val bid = model.winningBid

        // Returns early because every later check reads fields of the bid.
        if (bid == null) {
            errors.add(ValidationError("Winning Bid", "not found"))
            return ValidationResult(errors)
        } else if (bid.adm.isNullOrEmpty()) {
            // Video may leave adm empty if nurl is set. Any other format needs adm.
            if (model.isVideo) {
                if (bid.nurl.isNullOrEmpty()) {
                    errors.add(ValidationError("Bid ADM and NURL", "both cannot be empty for video format."))
                }
            } else {
                errors.add(ValidationError("Bid ADM", "cannot be empty for banner format."))
            }
        }
        // The price is checked even after an adm error, so one result can hold both errors.
        if (bid.price <= 0) {
            errors.add(ValidationError("Bid CPM", "cannot be <= 0.0, provided CPM: ${bid.price}"))
        }

        return ValidationResult(errors)
    }

}
