/*
 * Captures a class's main output as UTF-8 text with carriage returns dropped, so expected strings
 * use \n on any platform.
 */
package com.tortavo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a program's main method and gives what it printed to System.out.
 */
public class Mains {

	public static String printed(Class<?> program) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// The cast passes the array as main's single argument instead of spreading it as
			// varargs.
			program.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8").replace("\r", "");
	}
}
