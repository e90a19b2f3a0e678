/*
 * Exercises io's file handle and static path helpers, which return 0 on success and -1 on failure;
 * reopening in "rw", seeking and writing part of an array must patch bytes in place.
 */
package quavitor.file;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ioTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writeReadSeek() throws Exception {
		String fn = tmp.newFile().getPath();
		io f = new io();
		assertEquals(0, f.Open(fn, "w"));
		f.write("abcdef".getBytes(), -1);
		f.Close();
		f.Open(fn, "rw");
		f.seek(2);
		// Only 2 bytes are written at offset 2, so "cd" becomes "XY" and the rest of "abcdef"
		// stays.
		f.write("XY".getBytes(), 2);
		f.Close();
		byte[] b = new byte[10];
		assertEquals(0, f.Open(fn, "r"));
		assertEquals(6, f.read(b, 0));
		f.Close();
		assertEquals("abXYef", new String(b, 0, 6));
		assertEquals(-1, new io().Open(fn + ".none", "r"));
	}

	@Test
	public void makeDirRenameDelete() throws Exception {
		String dir = tmp.getRoot() + "/d/e";
		assertEquals(0, io.MakeDir(dir));
		assertEquals(-1, io.MakeDir(dir));
		String fn = tmp.newFile().getPath();
		assertEquals(0, io.Rename(fn, dir + "/f"));
		assertEquals(-1, io.Rename(fn, dir + "/g"));
		assertEquals(0, io.Delete(dir + "/f"));
		assertEquals(-1, io.Delete(dir + "/f"));
	}
}
