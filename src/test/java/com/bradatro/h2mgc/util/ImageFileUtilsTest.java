/*
 * Writes short byte headers to temporary files and checks that ImageFileUtils.getImageExtension
 * names the image type from the leading bytes alone, with null for a header it does not match.
 */
package com.bradatro.h2mgc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each int is cast to a byte, so values above 0x7F become negative; TemporaryFolder removes
     * the files after each test.
     */
    private String typeOf(int... head) throws Exception {
        byte[] bytes = new byte[head.length];
        for (int i = 0; i < head.length; i++) {
            bytes[i] = (byte) head[i];
        }
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return ImageFileUtils.getImageExtension(file.getPath());
    }

    @Test
    public void typeFromTheFileSignature() throws Exception {
        assertEquals("png", typeOf(0x89, 0x50, 0x4E, 0x47, 0x0D));
        assertEquals("gif", typeOf(0x47, 0x49, 0x46, 0x38, 0x39));
        assertEquals("jpg", typeOf(0xFF, 0xD8, 0xFF, 0xE0));
        assertEquals("bmp", typeOf(0x42, 0x4D, 0x36, 0x00));
        // An unmatched header yields null rather than a default extension.
        assertEquals(null, typeOf(0x00, 0x01, 0x02, 0x03));
    }
}
