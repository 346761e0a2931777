// Stand-in for the APNG library's com.linecorp.apng.ApngDrawable: tells an animated PNG by its
// acTL chunk and shows the image's first frame; start and stop only mark it running.
package com.linecorp.apng;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ApngDrawable extends BitmapDrawable implements Animatable {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private boolean running;

    private ApngDrawable(InputStream in) {
        super(null, BitmapFactory.decodeStream(in));
    }

    /** True for a PNG whose acTL chunk comes before its image data. */
    public static boolean isApng(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        byte[] signature = new byte[8];
        in.readFully(signature);
        if (!Arrays.equals(signature, SIGNATURE)) return false;
        while (true) {
            int length = in.readInt();
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "US-ASCII");
            if (name.equals("acTL")) return true;
            if (name.equals("IDAT") || name.equals("IEND")) return false;
            in.skipBytes(length + 4);
        }
    }

    public static ApngDrawable decode(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            return new ApngDrawable(in);
        }
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
