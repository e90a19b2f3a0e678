/*
 * A small window with three stacked buttons converts a stereo WAV file. Each button opens a file
 * chooser, records the chosen path and a mode number, and asks for a repaint. paint then runs
 * remix synchronously. remix copies the RIFF chunks into a new file named by appending a suffix,
 * and transforms each 16-bit sample frame of the data chunk. fnWave and cmd are shared by the
 * event handler, paint and remix, and remix resets them once the output is written.
 */
import quavitor.file.io;
import quavitor.file.util;

import java.applet.Applet;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WARemix extends Applet implements ActionListener {

	/**
	 * Path of the WAV waiting to be converted; empty means nothing is queued.
	 */
	private String	fnWave	= "";

	String	fnRemix	= "";

	/**
	 * Conversion mode: 0 none, 1 remix, 2 mirror (swap channels), 3 reverse.
	 */
	int		cmd		= 0;

	/**
	 * Used both as the button width and as the x offset of the status text in paint.
	 */
	int	btnWidth	= 100;
	/**
	 * Cancelling the dialog leaves fnWave, cmd and the display untouched; otherwise the button's
	 * action command selects the mode.
	 */
	public void actionPerformed(ActionEvent e) {
		FileDialog fd = new FileDialog(new Frame("Select Wave"), "WA Remix", FileDialog.LOAD);
		fd.setVisible(true);
		if(fd.getFile() != null) {
			fnWave = fd.getDirectory() +fd.getFile();
			if(e.getActionCommand().equals("remix")) {
				cmd = 1;
			}
			if(e.getActionCommand().equals("mirror")) {
				cmd = 2;
			}
			if(e.getActionCommand().equals("reverse")) {
				cmd = 3;
			}
			// The repaint leads to paint, which is where the conversion actually runs.
			repaint();
		}
	}

	public void init() {
		// With no layout manager, the setBounds calls below decide where the buttons go.
		setLayout(null);
		Button btn1 = (Button) add(new Button("Fake-Remix"));
		btn1.addActionListener(this);
		btn1.setActionCommand("remix");
		btn1.setBounds(0, 0, btnWidth, 30);
		Button btn2 = (Button) add(new Button("左右反転"));
		btn2.addActionListener(this);
		btn2.setActionCommand("mirror");
		// Each button sits directly under the previous one, so btn2 is at y 30 and btn3 at y 60.
		btn2.setBounds(btn1.getX(), btn1.getY() + btn1.getHeight(), btn1.getWidth(), btn1.getHeight());
		Button btn3 = (Button) add(new Button("逆回転"));
		btn3.addActionListener(this);
		btn3.setActionCommand("reverse");
		btn3.setBounds(btn1.getX(), btn2.getY() + btn2.getHeight(), btn1.getWidth(), btn1.getHeight());
	}

	public void remix() {
		if(fnWave != "" && cmd > 0) {
			switch(cmd) {
			case 1:
				fnRemix = fnWave + ".remix.wav";
				break;
			case 2:
				fnRemix = fnWave + ".mirror.wav";
				break;
			case 3:
				fnRemix = fnWave + ".reverse.wav";
				break;
			}
			// src is a buffered read-only stream, and dst is opened "rw" as a random access file
			// so that reverse mode can seek.
			io src = new io();
			io dst = new io();

			try {
				src.Open(fnWave, "r");
				dst.Open(fnRemix, "rw");

				byte tag[] = new byte[4];
				byte buffer[] = new byte[1024];
				int	size;
				int	nRead;

				int	pos = 0;
				// The 12-byte RIFF header, with its little-endian size at offset 4, is copied
				// unchanged.
				nRead = src.read(buffer, 12);
				size = util.GetIntFromBytes(buffer, 4, 4);
				if(nRead > 0) {
					dst.write(buffer, nRead);
				}
				pos += nRead;
				System.out.printf("RIFF size=%x\n", size);
				// Each chunk is a 4-byte tag followed by a 4-byte little-endian size; pos tracks
				// the write offset in the output.
				while(true) {
					nRead = src.read(tag, 4);
					nRead = src.read(buffer, 4);
					if(nRead < 4) {	// ファイルの終わり
						break;
					}
					size = util.GetIntFromBytes(buffer, 0, 4);
					dst.write(tag, 4);
					dst.write(buffer, nRead);
					pos += 4 + nRead;
					if(new String(tag).equals("data")) {
						System.out.printf("data size=%x\n", size);
						// Moves pos to the last frame, e.g. data payload starting at 44 with size
						// 400 gives pos 440.
						pos += size - 4;	// 逆回転では最後のサンプル位置から書き込む
						// Each frame is 4 bytes, left then right, as signed 16-bit little-endian
						// values.
						while(size > 0) {
							nRead = src.read(buffer, 4);
							short left = (short) util.GetIntFromBytes(buffer, 0, 2);
							short right = (short) util.GetIntFromBytes(buffer, 2, 2);
							switch(cmd) {
							case 1:
								// Left becomes half the channel difference and right is kept, e.g.
								// left 1000, right 400 gives left 300.
								left = (short) ((left - right) / 2);
								break;
							case 2:
								short tmp = left;
								left = right;
								right = tmp;
								break;
							case 3:
								// Each frame is written at pos, which then steps back one frame,
								// so the output order is reversed.
								dst.seek(pos);
								pos -= 4;
								break;
							}
							util.SetIntToBytes(buffer, 0, 2, left);
							util.SetIntToBytes(buffer, 2, 2, right);
							dst.write(buffer, 4);
							size -= 4;
						}
						// Copying stops after the data chunk; any chunks that follow it are not
						// written.
						break;
					}
					System.out.printf("%c%c%c%c size=%x\n", tag[0], tag[1], tag[2], tag[3], size);
					// Non-data chunks larger than the 1024-byte buffer end the copy loop.
					if(buffer.length < size) {
						System.out.printf("バッファが足りません\n");
						break;
					}
					nRead = size > 0 ? src.read(buffer, size) : 0;
					if(nRead > 0) {
						dst.write(buffer, nRead);
					}
					pos += nRead;
				}
			} finally {
				src.Close();
				dst.Close();
			}
			System.out.println("Create : " + fnRemix);
			// Clearing the state stops later repaints from converting the same file again.
			fnWave = "";
			cmd = 0;
		}
	}

	/**
	 * The status lines are drawn around a blocking call to remix; after remix clears fnWave,
	 * further paints draw nothing.
	 */
	public void paint(Graphics g) {
		if(fnWave != "") {
			g.drawString(fnWave, btnWidth + 10, 30);
			g.drawString("Creating...", btnWidth +10, 45);
			remix();
			g.drawString("Created : " + fnRemix, btnWidth + 10, 60);
		}
	}

	/**
	 * Runs the applet inside a Frame, calling init by hand; closing the window exits the process.
	 */
	public static void main(String args[]){
		WARemix applet = new WARemix();
		applet.init();
        Frame f = new Frame();
        f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
	  	});
		f.add(applet);
		f.setSize(640,200);
		f.show();
	}
}
