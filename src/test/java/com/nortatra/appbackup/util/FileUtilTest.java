/*
 * Pins FileUtil.getFileNames(path, pattern, order) on a temporary folder. The pattern must match
 * the whole name, and null keeps every file; order 1 sorts ascending, -1 descending and 0 keeps
 * File.list order. Null comes back instead of an empty list.
 */
package com.nortatra.appbackup.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void getFileNamesFiltersWholeNamesAndSortsBothWaysOrKeepsTheFolderOrder() throws Exception {
        for (String name : new String[]{"b.apk", "A.apk", "c.apk", "notes.txt"}) {
            folder.newFile(name);
        }
        String root = folder.getRoot().getPath();

        assertEquals(Arrays.asList("A.apk", "b.apk", "c.apk"), FileUtil.getFileNames(root, ".*\\.apk", 1));
        assertEquals(Arrays.asList("c.apk", "b.apk", "A.apk"), FileUtil.getFileNames(root, ".*\\.apk", -1));
        assertEquals(new ArrayList<>(Arrays.asList(folder.getRoot().list())), FileUtil.getFileNames(root, null, 0));
        assertEquals(Arrays.asList("notes.txt"), FileUtil.getFileNames(root, "notes.txt", 1));
        // "apk" matches no whole name, so nothing passes and the result is null.
        assertNull(FileUtil.getFileNames(root, "apk", 1));
    }

    @Test
    public void getFileNamesGivesNullForAMissingOrEmptyFolder() throws Exception {
        assertNull(FileUtil.getFileNames(new File(folder.getRoot(), "missing").getPath(), null, 1));
        // An empty folder gives null just like a missing one.
        assertNull(FileUtil.getFileNames(folder.newFolder("empty").getPath(), null, 1));
    }
}
