/*
 * Lets the user browse from initialPath through directories and pick a file whose name ends with
 * the given suffix. loadFileList sets currentPath and fileList, and showDialog lists fileList in
 * an AlertDialog. Picking a directory or ".." reloads both and opens a fresh dialog, while picking
 * a file hands it to every registered listener in the order they were added. Listeners have to be
 * added before the pick to receive it.
 */
package com.zalsatro.tablet;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Choix d'un fichier : la liste montre ".." puis les dossiers et les fichiers qui finissent par le
 * suffixe ; un dossier s'ouvre, un fichier est remis aux listeners.
 */
public class FileDialog {

	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private final Activity activity;
	private final String fileEndsWith;
	private final List<FileSelectedListener> listeners = new ArrayList<FileSelectedListener>();
	private File currentPath;
	private String[] fileList;

	public FileDialog(Activity activity, File initialPath, String fileEndsWith) {
		this.activity = activity;
		this.fileEndsWith = fileEndsWith;
		loadFileList(initialPath);
	}

	public void addFileListener(FileSelectedListener listener) {
		listeners.add(listener);
	}

	public void showDialog() {
		new AlertDialog.Builder(activity)
				.setTitle(currentPath.getPath())
				.setItems(fileList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = fileList[which];
						// ".." is only listed when currentPath has a parent, so getParentFile does
						// not return null here.
						File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
						dialog.dismiss();
						if (chosen.isDirectory()) {
							loadFileList(chosen);
							// Each level gets a new dialog, and the previous one has already been
							// dismissed above.
							showDialog();
						} else {
							for (FileSelectedListener listener : listeners)
								listener.fileSelected(chosen);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void loadFileList(File path) {
		currentPath = path;
		List<String> names = new ArrayList<String>();
		if (path.getParentFile() != null)
			names.add(PARENT_DIR);
		String[] found = path.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Directories always pass so the user can go down into them; endsWith is
				// case-sensitive, so the case of the suffix matters.
				return new File(dir, name).isDirectory() || name.endsWith(fileEndsWith);
			}
		});
		// File.list returns null when the path cannot be listed, and the list then holds at most
		// "..".
		if (found != null) {
			// The sort compares character codes, so uppercase names come before lowercase ones.
			Arrays.sort(found);
			names.addAll(Arrays.asList(found));
		}
		fileList = names.toArray(new String[names.size()]);
	}
}
