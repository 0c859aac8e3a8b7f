package com.telvotra.mahtab.FlipView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureUtils {
    public static boolean isValidTexture(Texture texture) {
        return texture != null && !texture.isDestroyed();
    }

    public static FloatBuffer toFloatBuffer(float[] arr) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vbb.asFloatBuffer();
        fb.put(arr);
        ((Buffer) fb).position(0);
        return fb;
    }

    public static ShortBuffer toShortBuffer(short[] arr) {
        ByteBuffer vbb = ByteBuffer.allocateDirect(arr.length * 2);
        vbb.order(ByteOrder.nativeOrder());
        ShortBuffer fb = vbb.asShortBuffer();
        fb.put(arr);
        ((Buffer) fb).position(0);
        return fb;
    }

    public static float d2r(float d) {
        return ((float) Math.PI * d) / 180.0f;
    }
}
