/*
 * Checks FileUtil's helpers on real files in a JUnit temporary folder, which is emptied after each
 * test. Robolectric supplies the application Context that the internal-directory case needs. Each
 * test makes its own files through createFile, so no state is shared between tests.
 */
package com.samsung.heartwiseVcr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder mTemporaryFolder = new TemporaryFolder();

    /**
     * Writes size zero bytes to a new file and closes the stream before returning, so tests can
     * rely on the exact length.
     */
    private File createFile(int size) throws IOException {
        File file = mTemporaryFolder.newFile();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void doesFileExist_isTrueOnlyForAnExistingFile() throws IOException {
        File file = createFile(1);

        assertTrue(FileUtil.doesFileExist(file.getPath()));
        assertFalse(FileUtil.doesFileExist(file.getPath() + ".missing"));
    }

    @Test
    public void removeFile_deletesTheFileAndIsFalseWhenThereIsNone() throws IOException {
        File file = createFile(1);

        assertTrue(FileUtil.removeFile(file.getPath()));
        assertFalse(file.exists());
        // Removing the same path a second time, or removing an empty path, reports false.
        assertFalse(FileUtil.removeFile(file.getPath()));
        assertFalse(FileUtil.removeFile(""));
    }

    @Test
    public void getFileSize_isTheByteCountAndZeroWhenThereIsNoFile() throws IOException {
        File file = createFile(1234);

        // A 1234-byte file must report exactly 1234, and a missing file reports 0.
        assertEquals(1234L, FileUtil.getFileSize(file.getPath()));
        assertEquals(0L, FileUtil.getFileSize(file.getPath() + ".missing"));
    }

    @Test
    public void isStorageAvailable_comparesTheNeedWithTheFreeSpace() {
        String path = mTemporaryFolder.getRoot().getPath();

        assertTrue(FileUtil.isStorageAvailable(path, 1));
        // One byte fits in the temporary folder, but Long.MAX_VALUE exceeds any real free space.
        assertFalse(FileUtil.isStorageAvailable(path, Long.MAX_VALUE));
    }

    @Test
    public void getInternalDirectory_isCreatedInsideTheFilesDirectory() {
        Context context = RuntimeEnvironment.getApplication();

        String directory = FileUtil.getInternalDirectory(context, "tpk");

        // The call returns an absolute path and creates the directory itself.
        assertEquals(new File(context.getFilesDir(), "tpk").getAbsolutePath(), directory);
        assertTrue(new File(directory).isDirectory());
    }
}
