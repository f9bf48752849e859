/*
 * Translates keys using a CSV table whose header row lists language codes after the first column
 * and whose other rows hold a key followed by its translations. The constructor loads the file,
 * either TRADUCTION.CSV in the IMPORT folder or a given path, into nested case-insensitive maps;
 * get then looks up the key for the target language. A missing file leaves the maps empty, so get
 * returns every key unchanged.
 */
package com.zalsatro.tablet.services;

import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.zalsatro.tablet.CECTabletApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

public class TranslationService {

	/**
	 * Maps each key to a language-to-text map, both compared case-insensitively; a repeated key
	 * replaces the earlier row.
	 */
	Map<String, Map<String, String>> translations = new TreeMap<String, Map<String, String>>(
			String.CASE_INSENSITIVE_ORDER);

	String translationsFilePath;
	String targetLang;

	public TranslationService(String targetLang) {
		File pathFile = new File(CECTabletApp.getFolderPath("IMPORT"));

		File file = new File(pathFile.getAbsolutePath(), "TRADUCTION.CSV");

		this.translationsFilePath = file.getAbsolutePath();
		this.targetLang = targetLang;
		initTranslations();
	}

	public TranslationService(String translationFile, String targetLang) {

		File file = new File(translationFile);
		this.translationsFilePath = file.getAbsolutePath();
		this.targetLang = targetLang;
		initTranslations();
	}

	public String get(String key) {
		// Example: with target de and a row holding only en, the en text is returned; any other
		// target without its own column gets the key back.
		if (translations.containsKey(key) && translations.get(key).containsKey(targetLang)) {
			// use the translation if given by the translation file
			return translations.get(key).get(targetLang);
		} else if ("de".equals(targetLang) && translations.containsKey(key) && translations.get(key).containsKey("en")) {
			// fall back to English if German is not given by the translation file
			return translations.get(key).get("en");
		} else {
			// return the key
			return key;
		}
	}

	private void initTranslations() {
		File file = new File(translationsFilePath);
		String[] languages = null;
		if (file.exists()) {

			InputStream is = null;
			try {
				is = new FileInputStream(file);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 256 * 1024); // 8*32Kchar

				// Fields are split on commas and may be quoted with double quotes.
				CSVReader cvsReader = new CSVReader(reader, ',', '"');

				String[] nextLine;
				String code;

				boolean headerLine = true;
				while ((nextLine = cvsReader.readNext()) != null) {
					// A line parsed as one field counts as empty and is skipped, even before the
					// header.
					if (nextLine.length == 1) {
						// Skipping empty line
						Log.i("CLIENT.CSV", "empty line");
					} else if (headerLine) {
						// first line is the header
						languages = new String[nextLine.length - 1];
						for (int k = 1; k < nextLine.length; k++) {
							languages[k - 1] = nextLine[k];
						}
						headerLine = false;
					} else {
						// others lines translations
						code = nextLine[0];
						if (code != null && code.length() > 0) {

							Map<String, String> values = new TreeMap<String, String>(
									String.CASE_INSENSITIVE_ORDER);

							for (int k = 1; k < nextLine.length; k++) {
								values.put(languages[k - 1], nextLine[k]);
							}
							translations.put(code, values);
						}
					}
				}
				cvsReader.close();

				reader.close();
				is.close();
			} catch (IOException ex) {
				Log.e("importing", ex.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						Log.e("importing", ex.getMessage());
					}
				}
			}
		}
	}

}
