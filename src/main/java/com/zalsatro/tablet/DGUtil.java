package com.zalsatro.tablet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;


/**
 * Outils partagés : textes, fichiers des dossiers de travail, affichage.
 */
public class DGUtil {

	private static final String LOG_TAG = "DGUtil";

	/**
	 * Majuscules sans accents : "Rue de l'Église" donne "RUE DE L'EGLISE". null reste null.
	 */
	public static String uppercaseNoAccent(String s) {
		if (s == null)
			return null;
		return Normalizer.normalize(s, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toUpperCase(Locale.FRENCH);
	}

	/**
	 * Le code qui termine un libellé : "Chèque à 30 jours C30" donne "C30".
	 */
	public static String getLastCodeFromString(String s) {
		String t = s.trim();
		return t.substring(t.lastIndexOf(' ') + 1);
	}

	/**
	 * Le premier mot d'un libellé, au plus maxLen caractères : "Remise client" donne "Remise".
	 */
	public static String getStartingCodeFromString(String s, int maxLen) {
		String t = s.trim();
		int end = t.indexOf(' ');
		if (end < 0)
			end = t.length();
		return t.substring(0, Math.min(end, maxLen));
	}

	public static String leftPad(String s, int width, char pad) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++)
			sb.append(pad);
		return sb.append(s).toString();
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk")
				|| Build.MODEL.contains("Emulator");
	}

	public static boolean is720pxWideDisplay(Activity activity) {
		return activity.getResources().getConfiguration().screenWidthDp >= 720;
	}

	public static void toastBottom(Context ctx, String msg) {
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	public static float spToPixel(Context ctx, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Durée en secondes, lisible : 125 donne "2 min 5 s".
	 */
	public static String getConvertedTime(int seconds) {
		if (seconds < 60)
			return seconds + " s";
		return (seconds / 60) + " min " + (seconds % 60) + " s";
	}

	/**
	 * Écrit un fichier d'export dans le dossier EXPORT ; false si l'écriture a échoué.
	 */
	public static boolean createFileWithContent(String fileName, String content) {
		return writeFile(new File(CECTabletApp.getFolderPath("EXPORT"), fileName), content);
	}

	/**
	 * Écrit une page (la commande en HTML) dans le dossier HTML.
	 */
	public static void saveTextToSDCard(String text, String fileName) {
		writeFile(new File(CECTabletApp.getFolderPath("HTML"), fileName), text);
	}

	private static boolean writeFile(File file, String content) {
		try {
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(content.getBytes(StandardCharsets.UTF_8));
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "writeFile " + file + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Le contenu d'un fichier du dossier EXPORT.
	 */
	public static byte[] readFile(String fileName) throws IOException {
		return readStream(new FileInputStream(new File(CECTabletApp.getFolderPath("EXPORT"), fileName)));
	}

	/**
	 * Le texte d'un fichier, "" s'il ne se lit pas.
	 */
	public static String readFromFile(File file) {
		try {
			return new String(readStream(new FileInputStream(file)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(LOG_TAG, "readFromFile " + file + ": " + e.getMessage());
			return "";
		}
	}

	/**
	 * Le texte d'un fichier des assets, "" s'il ne se lit pas.
	 */
	public static String readFromAssetFile(String assetName, Context ctx) {
		try {
			return new String(readStream(ctx.getAssets().open(assetName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(LOG_TAG, "readFromAssetFile " + assetName + ": " + e.getMessage());
			return "";
		}
	}

	public static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = is.read(buffer)) > 0)
				bos.write(buffer, 0, n);
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}

	public static void removeAllFilesFromDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					f.delete();
	}

	/**
	 * Copie la base de l'application à la racine du stockage externe, pour la consulter.
	 */
	public static void copySQLite2SDcard(String dbName) {
		try {
			byte[] db = readStream(new FileInputStream(CECTabletApp.getContext().getDatabasePath(dbName)));
			OutputStream os = new FileOutputStream(new File(CECTabletApp.getFolderPath(""), dbName));
			try {
				os.write(db);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "copySQLite2SDcard: " + e.getMessage());
		}
	}
}
