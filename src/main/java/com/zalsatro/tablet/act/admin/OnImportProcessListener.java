package com.zalsatro.tablet.act.admin;

/**
 * Suit un import ou un export : la fin de chaque transfert FTP, puis la fin de chaque étape
 * d'import CSV.
 */
public interface OnImportProcessListener {

	/**
	 * Un transfert FTP est terminé, réussi ou non ; appelé une fois par transfert, sur le fil de
	 * l'interface.
	 */
	void OnFtpTransferFinished(String fileName, boolean withSuccess);

	/**
	 * Une étape d'import CSV est terminée ; nextImportType est l'étape suivante, null en fin de
	 * chaîne.
	 */
	void OnFTPFileImported(AdminActivity.ImportType nextImportType);
}
