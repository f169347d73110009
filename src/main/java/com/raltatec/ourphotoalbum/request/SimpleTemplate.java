/*
 * Makes Template's package-private constructor public and adds no behaviour of its own.
 */
package com.raltatec.ourphotoalbum.request;

public final class SimpleTemplate extends Template {
    public SimpleTemplate(String template) {
        super(template);
    }
}
