/*
 * Collects a user's university, branch and semester through three autocomplete fields whose
 * choices come from string-array resources. When TinyDB records a previous save, the fields are
 * prefilled from the cached list. On Done, all three fields must be non-empty. The values are then
 * written as one list under the user's Firebase record and cached locally. The screen then closes,
 * opening ProductPurchaseActivity instead when it was launched with OPEN_CART set to "true".
 */
package com.dorvivia.booksmountain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Academics extends AppCompatActivity {

	AutoCompleteTextView university, branch, semester;
	DatabaseReference ref;
	FirebaseAuth authUser;
	ProgressDialog progressDialog;
	private Toolbar toolbar;
	TinyDB tinydb;
	/**
	 * Holds the OPEN_CART extra and stays null when the intent has no extras, which the Done
	 * handler's "true".equals check treats as not opening the cart.
	 */
	String shouldOpenCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_academics);

		tinydb = new TinyDB(getApplicationContext());
		ref = FirebaseDatabase.getInstance().getReference();
		authUser = FirebaseAuth.getInstance();
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		Bundle b = getIntent().getExtras();
		if(b != null) {
			shouldOpenCart = b.getString("OPEN_CART");
		}

		university = (AutoCompleteTextView) findViewById(R.id.etUniversity);
		branch = (AutoCompleteTextView) findViewById(R.id.etBranch);
		semester = (AutoCompleteTextView) findViewById(R.id.etSemester);

		// Opening the drop-down on focus lets the user pick from the full list without typing
		// first; any exception from showDropDown is printed and ignored, and the branch and
		// semester listeners below work the same way.
		university.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (hasFocus) {
					try {
						university.showDropDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		final String[] universityStr = getResources().getStringArray(R.array.university);
		ArrayAdapter<String> universityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, universityStr);
		university.setAdapter(universityAdapter);

		branch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (hasFocus) {
					try {
						branch.showDropDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		final String[] branchStr = getResources().getStringArray(R.array.branch);
		ArrayAdapter<String> branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, branchStr);
		branch.setAdapter(branchAdapter);

		semester.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {
				if (hasFocus) {
					try {
						semester.showDropDown();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		final String[] semesterStr = getResources().getStringArray(R.array.semester);
		ArrayAdapter<String> semesterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, semesterStr);
		semester.setAdapter(semesterAdapter);

		// Prefilling needs ACADEMICS to hold at least three entries, in university, branch,
		// semester order, as the Done handler writes them; with fewer entries, get throws.
		if(tinydb.getString("ACADEMICS_UPDATED").contentEquals("true")){
			ArrayList<String> academics = tinydb.getListString("ACADEMICS");

			university.setText(academics.get(0));
			branch.setText(academics.get(1));
			semester.setText(academics.get(2));

			// Setting text on an AutoCompleteTextView can filter and pop up its list, so the
			// university list is closed after prefilling; only this field is dismissed.
			university.dismissDropDown();
		}

		findViewById(R.id.bDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks stop at the first empty field, so at most one toast appears per tap;
				// text of only spaces counts as filled.
				if (university.getText().toString().isEmpty()) {
					makeToast("University empty");
				} else if (branch.getText().toString().isEmpty()) {
					makeToast("Branch empty");
				} else if (semester.getText().toString().isEmpty()) {
					makeToast("Semester empty");
				} else {

					ArrayList<String> academics = new ArrayList<>();
					academics.add(university.getText().toString());
					academics.add(branch.getText().toString());
					academics.add(semester.getText().toString());

					// The record path is USERS_V1/<UUID from TinyDB>, and updateChildren replaces
					// only the academics child, leaving the profile's other children as they are.
					// The write is not awaited, so the local cache is updated right away whatever
					// the server result.
					final DatabaseReference userProfile = ref.child("USERS_V1").child(tinydb.getString("UUID"));
					Map<String, Object> acadUpdate = new HashMap<>();
					acadUpdate.put("academics", academics);

					userProfile.updateChildren(acadUpdate);
					tinydb.putString("ACADEMICS_UPDATED", "true");
					tinydb.putListString("ACADEMICS", academics);

					// In the cart path, finish runs before startActivity so this screen leaves the
					// back stack and Back from the purchase screen skips it.
					if("true".equals(shouldOpenCart)) {
						finish();
						startActivity(new Intent(Academics.this, ProductPurchaseActivity.class));
						overridePendingTransition(R.anim.open_next, R.anim.close_main);
					}else {
						finish();
					}
				}
			}
		});

	}

	/**
	 * Uppercases only the first character, so "branch" becomes "Branch" and the rest is kept as
	 * is; an empty string makes setCharAt throw StringIndexOutOfBoundsException.
	 */
	public CharSequence firstCap(String s) {
		StringBuilder sb = new StringBuilder(s);
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up navigation rebuilds the parent's intent with FLAG_ACTIVITY_CLEAR_TOP, so an existing
		// parent instance is brought forward and the activities above it are cleared.
		if (id == android.R.id.home) {
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a toast from the custom toast layout with the message in its text view, shown briefly
	 * at the bottom of the screen, 100 pixels up.
	 */
	public void makeToast(String msg) {
		LayoutInflater inflater = getLayoutInflater();

		View customToastroot = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) customToastroot.findViewById(R.id.textViewtoast);
		text.setText(msg);
		Toast customtoast = new Toast(getApplicationContext());
		customtoast.setGravity(Gravity.BOTTOM, 0, 100);
		customtoast.setDuration(Toast.LENGTH_SHORT);
		customtoast.setView(customToastroot);
		customtoast.show();
	}

	/**
	 * Shows a success dialog with the given title and body text. The failure and warning
	 * variants take the same two texts.
	 */
	public void notisucess(String title,String content){
		new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.show();
	}
	public void notifailure(String title,String content){
		new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.show();
	}

	public void notiwarning(String title,String content){
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(title)
				.setContentText(content)
				.show();
	}

	/**
	 * Returns true only when there is an active network that reports itself connected; no active
	 * network gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
