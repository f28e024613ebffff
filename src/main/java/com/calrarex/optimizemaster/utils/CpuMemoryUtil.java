/*
 * getProcessCpu divides one process's utime plus stime by the sum of every counter on the first
 * line of /proc/stat. The memory methods scan a file for a line that starts with a key and parse
 * the number after it. Each read opens and closes its own reader, so calls share no state.
 */
package com.calrarex.optimizemaster.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads CPU and memory figures from the kernel's /proc files. A file that can't be read gives 0.
 */
public class CpuMemoryUtil {

	/**
	 * The process's share of all CPU time since boot, in hundredths of a percent: 1234 is 12.34%.
	 */
	public int getProcessCpu(int pid) {
		String stat = readline("/proc/" + pid + "/stat");
		String total = readline("/proc/stat");
		if (stat == null || total == null) {
			return 0;
		}
		try {
			// The name in brackets may hold spaces, so the fields are counted after ')': utime and
			// stime are the 12th and 13th from there.
			String[] p = stat.substring(stat.lastIndexOf(')') + 2).split(" +");
			long proctime = Long.parseLong(p[11]) + Long.parseLong(p[12]);
			String[] t = total.trim().split(" +");
			long totaltime = 0;
			// t[0] is the "cpu" label, so summing starts at index 1.
			for (int i = 1; i < t.length; i++) {
				totaltime += Long.parseLong(t[i]);
			}
			// For example, proctime 500 and totaltime 40000 give 500*10000/40000 = 125, which is
			// 1.25%. A zero total returns 0 instead of dividing.
			return totaltime > 0 ? (int) (proctime * 10000 / totaltime) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Resident memory of the process in KB (VmRSS).
	 */
	public long getProcessMem(int pid) {
		return readkb("/proc/" + pid + "/status", "VmRSS:");
	}

	/**
	 * Total RAM in KB (MemTotal).
	 */
	public static long getTotalMemory() {
		return readkb("/proc/meminfo", "MemTotal:");
	}

	private static long readkb(String file, String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					// For example, "MemTotal:   3884412 kB" yields 3884412. A value that is not a
					// number falls into the catch and gives 0.
					return Long.parseLong(line.substring(key.length()).trim().split(" +")[0]);
				}
			}
		} catch (Exception e) {
		} finally {
			// The finally block closes the reader even when the method returns from inside the
			// loop.
			close(reader);
		}
		return 0;
	}

	private static String readline(String file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			return reader.readLine();
		} catch (Exception e) {
			return null;
		} finally {
			close(reader);
		}
	}

	private static void close(BufferedReader reader) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
		}
	}
}
