package com.zalnelia.bluestack.mediation.prebid.validator

import android.os.Bundle
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.config.ConfigurationHandler
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator

/**
 * Bid Request Validator for Prebid
 *
 * Performs validation for bid request before executing it for Prebid bidder
 */
class PrebidBidRequestValidator : Validator<BidRequest> {

    /**
     * Validates the Bid Request object
     *
     * @param model Bid Request object to be validated
     * @return ValidationResult Validation result object having the status and list of errors
     */
    override fun validate(model: BidRequest): ValidationResult {
        // All three checks always run and add to one shared list, so a result can hold errors from
        // several checks. Inside validateParams, only the first failure is reported.
        val errors = mutableListOf<ValidationError>()
        // check for adType parameter is supported or not
        validateAdType(model, errors)
        // check for required parameters for bid making or not
        validateParams(model, errors)
        // check for provided params having request builder or not
        validateRequestBuilder(model.params, errors)
        return ValidationResult(errors)
    }

    private fun validateAdType(bidRequest: BidRequest, errors: MutableList<ValidationError>) {
        // Any other ad type is rejected, even if the remaining parameters are valid.
        val supportedAdTypes = arrayOf(BiddingAdType.BANNER, BiddingAdType.INTERSTITIAL)
        if (!supportedAdTypes.contains(bidRequest.adType)) {
            errors.add(ValidationError("Ad Type", "unsupported: ${bidRequest.adType}"))
        }
    }

    private fun validateParams(bidRequest: BidRequest, errors: MutableList<ValidationError>) {
        val params = bidRequest.params
        // The placement id is reported under the name "Config Id".
        if (bidRequest.placementId.isEmpty()) {
            errors.add(ValidationError("Config Id", "cannot be empty"))
            return
        }
        // Null params and a missing key both give null here and are reported the same way.
        val storedImpId = params?.getString("stored_request_id")
        if (storedImpId == null) {
            errors.add(ValidationError("Stored Request Id", "cannot be null"))
            return
        } else if (storedImpId.isEmpty()) {
            errors.add(ValidationError("Stored Request Id", "cannot be empty"))
            return
        }
        // checks the parameters with respect to ad type if any
        if (bidRequest.adType == BiddingAdType.BANNER) {
            // params cannot be null here, because a non-null stored request id could only be read
            // from non-null params.
            val hasFrameWidth = params!!.containsKey("frame_width")
            val hasFrameHeight = params.containsKey("frame_height")
            // Only one dimension given is an error. Giving neither is allowed, and the size checks
            // are then skipped.
            if (hasFrameWidth xor hasFrameHeight) {
                errors.add(ValidationError("Frame Size for Banner", "both width and height must be provided together"))
                return
            } else if (hasFrameWidth && hasFrameHeight) {
                // Bundle.getInt returns 0 for a value that is not an Int, so a wrongly typed size
                // fails the > 0 check below.
                val frameWidth = params.getInt("frame_width")
                val frameHeight = params.getInt("frame_height")
                if (frameWidth <= 0 || frameHeight <= 0) {
                    errors.add(ValidationError("Frame Size for Banner", "width and height must be > 0, provided: " +
                            "${frameWidth}x${frameHeight}"))
                }
            }
        }
    }

    private fun validateRequestBuilder(params: Bundle?, errors: MutableList<ValidationError>) {
        // Runs even when params is null, which then fails with "not found".
        val requestBuilder = ConfigurationHandler(params).getRequestBuilder()
        if (requestBuilder == null) {
            errors.add(ValidationError("Request Builder", "not found in params"))
        }
    }

}
