/*
 * Builds the home grid of eleven shortcuts, each a Command holding an icon, a title and the
 * activity to start, and draws it through CommandAdapter by list position. A tap starts the
 * target, except that while no login is stored in CECTabletApp any target outside withoutLogin
 * opens the login dialog instead. A successful login is stored app-wide and the status line is
 * rebuilt. The status line is also rebuilt on every resume, so it follows the login, the current
 * cart and the last FTP export result. Back asks for confirmation before finishing.
 */
package com.zalsatro.tablet.act;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.act.action.ActionActivity;
import com.zalsatro.tablet.act.admin.AdminActivity;
import com.zalsatro.tablet.act.customer.CustomersListActivity;
import com.zalsatro.tablet.act.dashboard.DashboardActivity;
import com.zalsatro.tablet.act.gallery.Gallery4Activity;
import com.zalsatro.tablet.act.history.HistoryActivity;
import com.zalsatro.tablet.act.order.OrderActivity;
import com.zalsatro.tablet.act.prospect.ProspectsListActivity;
import com.zalsatro.tablet.act.qlik.QlikActivity;
import com.zalsatro.tablet.act.settings.SettingsActivity;
import com.zalsatro.tablet.act.visit.VisitListActivity;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.Command;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

/**
 * Écran d'accueil : la grille des raccourcis, la connexion du commercial et la ligne d'état.
 * Les écrans qui lisent le commercial connecté ne s'ouvrent qu'après la connexion.
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The order of additions is the grid order, because the adapter and onItemClick both index
	 * this list by position.
	 */
	private final List<Command> commands = new ArrayList<Command>();
	/** Raccourcis qui s'ouvrent sans connexion : le premier import amène les comptes. */
	private final List<Class<?>> withoutLogin = new ArrayList<Class<?>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// CRM
		commands.add(new Command(R.drawable.icon_contact, R.string.main_lbl_customer, CustomersListActivity.class));
		commands.add(new Command(R.drawable.icon_prospect, R.string.main_lbl_prospect, ProspectsListActivity.class));
		commands.add(new Command(R.drawable.icon_visit_edit, R.string.main_lbl_visits, VisitListActivity.class));
		commands.add(new Command(R.drawable.icon_history, R.string.main_lbl_history, HistoryActivity.class));
		commands.add(new Command(R.drawable.icon_action, R.string.main_lbl_action, ActionActivity.class));

		// Commandes
		commands.add(new Command(R.drawable.icon_order, R.string.main_lbl_order, OrderActivity.class));

		// Catalogue, tableau de bord, Qlik
		commands.add(new Command(R.drawable.icon_gallery, R.string.main_lbl_gallery, Gallery4Activity.class));
		commands.add(new Command(R.drawable.icon_dashboard, R.string.main_lbl_dashboard, DashboardActivity.class));
		commands.add(new Command(R.drawable.icon_qlik, R.string.main_lbl_qlik, QlikActivity.class));

		// Administration et réglages, ouverts sans connexion
		commands.add(new Command(R.drawable.icon_admin, R.string.main_lbl_administration, AdminActivity.class));
		// Only these two classes pass the login check in onItemClick; a shortcut added to commands
		// but not here requires a login.
		withoutLogin.add(AdminActivity.class);
		commands.add(new Command(R.drawable.icon_settings, R.string.main_lbl_settings, SettingsActivity.class));
		withoutLogin.add(SettingsActivity.class);

		GridView grid = (GridView) findViewById(R.id.myGrid);
		grid.setAdapter(new CommandAdapter());
		grid.setOnItemClickListener(this);

		// Au retour d'une commande (NavUtils.navigateUpTo) le commercial est déjà connecté.
		if (CECTabletApp.getCurrentLogin() == null)
			showLoginDialog();
	}

	/**
	 * Runs when coming back from any screen, so a cart opened or cleared there, or a new export
	 * result, shows without restarting this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshStatusBar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is the index into commands, the same index the adapter used to draw
		// that cell.
		Command command = commands.get(position);
		// contains compares Class objects, so only the exact classes added to withoutLogin skip
		// the login.
		if (CECTabletApp.getCurrentLogin() == null && !withoutLogin.contains(command.getIntentTarget()))
			showLoginDialog();
		else
			startActivity(new Intent(this, command.getIntentTarget()));
	}

	/**
	 * A new Dialog is built on each call. A failed match leaves it open for another try, and only
	 * a match dismisses it.
	 */
	private void showLoginDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.home_login_dialog);
		dialog.setTitle(R.string.main_lbl_login);
		final EditText username = (EditText) dialog.findViewById(R.id.loginUsernameEditText);
		final EditText password = (EditText) dialog.findViewById(R.id.loginPasswordEditText);
		dialog.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLogin cherche le compte par son identifiant et son mot de passe.
				Login login = TabletSocadisSqliteDAL.getInstance().getLogin(
						username.getText().toString().trim(), password.getText().toString());
				// The username is trimmed but the password is passed exactly as typed, spaces
				// included.
				if (login != null) {
					CECTabletApp.setCurrentLogin(login);
					Toast.makeText(HomeActivity.this, getString(R.string.login_welcome, login.getName()),
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					// Closing a dialog does not pause the activity, so onResume will not run, and
					// the status line has to be rebuilt here.
					refreshStatusBar();
				} else {
					Toast.makeText(HomeActivity.this, R.string.login_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Each part is preceded by three spaces and the whole is trimmed. For example, with no login
	 * but a cart, the line starts directly with the order text.
	 */
	private void refreshStatusBar() {
		StringBuilder status = new StringBuilder();
		Login login = CECTabletApp.getCurrentLogin();
		if (login != null) {
			status.append(getString(R.string.statusbar_connect, login.getName()));
			status.append("   ").append(getString(R.string.statusbar_access, login.getAccess()));
		}
		Cart cart = CECTabletApp.getCurrentCart();
		if (cart != null)
			status.append("   ").append(getString(R.string.statusbar_order, cart.getCustomerCode()));
		// L'administration écrit 0 après un export FTP qui a échoué, 1 après un export réussi.
		boolean exportFailed = new PermanentStorageService().GetIntValue(
				PermanentStorageService.LAST_FTP_EXPORT, 1) == 0;
		// The default of 1 counts a missing value as a success, so a fresh install shows neither
		// the notice nor the alert icon; both follow the same flag.
		if (exportFailed)
			status.append("   ").append(getString(R.string.statusbar_exportfailed));
		((TextView) findViewById(R.id.tvStatusBar)).setText(status.toString().trim());
		findViewById(R.id.imgAlert).setVisibility(exportFailed ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen by itself: only the positive button calls finish, and
		// cancel leaves the home screen open.
		new AlertDialog.Builder(this)
				.setTitle(R.string.home_exit_conf_title)
				.setMessage(R.string.home_exit_conf_message)
				.setPositiveButton(R.string.home_exit_conf_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HomeActivity.this.finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Reads the outer commands list directly, so the grid shows whatever was added before
	 * setAdapter.
	 */
	private class CommandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commands.size();
		}

		@Override
		public Object getItem(int position) {
			return commands.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, matching the index into commands.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell when the grid offers one. Both the icon and the title are
			// set on every call, so a reused cell never keeps another shortcut's content.
			View cell = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.home_shortcut_icon, parent, false);
			Command command = commands.get(position);
			((ImageView) cell.findViewById(R.id.image)).setImageResource(command.getIconId());
			((TextView) cell.findViewById(R.id.textTitle)).setText(command.getTitleId());
			return cell;
		}
	}
}
