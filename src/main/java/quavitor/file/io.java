/*
 * Wraps a single file opened in one of three modes: "r" as a buffered input stream, "w" as an
 * output stream, "rw" as a RandomAccessFile. openmode records which handle is live, and read,
 * write, seek and Close each branch on it. Close resets openmode to "". Errors are caught and
 * reported through int results, mostly 0 for success and -1 for failure, often after printing a
 * stack trace. GetInputStream and GetOutputStream hand raw streams to callers without setting
 * openmode, and the static helpers wrap File operations the same way.
 */
package quavitor.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class io {

	/**
	 * Empty means nothing is open: read and seek then return -1, and write does nothing.
	 */
	private String openmode = "";

	// 入力ストリーム
	private FileInputStream fis;
	private BufferedInputStream bis;

	// 出力ストリーム
	private FileOutputStream fos;

	// 入出力ランダムアクセス
	private RandomAccessFile raf;


	/**
	 * Returns 0 on success or -1 if the file cannot be opened.
	 */
	private int OpenInputStream(String filename) {
		int	ret = 0;
        try {
            fis  = new FileInputStream(filename);//入力の設定
            bis = new BufferedInputStream(fis);  //バッファの設定
		} catch(Exception e) {
			ret = -1;
		}
		return ret;
	}

	private int CloseInputStream()
	{
		try {
			bis.close();
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int OpenOutputStream(String filename) {
		int	ret = 0;
		try {
			fos = new FileOutputStream(filename);
		} catch(Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	private int CloseOutputStream() {
		try {
			fos.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private int OpenRandomAccess(String filename) {
		int	ret = 0;
		try {
			raf = new RandomAccessFile(filename, "rw");
		} catch(Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	private int CloseRandomAccess() {
		try {
			raf.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * An unrecognised mode opens nothing but is still stored, and the call returns 0.
	 */
	public int Open(String filename, String mode) {
		int	ret = 0;
		try {
			openmode = mode;
			if(mode == "r") {
				ret = OpenInputStream(filename);
			} else if(mode == "w") {
				ret = OpenOutputStream(filename);
			} else if(mode == "rw") {
				ret = OpenRandomAccess(filename);
			}
		} catch(Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * After this call openmode is empty, so later reads and writes on this object do nothing.
	 */
	public int	Close() {
		int	ret = 0;
		try {
			if(openmode == "r") {
				ret = CloseInputStream();
			} else if(openmode == "w") {
				ret = CloseOutputStream();
			} else if(openmode == "rw") {
				ret = CloseRandomAccess();
			}
		} catch(Exception e) {
			ret = -1;
		}
		openmode = "";
		return ret;
	}

	/**
	 * A length of zero or less, or one larger than the array, reads up to the whole array; e.g.
	 * read(buf, 0) on a 32-byte buf reads up to 32 bytes. Returns the byte count, or -1 at end of
	 * file, on error, or when the mode is not readable.
	 */
	public int	read(byte[] moji, int length) {
		int	ret = -1;
        try {
        	if(length <= 0 || moji.length < length) {
        		length = moji.length;
        	}
        	if(openmode == "r") {
        		ret = bis.read(moji, 0, length);
        	} else if(openmode == "rw") {
        		ret = raf.read(moji, 0, length);
        	}
        } catch (Exception e){
            e.printStackTrace();
        }
		return ret;
	}

	/**
	 * A negative length means the whole array and zero writes nothing; only an exception gives -1.
	 */
	public int write(byte[] moji, int length) {
		int	ret = 0;
        try {
        	if(length < 0) {
        		length = moji.length;
        	}
        	if(length > 0) {
            	if(openmode == "w") {
            		fos.write(moji, 0, length);
            	} else if(openmode == "rw") {
            		raf.write(moji, 0, length);
            	}
        	}
        } catch (Exception e){
            e.printStackTrace();
            ret = -1;
        }
		return ret;
	}

	/**
	 * Only works in "rw" mode; a negative pos leaves the pointer where it is and just reports it.
	 * The long pointer is narrowed to int.
	 */
	public int seek(int pos) {
		int	ret = -1;
        try {
        	if(openmode == "rw") {
        		if(pos >= 0) {
        			raf.seek(pos);
        		}
        		ret = (int)raf.getFilePointer();
        	}
        } catch (Exception e){
            e.printStackTrace();
        }
		return ret;
	}

    /**
     * Replaces fis; if opening fails, whatever fis held before is returned.
     */
    public FileInputStream GetInputStream(String filename) {
        try {
        	fis  = new FileInputStream(filename);//入力の設定
        } catch(Exception e) {
    		e.printStackTrace();
        }
        return fis;
    }

    public FileOutputStream GetOutputStream(String filename) {
        try {
        	fos = new FileOutputStream(filename);//出力の設定
        } catch(Exception e) {
    		e.printStackTrace();
        }
        return fos;
    }

	/**
	 * Returns 0 only if File.delete reports success.
	 */
	public static int Delete(String filename)
	{
		int	ret = -1;
		try {
			File file = new File(filename);
			if(file.delete()) {
				ret = 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns 0 only if File.renameTo reports success.
	 */
	public static int Rename(String fnOld, String fnNew)
	{
		int	ret = -1;
		try {
			File fileOld = new File(fnOld);
			File fileNew = new File(fnNew);
			if(fileOld.renameTo(fileNew)) {
				ret = 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns -1 whenever mkdirs creates nothing, including when the directory already exists.
	 */
	public static int MakeDir(String strPath) {
		int	ret = -1;
		try {
	        File f = new File(strPath);
	        if(f.mkdirs()) {
	        	ret = 0;
	        }
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
