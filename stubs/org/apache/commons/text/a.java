// Shim for the minified commons-text name the code calls: hands on to the served
// commons-text (StringEscapeUtils.escapeJava).
package org.apache.commons.text;

public class a {
    public static String a(String input) {
        return StringEscapeUtils.escapeJava(input);
    }
}
