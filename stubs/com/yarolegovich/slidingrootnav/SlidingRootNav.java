// Stand-in for the slidingrootnav library's SlidingRootNav (not served here): the handle that
// SlidingRootNavBuilder.inject() returns.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {
    /**
     * The library's SlidingRootNav also opens the menu and reports its state.
     */
    void closeMenu();
}
