/*
 * Validates a BidRequest by running three checks over one shared error list, so the result can
 * combine ad type, request parameter and request builder errors. Inside the parameter check the
 * order matters: the first failure among config id, stored request id and banner frame size stops
 * that check.
 */
package com.zalnelia.bluestack.mediation.prebid.validator

import android.os.Bundle
import com.zalnelia.bluestack.bidding.BidRequest
import com.zalnelia.bluestack.bidding.BiddingAdType
import com.zalnelia.bluestack.mediation.prebid.config.PrebidBundleParser
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator

internal class RequestValidator: Validator<BidRequest> {

    override fun validate(model: BidRequest): ValidationResult {
        val errors = mutableListOf<ValidationError>()
        // Each check appends to errors instead of returning early, so all three always run; an
        // empty list means the request passed.
        checkAdType(model, errors)
        checkRequestParams(model, errors)
        checkRequestBuilder(model.params, errors)
        return ValidationResult(errors)
    }

    private fun checkAdType(
        model: BidRequest,
        errors: MutableList<ValidationError>,
    ) {
        // Only BANNER and INTERSTITIAL pass; any other ad type adds one error, but the remaining
        // checks still run.
        if(model.adType != BiddingAdType.BANNER && model.adType != BiddingAdType.INTERSTITIAL) {
            errors.add(ValidationError(field = "Ad Type", "unsupported: ${model.adType}"))
        }
    }

    private fun checkRequestParams(
        model: BidRequest,
        errors: MutableList<ValidationError>
    ) {

        val params = model.params

        if (model.placementId.isEmpty()) {
            errors.add(
                ValidationError(field = "Config Id", "cannot be empty")
            )
            return
        }

        // A null params bundle also yields a null id here, so a missing bundle is reported as
        // "cannot be null".
        val storedRequestId = params?.getString("stored_request_id")

        if(storedRequestId == null) {
            errors.add(
                ValidationError(field = "Stored Request Id", "cannot be null")
            )
            return
        } else if(storedRequestId.isEmpty()) {
            errors.add(
                ValidationError(field = "Stored Request Id", "cannot be empty")
            )
            return
        }

        if (model.adType == BiddingAdType.BANNER) {

            // params is non-null at this point, because a null bundle already returned at the
            // stored request id check.
            val hasWidth = params!!.containsKey("frame_width")
            val hasHeight = params.containsKey("frame_height")

            // Exactly one of the two keys, e.g. only frame_width, is an error; having neither key
            // passes.
            if (hasWidth xor hasHeight) {
                errors.add(
                    ValidationError(
                        field = "Frame Size for Banner",
                        reason = "both width and height must be provided together"
                    )
                )
                return
            }

            if (hasWidth && hasHeight) {
                // Bundle.getInt returns 0 for a value stored under another type, so such a value
                // fails the > 0 rule, e.g. 320x0.
                val width = params.getInt("frame_width")
                val height = params.getInt("frame_height")
                if (width <= 0 || height <= 0) {
                    errors.add(
                        ValidationError(
                            field = "Frame Size for Banner",
                            reason = "width and height must be > 0, provided: ${width}x${height}"
                        )
                    )
                }
            }
        }

    }

    private fun checkRequestBuilder(
        params: Bundle?,
        errors: MutableList<ValidationError>,
    ) {
        val prebidBundleParser = PrebidBundleParser(params)

        val requestBuilder = prebidBundleParser.requestBuilder

        // Only presence is checked: the error appears when the parser yields a null
        // requestBuilder.
        if(requestBuilder == null) {
            errors.add(
                ValidationError(field = "Request Builder", reason = "not found in params")
            )
        }
    }
}
