/*
 * Subclass whose only work is passing a new GameCanvas to the GameMidlet constructor.
 */
package com.ixtatec.mercs2;

import unnamed.GameCanvas;
import unnamed.GameMidlet;

public class Mercs2 extends GameMidlet {
    public Mercs2() {
        super(new GameCanvas());
    }
}
