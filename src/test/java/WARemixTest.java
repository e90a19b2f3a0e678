/*
 * Drives WARemix on a generated WAV: wave writes a 16-bit stereo file from FRAMES, and run sets
 * the private fnWave by reflection and cmd directly. run then calls paint on an offscreen image so
 * the applet processes the file, and reads the output named as the input path plus a per-command
 * extension.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WARemixTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 左右の値が異なる3フレーム (left, right)
	static final short[] FRAMES = {100, -40, -7, 300, 2000, -2000};

	// 16bitステレオのWAVを書く。extraがあればdataの前に置く
	byte[] wave(File f, byte[] extra) throws Exception {
		// The buffer holds 44 header bytes, any extra chunk and two bytes per sample, so the RIFF
		// size written next is capacity - 8.
		ByteBuffer b = ByteBuffer.allocate(44 + extra.length + FRAMES.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
		// Block align 4 and byte rate 44100*4 follow from each frame holding two 16-bit samples.
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
			.putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16);
		b.put(extra).put("data".getBytes()).putInt(FRAMES.length * 2);
		for(short s : FRAMES) {
			b.putShort(s);
		}
		Files.write(f.toPath(), b.array());
		return b.array();
	}

	// actionPerformedがファイル選択後に残す状態にしてpaintを呼ぶ
	byte[] run(File f, int cmd, String ext) throws Exception {
		WARemix applet = new WARemix();
		Field fnWave = WARemix.class.getDeclaredField("fnWave");
		fnWave.setAccessible(true);
		fnWave.set(applet, f.getPath());
		applet.cmd = cmd;
		applet.paint(new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		return Files.readAllBytes(new File(f.getPath() + ext).toPath());
	}

	short[] frames(File f, int cmd, String ext) throws Exception {
		byte[] in = wave(f, new byte[0]);
		byte[] out = run(f, cmd, ext);
		assertEquals(in.length, out.length);
		// Only samples may change, so the length and the 44 header bytes must match the input.
		assertArrayEquals(Arrays.copyOf(in, 44), Arrays.copyOf(out, 44));
		short[] s = new short[FRAMES.length];
		ByteBuffer.wrap(out, 44, out.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	@Test
	public void fakeRemix() throws Exception {
		// Left becomes (L - R) / 2 truncated and right is kept: (100 + 40)/2 = 70, and (-7 -
		// 300)/2 = -153.5 gives -153.
		short[] expected = {70, -40, -153, 300, 2000, -2000};
		assertArrayEquals(expected, frames(tmp.newFile("a.wav"), 1, ".remix.wav"));
	}

	@Test
	public void mirror() throws Exception {
		short[] expected = {-40, 100, 300, -7, -2000, 2000};
		assertArrayEquals(expected, frames(tmp.newFile("a.wav"), 2, ".mirror.wav"));
	}

	@Test
	public void reverse() throws Exception {
		// Frame order flips but each left/right pair stays together.
		short[] expected = {2000, -2000, -7, 300, 100, -40};
		assertArrayEquals(expected, frames(tmp.newFile("a.wav"), 3, ".reverse.wav"));
	}

	@Test
	public void chunkLargerThanBufferStopsBeforeData() throws Exception {
		ByteBuffer list = ByteBuffer.allocate(8 + 2000).order(ByteOrder.LITTLE_ENDIAN);
		list.put("LIST".getBytes()).putInt(2000);
		File f = tmp.newFile("a.wav");
		wave(f, list.array());
		byte[] out = run(f, 1, ".remix.wav");
		// These are the RIFF header (12), the fmt chunk (24) and the LIST header (8); the LIST
		// body and the data after it are not written.
		assertEquals(12 + 24 + 8, out.length);
		assertEquals("LIST", new String(out, 36, 4));
	}

	/**
	 * The timeout turns an endless chunk scan into a failure rather than a hang.
	 */
	@Test(timeout = 10000)
	public void noDataChunkEndsAtEndOfFile() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		// There is only a fact chunk and no data chunk, so the file must be copied unchanged.
		b.put("RIFF".getBytes()).putInt(16).put("WAVE".getBytes()).put("fact".getBytes()).putInt(4).putInt(3);
		File f = tmp.newFile("a.wav");
		Files.write(f.toPath(), b.array());
		assertArrayEquals(b.array(), run(f, 1, ".remix.wav"));
		// チャンクヘッダの直後でファイルが終わる
		File g = tmp.newFile("b.wav");
		Files.write(g.toPath(), Arrays.copyOf(b.array(), 20));
		assertArrayEquals(Arrays.copyOf(b.array(), 20), run(g, 1, ".remix.wav"));
	}
}
