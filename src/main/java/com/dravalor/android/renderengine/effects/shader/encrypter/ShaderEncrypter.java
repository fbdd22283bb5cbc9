/*
 * Reads each file whose name contains "fs_" or "vs_" from the shader folder under the working
 * directory, DES-encrypts its UTF-8 text through StringUtilities, and writes the result under the
 * same name into res/raw. The key is the two constant phrases joined together, and decryptShader
 * uses the same key, so decryptShader can restore text that main wrote. If either folder is
 * missing, main prints a message and returns before reading any file.
 */
package com.dravalor.android.renderengine.effects.shader.encrypter;

import com.dravalor.android.utilities.StringUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class ShaderEncrypter {

	private static final String ENCRYPT_KEY_PHRASE_1 = "7Jf02";
	private static final String ENCRYPT_KEY_PHRASE_2 = "9aWL2";
	
	public static void main(String[] args) {
		
		String videoEngineDirectory = System.getProperty("user.dir");
		// Backslashes become forward slashes so that the folder paths built below use one
		// separator style on Windows too.
		videoEngineDirectory = videoEngineDirectory.replace("\\", "/");		
		System.out.println("current dir = " + videoEngineDirectory);

		File shaderDirectory = new File(videoEngineDirectory + "/shader/");
		File rawDirectory = new File(videoEngineDirectory + "/res/raw/");
		
		if(!shaderDirectory.exists())
		{
			System.out.println("abort - no shader directory found");
			return;
		}
		
		if(!rawDirectory.exists())
		{
			System.out.println("abort - no raw directory found");
			return;
		}
				
		System.out.println("start encrypting shaders");
		
		File[] shaderFiles = shaderDirectory.listFiles();
		
		for (File file : shaderFiles) {
			
			// The name test is a substring match, so a file such as "my_fs_blur.glsl" also
			// qualifies; any other file is skipped.
			if(file.getName().contains("fs_") || file.getName().contains("vs_"))
			{
				try {
					
					InputStream is = new FileInputStream(file);
				
					if(is != null)
					{
						
					Writer writer = new StringWriter();

					// The file is copied into a StringWriter in 1024-char chunks, so the whole
					// shader text is in memory before it is encrypted.
					char[] buffer = new char[1024];
					try {
						Reader reader = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						int n;
						while ((n = reader.read(buffer)) != -1) {
							writer.write(buffer, 0, n);
						}
						
						String encodedShaderText = encryptShader(writer
								.toString());
						
						// The output keeps the source file name, so running the tool again
						// overwrites the earlier encrypted copy.
						File rawFile = new File(rawDirectory.getAbsoluteFile() + "/" + file.getName());
						
						saveFile(rawFile, encodedShaderText);
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}					
					
					}
				} catch(Exception e) {
					e.printStackTrace();
				}				
			}			
		}
		
		System.out.println("finished encrypting " + shaderFiles.length + " shaders");
		
		
	}

	public static String encryptShader(final String decryptedShaderText) {
		return StringUtilities.encryptStringDES(decryptedShaderText, ENCRYPT_KEY_PHRASE_1 + ENCRYPT_KEY_PHRASE_2);		
	}
	
	public static String decryptShader(final String encryptedShaderText) {
		return StringUtilities.decryptStringDES(encryptedShaderText, ENCRYPT_KEY_PHRASE_1 + ENCRYPT_KEY_PHRASE_2);		
	}
	
	private static void saveFile(File file, String textToSave) {
		
		// Any existing file is removed first; FileWriter then writes the text in the platform
		// default charset.
		file.delete();
		
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(file));

			out.write(textToSave);
			out.close();
			// Setting out to null after a successful close keeps the finally block from closing it
			// again; out is still non-null there only if construction succeeded but write or close
			// threw.
			out = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
