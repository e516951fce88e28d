/*
 * Builds one RequestOptions from the constructor arguments and hands it out. It logs that object's
 * preference view each time it is requested, and every call returns the same instance, so callers
 * share it.
 */
package com.zalnelia.bluestack.unity

import android.content.Context
import android.location.Location
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.util.DebugLog as Logger
import com.zalnelia.bluestack.util.Gender

class UnityRequestOptions(
    context: Context,
    age: Int,
    gender: Gender,
    location: Location?,
    consentFlag: Int,
    language: String?,
    keyword: String?,
    contentUrl: String?,
) {
    /**
     * The second argument is fixed at 0, and the arguments are in a different order from this
     * class's parameters, so check them against RequestOptions when adding fields.
     */
    private val requestOptions: RequestOptions = RequestOptions(
        context, 0, age, consentFlag, location, language, keyword,
        contentUrl, gender
    )

    private fun printRequestOptions() {
        val options = requestOptions.toPreference()

        // trimIndent strips the template's shared indentation, so the debug entry has one option
        // per line.
        Logger.d(
            "RequestOptions", """
            Options:
              Age: ${options.age}
              Consent Flag: ${options.consentFlag}
              Location: ${options.location}
              Language: ${options.language}
              Keyword: ${options.keyword}
              Content URL: ${options.contentUrl}
              Gender: ${options.gender}
            """.trimIndent()
        )
    }

    fun getRequestOptions(): RequestOptions {
        printRequestOptions()
        return requestOptions
    }
}
