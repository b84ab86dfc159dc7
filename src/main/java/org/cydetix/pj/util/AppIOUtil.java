package org.cydetix.pj.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.cydetix.pj.DragonflyJournal;

public class AppIOUtil {

	static Logger logger = Logger.getLogger(AppIOUtil.class);

	/**
	 * Use this to import a file contained in the application jar file, to somewhere
	 * on the filesystem. The resource path is resolved through the given class.
	 * 
	 * @param classInPath class used to look up the resource
	 * @param inputClasspath resource path of the file to copy
	 * @param outputPath filesystem path to write to
	 */
	public static void outputFileFromAppPath(Class classInPath, String inputClasspath,
			String outputPath) {

		InputStream inStream = null;
		BufferedReader bufferedReader = null;
		FileWriter fileWrite = null;

		try {
			inStream = classInPath.getResourceAsStream(inputClasspath);
			// A missing resource leaves inStream null, so this throws and the catch below only
			// prints it. No output file is created and the caller gets no error.
			bufferedReader = new BufferedReader(new InputStreamReader(inStream));
			String line;
			
			File outFile = new File(outputPath);
			logger.debug("Writing db file to: " + outFile);
			fileWrite = new FileWriter(outFile);
			
			while (null != (line = bufferedReader.readLine())) {
				// readLine strips each original line ending, so every line is rewritten ending in
				// a bare carriage return.
				fileWrite.write(line + "\r");
			}
			fileWrite.flush();
			fileWrite.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}

				if (inStream != null) {
					inStream.close();
				}

				if (fileWrite != null) {
					fileWrite.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		String source = "resources" + "/" + "database" + "/" + "Journals.script";
		String out = "data" + File.separator + "test.script";
		
		logger.debug("Testing outputFileFromAppPath(Class,String,String)");
		outputFileFromAppPath(DragonflyJournal.class,source,out);
		logger.debug("Test Compleate.");
	}

}
