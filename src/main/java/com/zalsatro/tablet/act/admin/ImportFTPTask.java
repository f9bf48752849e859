package com.zalsatro.tablet.act.admin;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Télécharge remoteFolder/fileName du serveur FTP de l'ERP dans le dossier IMPORT, sous le même
 * nom : execute(fileName, remoteFolder). Le fichier est d'abord reçu à côté, en ".part", et ne
 * remplace la copie précédente qu'une fois reçu en entier ; un échec la laisse en place.
 * Avec un listener, la fin est signalée une fois, réussie ou non.
 */
public class ImportFTPTask extends AsyncTask<String, Void, Boolean> {

	private static final String LOG_TAG = "ImportFTPTask";
	private static final int TIMEOUT_MS = 30000;
	private final OnImportProcessListener listener;
	private String fileName;

	public ImportFTPTask() {
		this(null);
	}

	public ImportFTPTask(OnImportProcessListener listener) {
		this.listener = listener;
	}

	/**
	 * Ouvre une session sur le serveur des réglages ftp_host, ftp_port, ftp_user, ftp_password,
	 * en mode passif et binaire. Un serveur muet fait échouer le transfert au bout de 30 s au lieu
	 * de le laisser pendant. Partagé avec ExportFTPTask.
	 */
	static FTPClient connect() throws IOException {
		Context ctx = CECTabletApp.getContext();
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(TIMEOUT_MS);
		ftp.setDefaultTimeout(TIMEOUT_MS);
		ftp.setDataTimeout(TIMEOUT_MS);
		ftp.connect(ctx.getString(R.string.ftp_host), Integer.parseInt(ctx.getString(R.string.ftp_port)));
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
				|| !ftp.login(ctx.getString(R.string.ftp_user), ctx.getString(R.string.ftp_password))) {
			disconnect(ftp);
			throw new IOException("FTP refused: " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	static void disconnect(FTPClient ftp) {
		try {
			if (ftp.isConnected()) {
				try {
					ftp.logout();
				} finally {
					ftp.disconnect();
				}
			}
		} catch (IOException e) {
			Log.w(LOG_TAG, "disconnect: " + e.getMessage());
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		fileName = params[0];
		File target = new File(CECTabletApp.getFolderPath("IMPORT"), fileName);
		File part = new File(target.getPath() + ".part");
		FTPClient ftp = null;
		boolean received = false;
		try {
			ftp = connect();
			OutputStream os = new FileOutputStream(part);
			try {
				received = ftp.retrieveFile(params[1] + "/" + fileName, os);
			} finally {
				os.close();
			}
			received = received && part.renameTo(target);
		} catch (IOException e) {
			Log.e(LOG_TAG, fileName + ": " + e.getMessage());
		} finally {
			part.delete();
			if (ftp != null)
				disconnect(ftp);
		}
		return received;
	}

	@Override
	protected void onPostExecute(Boolean withSuccess) {
		if (listener != null)
			listener.OnFtpTransferFinished(fileName, withSuccess);
	}
}
