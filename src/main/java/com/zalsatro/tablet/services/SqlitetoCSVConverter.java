/*
 * Dumps every row and column of a SQLite table into a CSV file in an app folder, writing column
 * names first and each value as a string through opencsv's CSVWriter; any existing file of that
 * name is deleted first.
 */
package com.zalsatro.tablet.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;

import com.zalsatro.tablet.CECTabletApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SqlitetoCSVConverter {

	private static String LOG_TAG = "SqlitetoCSVConverter";

	public void convert(SQLiteDatabase db, String tableName, String filename) {
		// Uses an empty directory name and drops the success flag.
		convert(db, tableName, "", filename);
	}

	/**
	 * Returns false for an empty table and when writing failed with a logged IOException, true
	 * otherwise. The header row holds column names, and every value is written through getString.
	 */
	public boolean convert(SQLiteDatabase db, String tableName, String directory, String filename) {

		// Null selection, grouping and ordering arguments return all rows and columns, in no
		// specified order.
		Cursor cs = db.query(tableName, null, null, null, null, null, null);

		String[] colnames = cs.getColumnNames();

		if (cs.getCount() == 0){
			Log.i(LOG_TAG, "No need to extract CSV : No row in table " + tableName);
			cs.close();
			return false;
		} else 
			Log.i(LOG_TAG, "Need to extract CSV : "+ cs.getCount()+ " rows in table " + tableName);

		int count = cs.getColumnCount();

		// Reused for every row; writeNext emits it before the next row overwrites it.
		String[] entries = new String[count];

		// Creating the output CSV
		File logDir = new File(CECTabletApp.getFolderPath(directory));

		if (!logDir.exists()) {
			// mkdir creates only the last folder level.
			logDir.mkdir();
		}

		Log.i(LOG_TAG, "logDir=" + logDir);

		File removefileName = new File(logDir, filename);
		boolean deleted = removefileName.delete();
		Log.i(LOG_TAG, removefileName + " is deleted ?" + deleted);

		CSVWriter writer = null;
		try {
			writer = new CSVWriter(new FileWriter(logDir + "/"
					+ filename), ',');
			writer.writeNext(colnames);
			while (cs.moveToNext()) {
				for (int i3 = 0; i3 < count; i3++) {
					// getString converts each value to text; NULL columns come back as null.
					entries[i3] = cs.getString(i3);
				}
				writer.writeNext(entries);
			}
			cs.close();
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
			cs.close();
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
		
		return true;

	}

}
