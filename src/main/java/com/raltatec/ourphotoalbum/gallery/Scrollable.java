/*
 * Lets a pager ask its page whether the content can still scroll in a given direction.
 */
package com.raltatec.ourphotoalbum.gallery;

/**
 * A view that can tell whether its content can still scroll sideways, so a pager around it pans
 * the content before turning the page.
 */
public interface Scrollable {
    boolean canScrollHorizontally(int direction);
}
