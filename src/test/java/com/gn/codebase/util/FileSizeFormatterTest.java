/*
 * Checks the four outputs of FileSizeFormatter against a table of sizes placed at the edges of
 * each unit.
 */
package com.gn.codebase.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSizeFormatterTest {

    @Test
    public void unitThresholdsAndZero() {
        // size, formatSize, formatSizeWithUnit(true), formatSizeWithUnit(false), getSizeUnit
        Object[][] cases = {
                {0L, "0", "0", "0", "B"},
                {1023L, "1023 B", "1023B", "1023", "B"},
                {1024L, "1 KB", "1KB", "1", "KB"},
                {1536L, "1.5 KB", "1.5KB", "1.5", "KB"},
                {1048575L, "1024 KB", "1024KB", "1024", "KB"},
                {1048576L, "1 MB", "1MB", "1", "MB"},
                {1073741823L, "1024 MB", "1024MB", "1024", "MB"},
                {1073741824L, "1 GB", "1GB", "1", "GB"},
                {3L << 40, "3072 GB", "3072GB", "3072", "GB"},
        };
        // The unit steps up only at an exact power of 1024: 1023 stays in B and 1048575 shows as
        // 1024 KB. 1536 / 1024 gives 1.5 KB, and zero has no unit in the three formatted forms but
        // still reports B. GB is the largest unit, so 3 << 40 gives 3 × 1024 = 3072 GB.
        for (Object[] c : cases) {
            long size = (Long) c[0];
            assertEquals(c[1], FileSizeFormatter.formatSize(size));
            assertEquals(c[2], FileSizeFormatter.formatSizeWithUnit(size, true));
            assertEquals(c[3], FileSizeFormatter.formatSizeWithUnit(size, false));
            assertEquals(c[4], FileSizeFormatter.getSizeUnit(size));
        }
    }
}
