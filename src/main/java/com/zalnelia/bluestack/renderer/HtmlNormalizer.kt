/*
 * Turns an HTML fragment into a document with html, head and body elements, and returns input that
 * already has all three untouched. normalize adds body first, then head, then html. Body placement
 * looks for existing head and html tags, and the outer html wrapper must enclose what the earlier
 * steps added. Example: "<p>x</p>" becomes "<html>\n<head></head>\n<body
 * style='margin:0;padding:0;'><p>x</p></body>\n</html>".
 */
package com.zalnelia.bluestack.renderer

class HtmlNormalizer {

    fun normalize(content: String): String {
        if (isFullDocument(content)) return content
        return ensureHtml(
            ensureHead(
                ensureBody(content)
            )
        )
    }

    /**
     * Used as the regex transform: keeps the matched opening html tag and puts an empty head right
     * after it.
     */
    private fun appendHead(m: MatchResult): CharSequence {
        return m.value + "\n<head></head>"
    }

    /**
     * rule for body is
     *  if body tag exists, return it
     *  if head exists, body goes after head
     *  if html exists, body goes inside html
     *  else add the content inside the <body></body>
     */
    private fun ensureBody(payload: String): String {
        return when {
            containsTag(payload, "body") -> payload
            containsTag(payload, "head") -> wrapBodyInHead(payload)
            containsTag(payload, "html") -> wrapBodyInHtml(payload)
            else -> "<body style='margin:0;padding:0;'>" + payload + "</body>"
        }
    }

    /**
     * A tag counts only when both its opening and closing forms appear, so "<body>" without
     * "</body>" is treated as missing and the content gets a new body around it. The \b stops
     * prefix matches, e.g. "<header>" is not a head tag; attributes and letter case are ignored.
     */
    private fun containsTag(content: String, tagName: String): Boolean {
        val openingTagRegex = Regex("<$tagName\\b[^>]*>", RegexOption.IGNORE_CASE)
        val closingTagRegex = Regex("</$tagName\\s*>", RegexOption.IGNORE_CASE)
        return openingTagRegex.containsMatchIn(content) && closingTagRegex.containsMatchIn(content)
    }

    /**
     * add head tag if
     * head is missing
     */
    private fun ensureHead(payload: String): String {
        return when {
            containsTag(payload, "head") -> payload
            // With html but no head, the head goes directly after the opening html tag; with
            // neither, it is prepended on its own line.
            containsTag(payload, "html") -> insertHeadIntoHtml(payload)
            else -> "<head></head>\n" + payload
        }
    }


    /**
     * add html tag if missing
     */
    private fun ensureHtml(content: String): String {
        return if (containsTag(content, "html")) content
        else "<html>\n$content\n</html>"
    }

    /**
     * return true if html, head, body exists
     */
    private fun isFullDocument(content: String): Boolean {
        return containsTag(content, "html") && containsTag(content, "head") && containsTag(
            content,
            "body"
        )
    }

    /**
     * wrap the content after </head> in a body
     */
    private fun wrapBodyInHead(content: String): String {
        val closingHeadRegex = Regex("</head\\s*>", RegexOption.IGNORE_CASE)
        val closingHtmlRegex = Regex("</html\\s*>", RegexOption.IGNORE_CASE)

        // The first </head> marks where the body starts; without a closing html tag, the body tag
        // follows </head> and "</body>" is appended at the very end.
        val closingHeadMatch = closingHeadRegex.find(content) ?: return content
        val closingHtmlMatch = closingHtmlRegex.find(content) ?: return closingHeadRegex.replace(
            content,
            closingHeadMatch.value + "\n<body style='margin:0;padding:0;'>"
        ) + "</body>"

        // Example: "<html><head></head><p>a</p></html>" splits into "<html><head></head>",
        // "<p>a</p>" and "</html>", then becomes "<html><head></head>\n<body
        // style='margin:0;padding:0;'><p>a</p></body>\n</html>".
        val headPart =
            content.substring(0, closingHeadMatch.range.last + 1) // including </head>
        val bodyPart = content.substring(
            closingHeadMatch.range.last + 1,
            closingHtmlMatch.range.first
        ) // everything between </head> and </html>
        val htmlClosePart = content.substring(closingHtmlMatch.range.first) // "</html>"

        return headPart + "\n<body style='margin:0;padding:0;'>" + bodyPart + "</body>\n" + htmlClosePart
    }

    /**
     * wrap in body if inside html
     */
    private fun wrapBodyInHtml(content: String): String {

        val openingHtmlRegex = Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE)
        val closingHtmlRegex = Regex("</html\\s*>", RegexOption.IGNORE_CASE)

        val openingHtmlMatch = openingHtmlRegex.find(content) ?: return content
        val closingHtmlMatch = closingHtmlRegex.find(content) ?: return content

        // Text before the opening html tag stays in front; the new body spans from just after that
        // tag to the first closing html tag.
        val beforeHtmlOpen = content.substring(0, openingHtmlMatch.range.first)
        val openingHtmlTag = openingHtmlMatch.value
        val betweenHtmlTags =
            content.substring(openingHtmlMatch.range.last + 1, closingHtmlMatch.range.first)
        val closingHtmlTag = content.substring(closingHtmlMatch.range.first)

        return beforeHtmlOpen + openingHtmlTag + "\n<body style='margin:0;padding:0;'>" + betweenHtmlTags + "</body>\n" + closingHtmlTag
    }

    /**
     * add head if only html is present
     */
    private fun insertHeadIntoHtml(content: String): String {

        val openingHtmlRegex = Regex("(<html\\b[^>]*>)", RegexOption.IGNORE_CASE)

        val result = openingHtmlRegex.replace(
            content,
            transform = {
                appendHead(it)
            })

        return result
    }

}
