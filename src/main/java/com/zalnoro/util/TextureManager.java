/*
 * Loads a PNG file into a GL texture and returns its id. Slick's TextureLoader decodes and uploads
 * the image. The code then binds the texture, sets a mipmapping minification filter and rebuilds
 * the mipmap levels from the decoded data with GLU before unbinding. A missing or unreadable file
 * surfaces as a RuntimeException that wraps the I/O error.
 */
package com.zalnoro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.newdawn.slick.opengl.Texture;
import org.newdawn.slick.opengl.TextureLoader;

public class TextureManager {
    public static int loadTexture(String inputFilename) {
        Texture texture = null;
        // Try-with-resources closes the stream on both the success and the error paths.
        try (FileInputStream in = new FileInputStream(new File(inputFilename))) {
            /*
             * Load the texture
             */
            texture = TextureLoader.getTexture("PNG", in, true, GL11.GL_NEAREST);

            /*
             * Bind texture and select filter
             */
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getTextureID());
            // This filter samples mipmap levels, which are generated below; magnification keeps
            // the GL_NEAREST filter passed to the loader.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
                    GL11.GL_NEAREST_MIPMAP_LINEAR);

            /*
             * Allocate memory for the texture
             */
            ByteBuffer scaledTextureData = BufferUtils.createByteBuffer(texture.getTextureData().length);

            /*
             * Load the texture data into the byte buffer
             */
            scaledTextureData.put(texture.getTextureData());
            // Flips the buffer so its readable range covers exactly the copied bytes for GLU.
            scaledTextureData.flip();

            /*
             * Builds mipmapped textures
             */
            GLU.gluBuild2DMipmaps(GL11.GL_TEXTURE_2D, 4, texture.getImageWidth(),
                    texture.getImageHeight(), GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE,
                    scaledTextureData);
            // Unbinds so that later texture calls do not change this texture.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        } catch (FileNotFoundException e) {
            // Wrapping lets callers avoid checked exceptions.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return texture.getTextureID();
    }
}
