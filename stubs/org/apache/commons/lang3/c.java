// Shim for the minified commons-lang3 name the code calls: hands on to the served
// commons-lang3 (StringUtils.join).
package org.apache.commons.lang3;

public class c {
    public static String a(Object[] array, String separator) {
        return StringUtils.join(array, separator);
    }
}
