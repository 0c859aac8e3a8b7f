package com.telvotra.mahtab.FlipView;

/**
 * Stand-in for the page-flip renderer's OpenGL texture: this app shows its pages without OpenGL
 * (see FlipViewController), so a texture holds no GL resource and is never destroyed.
 */
public class Texture {

    /**
     * Always false: nothing is ever released.
     */
    public boolean isDestroyed() {
        return false;
    }
}
