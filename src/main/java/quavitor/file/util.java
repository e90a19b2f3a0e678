/*
 * Static helpers used across the program: little-endian conversion between bytes and integers, XOR
 * conversion between TTF and ODTTF files, ZIP extraction and creation over io streams, and a key
 * lookup in a properties file. The font conversion XORs only the first 32 bytes with a 16-byte key
 * read from a GUID-shaped file name, so running it twice restores the input. Zip and createZip
 * share the static deleteLength, which Zip must set before createZip builds entry names.
 */
package quavitor.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Properties;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/***************************************************************
 * バイト変換、フォント変換、ZIP、設定ファイル読み込みのユーティリティ
 */
public class util {

	/**********************
	 * バイトデータから数値を取り出す関数
	 * srcBytes : バイトデータの配列
	 * offset : 取り出し位置配列番号
	 * length : 2ならshort、それ以外はintとしてリトルエンディアンで読む
	 */
	public static int GetIntFromBytes(byte[] srcBytes, int offset, int length) {
		// Reads at offset within the array; a 2-byte read is sign-extended, so bytes FF FF give
		// -1, while 24 00 00 00 read as 4 bytes gives 36.
		int ret = 0;

		/*
		 * ここではリトルエンディアンとする
		 */
		ByteBuffer buffer = ByteBuffer.wrap(srcBytes, offset, length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if(length == 2) {
			ret = buffer.getShort();
		} else {
			ret = buffer.getInt();
		}

		return ret;
	}

	/**********************
	 * 数値からバイトデータを作り出す関数(リトルエンディアン)
	 */
	public static void SetIntToBytes(byte[] dstBytes, int offset, int length, int val) {
		// Writes the low byte first; 0x1234 with length 2 becomes 34 12, and -2 becomes FE FF.
		for(int i = 0; i < length; i++) {
			dstBytes[offset + i] = (byte)val;
			val = val >> 8;
		}
	}


	/*****************************************************************************
	 * ODTTFファイルの先頭ヘッダをGUIDから作ったキーでXORして変換する
	 *****************************************************************************/
	private static int HexToInt(char hex) {
		// Lowercase letters are folded to uppercase first, so 'b' gives 11 and '7' gives 7; other
		// characters are not checked.
		int val = hex;
		if(val >= 'a')
			val = val - 'a' + 'A';
		if(val > '9')
			val = val - 'A' + 0xa;
		else
			val = val - '0';
		return val;
	}
	private static void ChangeHeader(byte[] header, String strUUID) {
		// GUID文字列からハイフンを除いた16進数字の位置
		int[]	pickup = {
				0, 1, 2, 3, 4, 5,
				6, 7, 9, 10, 11, 12,
				14, 15, 16, 17, 19, 20,
				21, 22, 24, 25, 26, 27,
				28, 29, 30, 31, 32, 33,
				34, 35
		};
		// Each pair of hex digits makes one key byte, stored in reverse order, so the first pair
		// lands in strKey[15].
		byte[]	strKey = new byte[16];
		for(int i = 0; i < strKey.length; i++) {
			int	high = HexToInt(strUUID.charAt(pickup[0 + i * 2]));
			int	low  = HexToInt(strUUID.charAt(pickup[1 + i * 2]));
			strKey[strKey.length - i - 1] = (byte)((high << 4) + low);
		}

		int	j = 0;
		// The key repeats across the header, so a 32-byte header is XORed with it twice over.
		for(int i = 0; i < header.length; i++) {
			header[i] ^= strKey[j];
			j++;
			if(j >= strKey.length) {
				j = 0;
			}
		}
	}

	/**
	 * Reads 32-byte blocks; only the first block goes through ChangeHeader, and the rest is copied
	 * byte for byte. The key comes from the leading characters of strGUID.
	 */
	private static void ConvertODTTF(String fnSrc, String fnDst, String strGUID) {
		io	src = new io();
		io	dst = new io();
		try {
			src.Open(fnSrc, "r");
			dst.Open(fnDst, "w");
			byte[]	buffer = new byte[32];
			int		nRead;
			// A length of 0 tells io.read to fill the whole buffer.
			nRead = src.read(buffer, 0);
			ChangeHeader(buffer, strGUID);
			while(nRead > 0) {
				dst.write(buffer, nRead);
				nRead = src.read(buffer, 0);
			}
		} finally {
			src.Close();
			dst.Close();
		}
	}

	/**
	 * The output gets a random uppercase UUID name in the working directory, and is then converted
	 * straight back into that name plus ".TTF". Returns the ODTTF name.
	 */
	public static String	TTF2ODTTF(String fnTTF) {
		String	fnODTTF = UUID.randomUUID().toString().toUpperCase() + ".ODTTF";
		ConvertODTTF(fnTTF, fnODTTF, fnODTTF);
		ODTTF2TTF(fnODTTF);
		return fnODTTF;
	}

	/**
	 * The ODTTF name supplies the key, and because XOR undoes itself the same routine restores the
	 * original header.
	 */
	public static String	ODTTF2TTF(String fnODTTF) {
		String	fnTTF = fnODTTF + ".TTF";
		ConvertODTTF(fnODTTF, fnTTF, fnODTTF);
		return	fnTTF;
	}

	// 与えられたZIPファイルを出力先ディレクトリへ解凍する。成功なら0、失敗なら-1を返す
	public static int Unzip(String inputZipFile, String outputDirectory) {
		int	ret = -1;
		System.out.println("入力ZIPファイルを指定します。" + inputZipFile);

		System.out.println("出力先のディレクトリを指定します。" + outputDirectory);

		io	src = new io();
		io	dst = new io();
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(src.GetInputStream(inputZipFile));
			File dir = new File(outputDirectory).getCanonicalFile();

			ZipEntry entry = null;

			while ((entry = zis.getNextEntry()) != null) {
				String absoluteEntryPath = outputDirectory + entry.getName();

				System.out.println("出力:" + absoluteEntryPath);

				File file = new File(absoluteEntryPath);
				// Entries whose canonical path lies outside the output directory, such as "../x",
				// raise an exception, which makes Unzip return -1.
				if (!file.getCanonicalFile().toPath().startsWith(dir.toPath())) {
					throw new IOException("出力先ディレクトリの外には展開しません:" + entry.getName());
				}
				if (!entry.isDirectory()) {
					// ZIP内がファイルの場合はZIPの要素を展開する。
					file.mkdirs();
					file.delete();		// 親ディレクトリだけを残すため、作ったディレクトリを消す

					// The same io object is reused for every entry; mode "w" truncates any
					// existing file.
					if (dst.Open(outputDirectory + entry.getName(), "w") != 0) {
						throw new IOException("出力ファイルを開けません:" + entry.getName());
					}
					byte[] buffer = new byte[1024];
					for(;;) {
						// Reads only the bytes of the current entry and returns -1 at its end.
						int len = zis.read(buffer);
						if(len <= 0) {
							break;
						}
						dst.write(buffer, len);
					}
					dst.Close();
				} else {
					// ZIP内が階層の場合は階層のみ作成する。
					file.mkdirs();
				}

				zis.closeEntry();
			}
			zis.close();
			src.Close();
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
			dst.Close();
			try {
				zis.close();
			} catch (Exception e2) {
			}
		}
		return ret;
	}


