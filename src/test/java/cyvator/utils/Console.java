package cyvator.utils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps what the mod and the stand-ins print, so a test can wait for a line.
 */
public final class Console {
	private static final StringBuffer printed = new StringBuffer();

	private Console() {
	}

	public static void capture() {
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
	}

	private static PrintStream tee(PrintStream original) {
		return new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				original.write(b);
				printed.append((char) b);
			}

			@Override
			public void write(byte[] bytes, int offset, int length) {
				original.write(bytes, offset, length);
				printed.append(new String(bytes, offset, length, StandardCharsets.UTF_8));
			}
		}, true, StandardCharsets.UTF_8);
	}

	/**
	 * Printed text from here on counts as new for since().
	 */
	public static int mark() {
		return printed.length();
	}

	public static String since(int mark) {
		return printed.substring(mark);
	}

	public static int count(int mark, String text) {
		return since(mark).split(java.util.regex.Pattern.quote(text), -1).length - 1;
	}

	/**
	 * Waits up to the given seconds for text to be printed after mark.
	 */
	public static boolean await(int mark, String text, double seconds) throws InterruptedException {
		long deadline = System.nanoTime() + (long) (seconds * 1e9);
		while (!since(mark).contains(text)) {
			if (System.nanoTime() > deadline) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}
}
