/*
 * Checks util helpers against real files in a temporary folder: little-endian integer packing, TTF
 * to ODTTF conversion, a zip round trip that includes a path-escaping entry, and INI lookup.
 */
package quavitor.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class utilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void littleEndian() {
		byte[] b = new byte[6];
		util.SetIntToBytes(b, 0, 4, 0x12345678);
		util.SetIntToBytes(b, 4, 2, -2);
		// Low byte comes first; the 2-byte -2 is stored as fe ff and read back sign-extended to
		// -2.
		assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, (byte) 0xfe, (byte) 0xff}, b);
		assertEquals(0x12345678, util.GetIntFromBytes(b, 0, 4));
		assertEquals(-2, util.GetIntFromBytes(b, 4, 2));
	}

	@Test
	public void ttf2odttf() throws Exception {
		byte[] font = new byte[100];
		for(int i = 0; i < font.length; i++) {
			// Because 7 and 256 share no factor, i*7+1 gives 100 distinct bytes, so a changed
			// prefix cannot go unnoticed.
			font[i] = (byte) (i * 7 + 1);
		}
		File ttf = tmp.newFile("a.ttf");
		Files.write(ttf.toPath(), font);
		String fnODTTF = util.TTF2ODTTF(ttf.getPath());
		try {
			byte[] odttf = Files.readAllBytes(new File(fnODTTF).toPath());
			// Only the first 32 bytes are altered, and util also leaves an untouched copy under
			// the ODTTF name plus ".TTF".
			assertFalse(Arrays.equals(Arrays.copyOf(font, 32), Arrays.copyOf(odttf, 32)));
			assertArrayEquals(Arrays.copyOfRange(font, 32, 100), Arrays.copyOfRange(odttf, 32, 100));
			assertArrayEquals(font, Files.readAllBytes(new File(fnODTTF + ".TTF").toPath()));
		} finally {
			io.Delete(fnODTTF);
			io.Delete(fnODTTF + ".TTF");
		}
	}

	@Test
	public void zipUnzip() throws Exception {
		File in = tmp.newFolder("in", "sub");
		Files.write(new File(in.getParentFile(), "a.txt").toPath(), "aaa".getBytes());
		Files.write(new File(in, "b.txt").toPath(), "bbb".getBytes());
		String zip = tmp.getRoot() + "/z.zip";
		// Zipping the parent of sub stores entries under the folder name "in", hence the out/in/
		// paths after extraction.
		util.Zip(zip, in.getParent());
		util.Unzip(zip, tmp.newFolder("out").getPath() + "/");
		assertEquals("aaa", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/in/a.txt").toPath())));
		assertEquals("bbb", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/in/sub/b.txt").toPath())));
		// 出力先の外を指すエントリは展開しない
		String up = tmp.getRoot() + "/up.zip";
		try(ZipOutputStream z = new ZipOutputStream(new FileOutputStream(up))) {
			z.putNextEntry(new ZipEntry("../up.txt"));
		}
		// The entry ../up.txt would land in tmp's root, so Unzip must skip it.
		util.Unzip(up, tmp.getRoot() + "/out/");
		assertFalse(new File(tmp.getRoot(), "up.txt").exists());
	}

	@Test
	public void getPrivateProfileString() throws Exception {
		File ini = tmp.newFile("a.ini");
		Files.write(ini.toPath(), "[sec]\nkey=value\n".getBytes());
		assertEquals("value", util.GetPrivateProfileString(ini.getPath(), "sec", "key"));
		// A missing file yields an empty string rather than an exception.
		assertEquals("", util.GetPrivateProfileString(ini.getPath() + ".none", "sec", "key"));
	}
}
