package com.zalsatro.tablet.model;

/**
 * Résultat d'un import ou d'un téléchargement : lignes traitées, réussies, durée en secondes.
 */
public class ImportOperationStatus {
	int total;
	int succeded;
	int time;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getSucceded() {
		return succeded;
	}

	public void setSucceded(int succeded) {
		this.succeded = succeded;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
