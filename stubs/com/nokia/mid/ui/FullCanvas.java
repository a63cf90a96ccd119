// Stand-in for the Nokia UI API's FullCanvas (not the Nokia library), which no registry serves.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A plain MIDP 2.0 canvas in full-screen mode, so the whole screen is the canvas's and the soft
 * keys reach keyPressed as -6 (left) and -7 (right).
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
