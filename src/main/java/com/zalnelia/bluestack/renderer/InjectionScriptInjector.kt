/*
 * Inserts script tags into ad markup at head or body anchors. inject first normalizes the markup
 * with HtmlNormalizer so the anchors exist, then applies the scripts in list order, each on the
 * previous result. Each script is placed at the first matching anchor only; if none matches, the
 * markup is returned unchanged.
 */
package com.zalnelia.bluestack.renderer

class InjectionScriptInjector {

    fun inject(adm: String, injectionScripts: List<InjectionScript>): String {

        var modifiedAdm = HtmlNormalizer().normalize(adm)

        // Order differs by position: HEAD and BODY_END scripts keep list order, while each
        // BODY_START script lands right after <body>, so later ones end up before earlier ones.
        injectionScripts.forEach { script ->
            modifiedAdm = injectAt(modifiedAdm, script)
        }

        return modifiedAdm
    }


    private fun injectAt(adm: String, injectionScript: InjectionScript): String {
        val insertionPoint = when (injectionScript.location) {
            ScriptInjectionPosition.HEAD -> {
                Regex("</head\\b([^>]*)>", RegexOption.IGNORE_CASE)
            }

            ScriptInjectionPosition.BODY_START -> {
                Regex("<body\\b([^>]*)>", RegexOption.IGNORE_CASE)
            }

            ScriptInjectionPosition.BODY_END -> {
                Regex("</body\\b([^>]*)>", RegexOption.IGNORE_CASE)
            }
        }

        return injectFirst(adm, insertionPoint, injectionScript)
    }

    private fun injectFirst(
        adm: String,
        regex: Regex,
        injectionScript: InjectionScript
    ): String {
        val match = regex.findAll(adm).toList().firstOrNull() ?: return adm
        val before = adm.substring(0, match.range.first)
        val scriptTag = buildScriptTag(match, injectionScript)
        val after = adm.substring(match.range.last + 1)
        return before + scriptTag + after
    }

    private fun buildScriptTag(match: MatchResult, injectionScript: InjectionScript): String {

        // Group 1 holds whatever follows the tag name up to ">", e.g. " class='x'" for "<body
        // class='x'>", and is reused to rebuild the tag as it was.
        val groups = match.groupValues[1] // everything after the tag name

        // A null id or null type leaves that attribute out; type is "text/JavaScript" unless the
        // script sets another value.
        val id = if(injectionScript.id == null) "" else " id=\"${injectionScript.id}\""

        var type = ""

        injectionScript.type?.let {
            type = " type=\"${it}\""
        }

        val content = when (val content = injectionScript.content) {
            is CreativeContent.Url -> {
                "<script" + id + type + " src=\"${content.url}\"></script>"
            }

            is CreativeContent.Content -> {
                "<script" + id + type + ">${content.content}</script>"
            }
        }

        return when (injectionScript.location) {
            ScriptInjectionPosition.HEAD -> content + "</head" + groups + ">" // append script, reconstruct </head>
            ScriptInjectionPosition.BODY_START -> "<body" + groups + ">" + content // reconstruct <body>, then script
            ScriptInjectionPosition.BODY_END -> content + "</body" + groups + ">" // append script, reconstruct </body>
        }
    }

}
