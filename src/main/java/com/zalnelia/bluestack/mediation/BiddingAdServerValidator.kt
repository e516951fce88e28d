/*
 * Checks that an ad server config names Prebid and carries usable request and impression params.
 * Checks run in three stages, and each stage can return early: the name must equal "prebid"
 * ignoring case, then both keys must hold non-null values, then both values must be non-empty.
 * Errors within one stage accumulate into a single ValidationResult.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator

internal class BiddingAdServerValidator : Validator<AdServer> {
    override fun validate(model: AdServer): ValidationResult {
        val validationErrors = mutableListOf<ValidationError>()

        val adServerName = model.name.lowercase()
        // Lowercasing both sides makes "Prebid" or "PREBID" pass, while any other name returns
        // exactly one error.
        if (adServerName != "prebid".lowercase()) {
            validationErrors.add(
                ValidationError(
                    field = "Ad Server",
                    reason = "is invalid or not supported, provided value: ${model.name}"
                )
            )
            // early exit
            return ValidationResult(validationErrors)
        }

        // validate params
        val params = model.params

        // Check both key and value exist
        if (!params.containsKey(BiddingParams.PREBID_IMPRESSION) || params[BiddingParams.PREBID_IMPRESSION] == null) {
            // Both missing keys are reported, so a config lacking both gets two errors from this
            // stage.
            validationErrors.add(
                ValidationError(
                    field = "Prebid '${BiddingParams.PREBID_IMPRESSION}' parameter",
                    reason = "not found"
                )
            )
        }
        if (!params.containsKey(BiddingParams.PREBID_REQUEST) || params[BiddingParams.PREBID_REQUEST] == null) {
            validationErrors.add(
                ValidationError(
                    field = "Prebid '${BiddingParams.PREBID_REQUEST}' parameter",
                    reason = "not found"
                )
            )
        }

        // Returning here stops the emptiness checks below from reporting a key a second time.
        if (validationErrors.isNotEmpty()) {
            // early exit
            return ValidationResult(validationErrors)
        }

        // Values are known to be non-null by now, so only empty strings get here; for example,
        // request = "" yields one "is missing or empty" error.
        if (params[BiddingParams.PREBID_REQUEST].isNullOrEmpty()) {
            validationErrors.add(
                ValidationError(
                    field = "Prebid '${BiddingParams.PREBID_REQUEST}' parameter",
                    reason = "is missing or empty"
                )
            )
        }

        if (params[BiddingParams.PREBID_IMPRESSION].isNullOrEmpty()) {
            validationErrors.add(
                ValidationError(
                    field = "Prebid '${BiddingParams.PREBID_IMPRESSION}' parameter",
                    reason = "is missing or empty"
                )
            )
        }

        return ValidationResult(validationErrors)
    }
}
