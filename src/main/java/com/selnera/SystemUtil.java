package com.selnera;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.parcel.StringTable;

public class SystemUtil {

	/**
	 * Reads to end of stream, stops silently on a read error, then drops one trailing character if
	 * it equals the table entry.
	 */
	private static String readStream(BufferedInputStream in) {
		if (in == null) return StringTable.get(1611303663);
		byte[] buf = new byte[8192];
		StringBuilder sb = new StringBuilder();
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				if (n > 0) sb.append(new String(buf, 0, n));
			}
		} catch (Throwable ignored) {}
		String out = sb.toString();
		if (out.length() > 0 && out.substring(out.length() - 1, out.length()).equals(StringTable.get(1032147939))) {
			out = out.substring(0, out.length() - 1);
		}
		return out;
	}

	/**
	 * Returns null for an empty command or any failure. Stderr is only logged.
	 */
	public static String execCommand(String cmd) {
		if (StringUtils.isEmpty(cmd)) {
			Logger.log(StringTable.get(208715911));
			return null;
		}

		Process p = null;
		BufferedInputStream bis = null;
		BufferedInputStream ebis = null;

		try {
			p = Runtime.getRuntime().exec(cmd);
			bis = new BufferedInputStream(p.getInputStream());
			ebis = new BufferedInputStream(p.getErrorStream());
			// Stderr is drained on its own thread, so a child that fills it doesn't block stdout.
			final BufferedInputStream errIn = ebis;
			FutureTask<String> errRead = new FutureTask<>(() -> readStream(errIn));
			new Thread(errRead).start();
			String res = readStream(bis);
			String err = errRead.get();
			p.waitFor();

			if (!StringUtils.isEmpty(err)) {
				Logger.log(err);
			}

			try {
				bis.close();
			} catch (Throwable ignored) {}
			try {
				ebis.close();
			} catch (Throwable ignored) {}
			p.destroy();

			return res;
		} catch (Throwable t) {
			if (bis != null) {
				try {
					bis.close();
				} catch (Throwable ignored) {}
			}
			if (ebis != null) {
				try {
					ebis.close();
				} catch (Throwable ignored) {}
			}
			if (p != null) p.destroy();
		}
		return null;
	}

	// Splits the number found in a file into quotient and remainder of 100000
	public static Map<String, Integer> readNumberParts() {
		String raw = readFileToString(StringTable.get(516383723));
		if (raw == null || raw.length() == 0) return null;

		int start = raw.lastIndexOf(StringTable.get(441599844));
		int end = raw.lastIndexOf(StringTable.get(574765568));
		if (start < 0) return null;
		if (end <= 0) end = raw.length();

		try {
			// Skips 4 characters after the last start marker and ends at the last end marker, or at
			// the end of the text. For example, 1234567 gives high 12 and low 34567. A value above
			// 2147483647, or an end marker before that start, returns null.
			String digits = raw.substring(start + 4, end);
			digits = digits.replaceAll(StringTable.get(977041438), StringTable.get(1830855390));
			if (isNumeric(digits)) {
				int num = Integer.valueOf(digits);
				int low = num % 100000;
				int high = num / 100000;
				Map<String, Integer> map = new HashMap<>();
				map.put(StringTable.get(2064177957), high);
				map.put(StringTable.get(1019766751), low);
				return map;
			}
		} catch (Throwable ignored) {}
		return null;
	}

	public static String readMatchingGroup(String key) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(StringTable.get(1035698648)));
			// The key is concatenated into the pattern unescaped, so regex metacharacters in it
			// take effect. The first line that matches in full returns group 1.
			Pattern p = Pattern.compile(key + StringTable.get(1974088610));

			String line;
			while ((line = br.readLine()) != null) {
				Matcher m = p.matcher(line);
				if (m.matches()) return m.group(1);
			}
		} catch (Throwable ignored) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Throwable ignored) {}
			}
		}
		return null;
	}

	// Calls a static String method of a class loaded by reflection
	public static String invokeStaticStringMethod(String key) {
		try {
			Class<?> clazz = Context.class.getClassLoader().loadClass(StringTable.get(605054292));
			Method get = clazz.getMethod(StringTable.get(1576373206), String.class);
			get.setAccessible(true);
			// The receiver argument is ignored for a static method. Any failure is logged and
			// returns null.
			return (String) get.invoke(clazz, key);
		} catch (Throwable t) {
			Logger.error(t);
		}
		return null;
	}

	public static String getSystemProperty(String key) {
		return invokeStaticStringMethod(key);
	}

	/**
	 * Null or empty gives false. Character.isDigit also accepts non-ASCII digits, which
	 * Integer.valueOf parses as well.
	 */
	private static boolean isNumeric(String s) {
		if (s != null && s.length() != 0) {
			for (int i = 0; i < s.length(); ++i) {
				if (!Character.isDigit(s.charAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static String readFileToString(String filePath) {
		// The result always starts with this table entry. Any open or read failure returns null
		// instead.
		StringBuilder sb = new StringBuilder(StringTable.get(410392882));
		FileInputStream fileInput = null;

		try {
			fileInput = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int readLength;
			while ((readLength = fileInput.read(buffer)) != -1) {
				if (readLength > 0) sb.append(new String(buffer, 0, readLength));
			}
			fileInput.close();
			return sb.toString();
		} catch (Throwable ignored) {
			return null;
		} finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Throwable ignored) {}
			}
		}
	}
}
