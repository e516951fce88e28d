// Stand-in for the Open Measurement SDK (measurement SDK, not served as a jar): puts the measurement script at the top of the creative's HTML.
package com.iab.omid.library.madvertise;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        int head = html.indexOf("<head>");
        return head < 0 ? script + html : html.substring(0, head + 6) + script + html.substring(head + 6);
    }
}
