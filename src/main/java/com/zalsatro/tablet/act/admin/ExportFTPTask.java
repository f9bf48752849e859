package com.zalsatro.tablet.act.admin;

import android.os.AsyncTask;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Envoie un fichier du dossier EXPORT, en binaire, dans remoteFolder du serveur FTP (com/<id>/exp),
 * en créant les dossiers qui manquent : execute(fileName, remoteFolder). La fin est signalée au
 * listener une fois, réussie ou non.
 */
public class ExportFTPTask extends AsyncTask<String, Void, Boolean> {

	private static final String LOG_TAG = "ExportFTPTask";
	private final OnImportProcessListener listener;
	private String fileName;

	public ExportFTPTask(OnImportProcessListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		fileName = params[0];
		FTPClient ftp = null;
		boolean sent = false;
		try {
			ftp = ImportFTPTask.connect();
			for (String folder : params[1].split("/")) {
				if (!ftp.changeWorkingDirectory(folder)) {
					ftp.makeDirectory(folder);
					if (!ftp.changeWorkingDirectory(folder))
						throw new IOException("no folder " + params[1] + ": " + ftp.getReplyString());
				}
			}
			InputStream is = new FileInputStream(new File(CECTabletApp.getFolderPath("EXPORT"), fileName));
			try {
				sent = ftp.storeFile(fileName, is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, fileName + ": " + e.getMessage());
		} finally {
			if (ftp != null)
				ImportFTPTask.disconnect(ftp);
		}
		return sent;
	}

	@Override
	protected void onPostExecute(Boolean withSuccess) {
		if (listener != null)
			listener.OnFtpTransferFinished(fileName, withSuccess);
	}
}