	/**
	 * 指定されたファイルをZIPにする。
	 * 
	 * @param zipFileName ZIPファイル
	 * @param inputFileName ZIPにするファイルorフォルダ
	 * @throws IOException 入出力例外
	 */
	public static void Zip(String zipFileName, String inputFileName) throws IOException {
		System.out.println("Zip : " + inputFileName + " into " + zipFileName);

		// 圧縮元ファイル
		File inputFile = new File(inputFileName);

		// 対象フォルダ取得用
		deleteLength = inputFile.getPath().length() - inputFile.getName().length();

		// ZIP書出先
		io	dst = new io();
		ZipOutputStream out = new ZipOutputStream(dst.GetOutputStream(zipFileName));

		try {
			createZip(out, inputFile);
		} finally {
			// Closing the ZIP stream also closes the file stream obtained from dst.
			out.close();
		}
	}

	/**
	 * Recurses into folders; only files become entries, so empty folders do not appear in the
	 * archive.
	 */
	private static void createZip(ZipOutputStream out, File inputFile) throws IOException {
		// 圧縮
		System.out.println("createZip : " + inputFile.getName());

		// 対象がフォルダの場合
		if (inputFile.isDirectory()) {
			for (File f : inputFile.listFiles()) {
				createZip(out, f);
			}
			return;
		}

		// 圧縮対象
		ZipEntry target = new ZipEntry(removePath(inputFile));
		out.putNextEntry(target);

		byte[] buf = new byte[1024];

		int count;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));

		try {
			while ((count = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, count);
			}
		} finally {
			in.close();
		}

		// ZipEntryをcloseする
		out.closeEntry();
	}

	private static int deleteLength;

	private static String removePath(File file) {
		return file.getPath().substring(deleteLength);
	}


	/**
	 * sec is ignored and the file is read as flat key=value properties. A missing key returns
	 * null, and an unreadable file returns "".
	 */
	public static String GetPrivateProfileString(String fileIni, String sec, String key) {
		String str="";
		try (FileInputStream fis = new FileInputStream(new File(fileIni))) {
			Properties p = new Properties();
			p.load(fis);
			str = p.getProperty(key);
		}
		catch(Exception e) {
			str = "";
		}
		return str;
	}
}
