/*
 * Checks an AdServer for use as a Prebid source in two passes: first the server name and whether
 * the "request" and "impression" keys exist, then whether both values are non-empty. Each pass
 * returns early with the errors it has collected. A caller therefore gets name errors, missing-key
 * errors or empty-value errors, never a mix of them.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.validator.ValidationError
import com.zalnelia.bluestack.validator.ValidationResult
import com.zalnelia.bluestack.validator.Validator
import java.util.Locale

class AdServerValidator : Validator<AdServer> {

    override fun validate(model: AdServer): ValidationResult {
        val errors = mutableListOf<ValidationError>()

        // The check ignores case through Locale.ROOT, so "PreBid" passes. Any other name stops
        // validation here with a single error.
        if (model.name.lowercase(Locale.ROOT) != "prebid".lowercase(Locale.ROOT)) {
            errors.add(ValidationError("Ad Server", "is invalid or not supported, provided value: ${model.name}"))
            return ValidationResult(errors)
        }
        val params = model.params

        if (!params.containsKey("impression") || params["impression"] == null) {
            errors.add(ValidationError("Prebid 'impression' parameter", "not found"))
        }

        if (!params.containsKey("request") || params["request"] == null) {
            errors.add(ValidationError("Prebid 'request' parameter", "not found"))
        }

        if (errors.isNotEmpty()) {
            return ValidationResult(errors)
        }

        if (params["request"].isNullOrEmpty()) {
            errors.add(ValidationError("Prebid 'request' parameter", "is missing or empty"))
        }

        if (params["impression"].isNullOrEmpty()) {
            errors.add(ValidationError("Prebid 'impression' parameter", "is missing or empty"))
        }

        return ValidationResult(errors)
    }
}
