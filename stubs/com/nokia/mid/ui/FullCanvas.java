/*
 * Stand-in for the phone's com.nokia.mid.ui.FullCanvas, which no registry serves: a Canvas that
 * takes the whole screen, so that the soft keys reach keyPressed instead of a command menu.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
