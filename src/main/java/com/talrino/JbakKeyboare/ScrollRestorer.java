/*
 * Scrolls a restored menu's list back to the first visible position that its ScrollState recorded.
 */
package com.talrino.JbakKeyboare;

final class ScrollRestorer implements Runnable {
    private ScrollState state;

    ScrollRestorer(ScrollState state) {
        this.state = state;
    }

    @Override
    public final void run() {
        this.state.menu.listView.setSelection(this.state.firstPosition);
    }
}
