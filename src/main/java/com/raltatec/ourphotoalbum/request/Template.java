package com.raltatec.ourphotoalbum.request;

import com.raltatec.ourphotoalbum.DebugToggle;

/**
 * A utility class to help with substitution of template placeholders.
 */
public class Template {

    public final String template;

    Template(String template) {this.template = template;}

    /**
     * Performs substitution against a string template: every "{name}" is replaced
     * with the encoded value. Every name/value pair is substituted in turn.
     */
    public static String substitute(String template, String... pairs) {
        String result = template;
        // The loop visits each name/value pair in turn; pairs holds names at even
        // indices and their values at the following odd indices.
        for (int i =0; i < pairs.length; i+=2) {
            // The braces are escaped because the name is placed into a regular expression.
            String patternStr = "\\{" + pairs[i] + "\\}";
            String replacement = DebugToggle.encode(pairs[i+1]);
            result = result.replaceAll(patternStr, replacement);
        }
        return result;
    }
    public final DebugToggle resources = DebugToggle.getInstance();
}
