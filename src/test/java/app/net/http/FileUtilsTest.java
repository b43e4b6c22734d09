/*
 * Exercises FileUtils.unzip on archives built on the fly in a JUnit temporary folder. A normal
 * archive must replace whatever the target directory held, an entry whose path leaves the target
 * must make unzip return false and write nothing outside it, and a 30-entry archive must leave no
 * handles open and not change the permissions of an unrelated file.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name in UTF-8, so a test can check a file against its path;
     * js/app.js, for example, holds the text js/app.js.
     */
    private File zip(String... names) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipReplacesTheTargetWithTheArchive() throws Exception {
        File dest = new File(tmp.getRoot(), "pkg");
        // Creates pkg with old.txt inside, standing for earlier content that unzip must remove.
        assertTrue(new File(dest, "old.txt").getParentFile().mkdirs());
        assertTrue(new File(dest, "old.txt").createNewFile());

        assertTrue(FileUtils.unzip(zip("index.html", "js/app.js").getPath(), dest.getPath()));
        assertEquals("js/app.js", new String(Files.readAllBytes(new File(dest, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dest, "old.txt").exists());
    }

    @Test
    public void unzipRefusesAnEntryThatLeavesItsTarget() throws Exception {
        File dest = new File(tmp.getRoot(), "pkg");
        // ../evil.txt resolves to the temporary root, one level above pkg, so both the false
        // result and the file's absence there are checked.
        assertFalse(FileUtils.unzip(zip("../evil.txt").getPath(), dest.getPath()));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void unzipClosesEachEntryAndChmodsOnlyItsOwnFile() throws Exception {
        File other = tmp.newFile("other.txt");
        Files.setPosixFilePermissions(other.toPath(), PosixFilePermissions.fromString("rw-------"));
        String[] names = new String[30];
        for (int i = 0; i < names.length; i++) {
            names[i] = "f" + i;
        }
        // The first entry's name is a word, a space and other.txt's absolute path, so a permission
        // change that split the name on spaces would reach other.txt; its rw------- mode is
        // checked afterwards.
        names[0] = "notes " + other.getPath();
        File zip = zip(names);
        // Counts open descriptors through /proc/self/fd, which exists on Linux; allowing fewer
        // than five extra after 30 entries catches a stream left open per entry.
        int open = new File("/proc/self/fd").list().length;

        assertTrue(FileUtils.unzip(zip.getPath(), new File(tmp.getRoot(), "pkg").getPath()));
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(other.toPath())));
    }
}
