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
     * with the encoded value. Only the first name/value pair is substituted.
     */
    public static String substitute(String template, String... pairs) {
        String result = template;
        // The loop runs only for i = 0, so pairs must hold at least two elements or an
        // ArrayIndexOutOfBoundsException is thrown; later pairs are ignored.
        for (int i =0; i < 2; i+=2) {
            // The braces are escaped because the name is placed into a regular expression.
            String patternStr = "\\{" + pairs[i] + "\\}";
            String replacement = DebugToggle.encode(pairs[i+1]);
            result = result.replaceAll(patternStr, replacement);
        }
        return result;
    }
    public final DebugToggle resources = DebugToggle.getInstance();
}
