/*
 * Shows the device's phone contacts as a searchable list with a fixed support entry first, lets
 * the user edit a number in place, and starts a call from a row. Once WRITE_CONTACTS is granted, a
 * CursorLoader queries phone rows. onLoadFinished rebuilds the shared static Home_4.contacts list
 * and wraps it in a ContactsAdapter, and the search box filters that same list by name. An edit
 * updates the matching phone data row through a ContentResolver batch; the done button also
 * restarts the loader so the list is rebuilt. The fragment stores its search views in static
 * AppConstants fields and hides the floating button while the list scrolls down.
 */
package com.obrovan.frendyFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obrovan.Home_4;
import com.obrovan.R;
import com.obrovan.contacts.ContactInfo;
import com.obrovan.frendySupportMods.AppConstants;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that serves as the loader's callback target: onCreateLoader supplies the query,
 * onLoadFinished turns the cursor into rows, and the static adapter field lets the view listeners
 * reach the current list.
 */
@SuppressLint("DefaultLocale")
public final class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String[] CONTACT_PROJECTION = new String[]{
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
	};
	/**
	 * Static so the search listeners can reach it. It stays null until the first load finishes, so
	 * a filter call made before then throws and that exception is swallowed.
	 */
	public static ContactsAdapter adapter;
	private static ContactsFragment current;
	/**
	 * Six round backgrounds, picked by row position for contacts that have no photo.
	 */
	private static List<Integer> AVATAR_BACKGROUNDS = Arrays.asList(
			R.drawable.round_contact,
			R.drawable.round_contact_1,
			R.drawable.round_contact_2,
			R.drawable.round_contact_3,
			R.drawable.round_contact_4,
			R.drawable.round_contact_5
	);
	RecyclerView recyclerView;
	/**
	 * Set only from the permission result; onCreateView checks into a local of the same name
	 * instead.
	 */
	boolean permissionGranted;
	Button settingsButton;
	LinearLayout noContactsView, clearSearchView;
	/**
	 * Column names read from each cursor row in onLoadFinished.
	 */
	String displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
	String phoneColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
	String photoUriColumn = ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
	String contactIdColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
	/**
	 * Number of the previous cursor row, used to drop repeats; reset to empty at the start of
	 * every load.
	 */
	String lastNumber = "";

	/**
	 * Rebuilds the list from scratch on every delivery, including a restartLoader after an edit.
	 * The support entry goes first, then one entry per phone row, in the loader's name order.
	 */
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Home_4.contacts is shared and static; it is cleared here so a reload does not duplicate rows.
		Home_4.contacts.clear();
		// Fixed support entry shown at the top of the list
		ContactInfo supportContact = new ContactInfo();
		supportContact.name = "Example Helpdesk";
		supportContact.label = "111";
		// The support entry has no contact id, so an edit could not match any provider row; the
		// long-press check keeps it read-only.
		supportContact.number = "111";
		supportContact.selected = false;
		supportContact.photoUri = null;
		Home_4.contacts.add(supportContact);
		this.lastNumber = "";
		// Rewinds first because the loader can deliver a cursor it already handed over and that is
		// still positioned past its end.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			Uri photoSource = null;
			String displayName = cursor.getString(cursor.getColumnIndex(this.displayNameColumn));
			String number = cursor.getString(cursor.getColumnIndex(this.phoneColumn));
			String photoUri = cursor.getString(cursor.getColumnIndex(this.photoUriColumn));
			String contactId = cursor.getString(cursor.getColumnIndex(this.contactIdColumn));
			try {
				if (photoUri != null) {
					// A thumbnail string that fails to parse only leaves photoSource null, so the
					// row falls back to an initial letter.
					photoSource = Uri.parse(photoUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rows repeating the previous row's number are skipped
			if (!number.equals(this.lastNumber))  {
				ContactInfo contact = new ContactInfo();
				contact.name = displayName;
				contact.label = number;
				contact.number = number;
				// The edit code uses the contact id as the contact_id in its selection.
				contact.id = contactId;
				contact.selected = false;
				contact.photoUri = photoSource;
				Home_4.contacts.add(contact);
			}
			// Updated even for skipped rows, so a run of equal numbers collapses to its first row.
			this.lastNumber = number;
		}
		if(Home_4.contacts.size() != 0) {
			// A new adapter takes a fresh snapshot of the rebuilt list as its unfiltered set, so
			// any search text typed before the reload no longer applies to it.
			adapter = new ContactsAdapter(Home_4.contacts);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setHasFixedSize(true);
			recyclerView.setItemViewCacheSize(20);
			recyclerView.setDrawingCacheEnabled(true);
			recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = layoutInflater.inflate(R.layout.contact_fragement_new, viewGroup, false);
		AppConstants.retryCount = 0;
		this.noContactsView = (LinearLayout) view.findViewById(R.id.txt_contact_Not);
		this.settingsButton = (Button) view.findViewById(R.id.btn_goto_settings);
		// Without the permission the loader is never started, so the list stays empty and only the
		// settings prompt shows.
		boolean permissionGranted = getContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		if (permissionGranted) {
			try {
				// Starts or reuses the loader that gives onLoadFinished its cursor; any failure leaves the
				// list empty and the empty view hidden.
				getActivity().getSupportLoaderManager().initLoader(0, null, this);
				noContactsView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		} else {
			noContactsView.setVisibility(View.VISIBLE);
		}
		this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		// These static fields share this fragment's views with other screens; they point at the
		// newest view each time the view is created.
		AppConstants.isBusy = true;
		AppConstants.rootLayout = (RelativeLayout) getActivity().findViewById(R.id.relLayActionBar);
		AppConstants.phoneInput = (EditText) view.findViewById(R.id.edt_search_contact);
		AppConstants.bottomLayout = (LinearLayout) view.findViewById(R.id.searchView);
		this.clearSearchView = (LinearLayout) view.findViewById(R.id.linear_clearSearch);
		this.settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View buttonView) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Opens this app's own system settings page so the user can grant the permission
				// by hand.
				intent.setData(Uri.parse("package:" + getContext().getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		});
		try {
			this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public final void onScrolled(RecyclerView recyclerView, int scrollChangeX, int scrollChangeY) {
					super.onScrolled(recyclerView, scrollChangeX, scrollChangeY);
					if (scrollChangeY > 0) {
						AppConstants.fab.hide();
					} else if (scrollChangeY < 0) {
						AppConstants.fab.show();
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		AppConstants.phoneInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View buttonView, MotionEvent event) {
				AppConstants.phoneInput.setCursorVisible(true);
				// Returns false so the EditText still handles the touch and gets focus as usual.
				return false;
			}
		});
		AppConstants.phoneInput.addTextChangedListener(new TextWatcher() {
			public final void afterTextChanged(Editable inputChars) {
			}

			public final void beforeTextChanged(CharSequence inputChars, int start, int count, int after) {
			}

			// Runs on every edit: the clear control shows only while there is text, and the list
			// is filtered by name on each keystroke.
			public final void onTextChanged(CharSequence inputChars, int start, int before, int count) {
				if (inputChars.length() > 0) {
					ContactsFragment.this.clearSearchView.setVisibility(View.VISIBLE);
				} else {
					ContactsFragment.this.clearSearchView.setVisibility(View.GONE);
				}
				// Sets the shared Home_4.callStarted flag on every text change, whatever the text.
				Home_4.callStarted = true;
				try {
					// Catches the NullPointerException raised when no load has finished yet and
					// the adapter is still null.
					ContactsFragment.adapter.filter(String.valueOf(inputChars));
				} catch (Exception exc) {
				}
			}
		});
		// Does nothing when the box is already empty; otherwise it empties the box, shows the full
		// list and hides the keyboard.
		this.clearSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				InputMethodManager inputManager;
				try {
					if (AppConstants.phoneInput.length() > 0) {
						// setText fires the watcher above, which filters with an empty string
						// itself; the explicit call below repeats that.
						AppConstants.phoneInput.setText("");
						ContactsFragment.adapter.filter("");
						if (getActivity().getCurrentFocus() != null) {
							inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}
	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onResume() {
		// Keeps a static reference to the fragment that resumed last.
		current = this;
		super.onResume();
		InputMethodManager inputManager;
		View currentFocusedView = getActivity().getCurrentFocus();
		if (currentFocusedView != null) {
			inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
		}
		// Makes sure the activity's top bar is visible again whenever this tab comes back.
		AppConstants.rootLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns every column of each phone row. Sorting by upper-cased display
		// name makes the order ignore case, so rows of one contact sit next to each other, which
		// the repeat check in onLoadFinished relies on.
		return new CursorLoader(getContext(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "upper(display_name) ASC");
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only request code 200; any other code is ignored.
		switch (requestCode) {
			case 200:
				// An empty result array, which Android gives when the request is interrupted,
				// leaves everything as it is.
				if (grantResults.length > 0) {
					this.permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					// On grant the loader starts straight away, and onLoadFinished fills the list
					// as in onCreateView.
					if (this.permissionGranted) {
						getActivity().getSupportLoaderManager().initLoader(0, null, this);
						return;
					}
					final Dialog dialog;
					TextView title;
					Button button;
					// Below Marshmallow, a denial shows nothing and simply returns.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// True when the user denied without choosing never to be asked again. The
						// dialog then explains the need, and its OK button asks for WRITE_CONTACTS
						// again with code 200, which comes back to this method.
						if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
							dialog = new Dialog(getContext());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.permission_infoalert);
							title = (TextView) dialog.findViewById(R.id.body);
							button = (Button) dialog.findViewById(R.id.submit_butn);
							title.setText(getResources().getString(R.string.PermissionDes));
							button.setText(getResources().getString(R.string.ok));
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public final void onClick(View buttonView) {
									dialog.cancel();
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 200);
									}
								}
							});
							dialog.show();
							return;
						}
						// Permission permanently denied: point the user to the app settings
						dialog = new Dialog(getContext());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.permission_infoalert);
						title = (TextView) dialog.findViewById(R.id.body);
						button = (Button) dialog.findViewById(R.id.submit_butn);
						title.setText(getResources().getString(R.string.PermissionDes));
						button.setText(getResources().getString(R.string.settings_capital));
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View buttonView) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
								intent.setData(uri);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// Grants this package read and write access to its own package
								// URI, using the Facebook SDK's application context, before the
								// settings page opens.
								com.facebook.FacebookSdk.getApplicationContext().grantUriPermission(getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								getContext().startActivity(intent);
							}
						});
						dialog.show();
						return;
					}
					return;
				}
				return;
			default:
		}
	}

	/**
	 * Shows rows from a list it shares with Home_4.contacts. allContacts keeps the full set, so
	 * filter can rebuild the shown list from it.
	 */
	public final class ContactsAdapter extends RecyclerView.Adapter {
		public List<ContactInfo> contacts;
		private ArrayList<ContactInfo> allContacts;

		/**
		 * Must be built after the list is filled: the snapshot copies only the entries present at
		 * this moment.
		 */
		public ContactsAdapter(List<ContactInfo> contactList) {
			this.contacts = contactList;
			this.allContacts = new ArrayList();
			this.allContacts.addAll(this.contacts);
		}

		@Override
		public final int getItemCount() {
			return this.contacts.size();
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_adapter, parent, false);
			return new ContactViewHolder(view);
		}

		/**
		 * Rebinds every part of a recycled row: the edit panel is closed and the background reset.
		 * Listeners are attached here because each one needs the contact and position of this
		 * bind.
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ContactViewHolder contactHolder = (ContactViewHolder) holder;
			contactHolder.editPanel.setVisibility(View.GONE);
			final ContactInfo contact = this.contacts.get(position);
			// A name equal to the number label is shown as "Unnamed", and the avatar below uses
			// "U" for the same case.
			if (contact.name.equals(contact.label)) {
				contactHolder.nameView.setText("Unnamed");
			} else {
				contactHolder.nameView.setText(contact.name);
			}
			contactHolder.numberView.setText(contact.label);
			contactHolder.editNumber.setText(contact.label);
			contactHolder.rowLayout.setBackgroundColor(Color.parseColor("#fafafa"));
			// The done button is colored only while the edit box holds text; the grey look marks
			// an empty box.
			contactHolder.editNumber.addTextChangedListener(new TextWatcher() {
				public final void afterTextChanged(Editable s) {
				}

				public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public final void onTextChanged(CharSequence inputString, int start, int before, int count) {
					if (inputString.length() > 0) {
						contactHolder.doneButton.setBackgroundResource(R.drawable.background_square);
					} else {
						contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
					}
				}
			});
			contactHolder.editNumber.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public final boolean onKey(View buttonView, int keyCode, KeyEvent event) {
					// Only key-down events are handled, so a single Enter press saves once and not
					// again on key-up.
					if (event.getAction() != KeyEvent.ACTION_DOWN) {
						return false;
					}
					String contactId;
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
							// Enter with blank text saves nothing and only greys the done button.
							if (contactHolder.editNumber.getText().toString().trim().length() > 0) {
								contactId = contact.id;
								// The selection uses the number loaded from the provider, not the
								// edited one, so it finds the phone row as it was first read.
								String[] args = new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.number};
								try {
									ArrayList ops = new ArrayList();
									// Matches the phone data row of the contact whose id is in
									// contact.id and whose number is this row's number.
									ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("contact_id = ? AND mimetype = ? AND data1 = ?", args).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactHolder.editNumber.getText().toString().trim()).build());
									// A failed batch is only logged; the row still shows the new
									// number afterwards.
									getContext().getContentResolver().applyBatch("com.android.contacts", ops);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Saves the trimmed text without adding a plus and without
								// reloading. The label keeps the untrimmed text and the loaded
								// number stays unchanged, so a later edit still looks for the
								// first number.
								contact.label = contactHolder.editNumber.getText().toString();
								contactHolder.numberView.setText(contact.label);
								contactHolder.editPanel.setVisibility(View.GONE);
								contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
								InputMethodManager inputManager;
								View currentFocusedView = getActivity().getCurrentFocus();
								if (currentFocusedView != null) {
									inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
								}
								contactHolder.rowLayout.setBackgroundColor(Color.parseColor("#fafafa"));
							} else {
								contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
							}
							return true;
						default:
							return false;
					}

				}
			});
			// The tap path differs from Enter: it adds a leading plus and restarts the loader
			// afterwards.
			contactHolder.doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View buttonView) {
					String Input = contactHolder.editNumber.getText().toString();
					if (Input.trim().length() > 0) {
						String contactId = contact.id;
						String value = "";
						// Saved number always carries a leading '+'
						if (Input.charAt(0) == '+') {
							// For example, "4412" is saved as "+4412", while "+4412" is saved
							// unchanged.
							value = contactHolder.editNumber.getText().toString();
						} else {
							value = '+' + contactHolder.editNumber.getText().toString();
						}
						String[] args = new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contact.number};
						try {
							ArrayList ops = new ArrayList();
							ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection("contact_id = ? AND mimetype = ? AND data1 = ?", args).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, value).build());
							getContext().getContentResolver().applyBatch("com.android.contacts", ops);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The label shows the typed text without the added plus; the restart below
						// replaces it with the stored value once the new load arrives.
						contact.label = contactHolder.editNumber.getText().toString();
						contactHolder.numberView.setText(contact.label);
						contactHolder.editPanel.setVisibility(View.GONE);
						// Restarting the loader runs a new query, and onLoadFinished then rebuilds
						// Home_4.contacts and the adapter.
						getActivity().getSupportLoaderManager().restartLoader(0, null, ContactsFragment.this);
						contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
						InputMethodManager inputManager;
						View currentFocusedView = getActivity().getCurrentFocus();
						if (currentFocusedView != null) {
							inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
						}
						contactHolder.rowLayout.setBackgroundColor(Color.parseColor("#fafafa"));
						return;
					}
					contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
				}});
			try {
				if (contact.photoUri != null) {
					// Picasso loads the thumbnail asynchronously into the photo view; the initial
					// letter is hidden while the photo is used.
					Picasso.with(getContext()).load(contact.photoUri).into(contactHolder.photoView, null);
					contactHolder.leftLayout.setBackgroundColor(Color.parseColor("#fafafa"));
					contactHolder.initialView.setVisibility(View.GONE);
					contactHolder.photoView.setVisibility(View.VISIBLE);
				} else {
					contactHolder.photoView.setVisibility(View.GONE);
					contactHolder.initialView.setVisibility(View.VISIBLE);
					if (contact.name.equals(contact.label)) {
						contactHolder.initialView.setText("U");
					} else {
						// First character of the name, upper-cased; for example "daniel" shows
						// "D".
						contactHolder.initialView.setText(String.valueOf(contact.name.charAt(0)).toUpperCase());
					}
					// The background cycles by position; for example position 7 gives index 7 % 6
					// = 1.
					contactHolder.leftLayout.setBackgroundResource(AVATAR_BACKGROUNDS.get(position % AVATAR_BACKGROUNDS.size()));
				}
			} catch (OutOfMemoryError memoryError) {
				// If memory runs out while the avatar is set, a default contact picture is shown
				// instead.
				contactHolder.photoView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contact_img));
				memoryError.printStackTrace();
			}
			// A long press opens or closes the edit panel, and the edit box's cursor goes to the
			// end of the number.
			contactHolder.expandView.setOnLongClickListener(new View.OnLongClickListener() {
				public final boolean onLongClick(View buttonView) {
					contactHolder.doneButton.setBackgroundResource(R.drawable.background_gery);
					contactHolder.rowLayout.setBackgroundColor(Color.parseColor("#fafafa"));
					// The support entry cannot be edited
					if (!contactHolder.numberView.getText().toString().equalsIgnoreCase("111") && !contactHolder.nameView.getText().toString().equalsIgnoreCase("Example Helpdesk")) {
						if (contactHolder.editPanel.getVisibility() == View.GONE) {
							contactHolder.editPanel.setVisibility(View.VISIBLE);
							contactHolder.rowLayout.setBackgroundResource(R.drawable.bg_resent_call);
							contactHolder.editNumber.setSelection(contactHolder.editNumber.getText().length());
						} else {
							contactHolder.editPanel.setVisibility(View.GONE);
							contactHolder.rowLayout.setBackgroundColor(Color.parseColor("#fafafa"));
						}
					}
					// Returns false, so the long press is reported as not consumed.
					return false;
				}
			});

			contactHolder.callView.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View buttonView) {
					// Without a network, an error dialog is shown and no call starts.
					NetworkChecker NC = new NetworkChecker(getContext());
					if (NC.isNetworkAvailable()) {
						String contactImage;
						Home_4.outgoingDialed = false;
                        // Reads the list at the position bound earlier; the call gets the label as
                        // the number, the name, and the photo URI as text, or an empty string when
                        // there is no photo.
                        if(contacts.get(position).photoUri == null ){
                            contactImage = "";
                        }else {
                            contactImage = contacts.get(position).photoUri.toString();
                        }
						Home_4 home4 = Home_4.getInstance();
						home4.startCall(contacts.get(position).label, contacts.get(position).name,contactImage);
						return;
					}
					new MessageDisplayer(getContext(), getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).showNetworkErrorDialog();
				}
			});
		}

		/**
		 * Matching is a case-insensitive substring test on the name only, using the default
		 * locale. For example, "an" keeps "Daniel" and "Anna" but not "Bob", and a typed number
		 * matches nothing.
		 */
		public final void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			// contacts is the list passed to the constructor, so clearing it also clears
			// Home_4.contacts.
			this.contacts.clear();
			// An empty query restores every entry from the snapshot, including the support entry.
			if (charText.length() == 0) {
				this.contacts.addAll(this.allContacts);
			} else {
				Iterator it = this.allContacts.iterator();
				while (it.hasNext()) {
					ContactInfo contact = (ContactInfo) it.next();
					if (contact.name.toLowerCase(Locale.getDefault()).contains(charText)) {
						this.contacts.add(contact);
					}
				}
			}
			// Redraws every row, because the shared list was cleared and refilled rather than
			// changed one item at a time.
			notifyDataSetChanged();
		}

		/**
		 * Looks up each row view once, when the holder is created, so binding only sets values and
		 * listeners.
		 */
		public final class ContactViewHolder extends RecyclerView.ViewHolder {
			public TextView nameView, numberView;
			public TextView initialView;
			RelativeLayout expandView,rowLayout, callView, leftLayout;
			EditText editNumber;
			ImageView photoView;
			LinearLayout editPanel, doneButton;
			public ContactViewHolder(View view) {
				super(view);
				nameView = (TextView) view.findViewById(R.id.name);
				numberView = (TextView) view.findViewById(R.id.no);
				photoView = (ImageView) view.findViewById(R.id.pic);
				editPanel = (LinearLayout) view.findViewById(R.id.contact_list);
				editNumber = (EditText) view.findViewById(R.id.edit_number);
				doneButton = (LinearLayout) view.findViewById(R.id.edit_contact_done);
				expandView = (RelativeLayout) view.findViewById(R.id.layoutExpandView);
				callView = (RelativeLayout) view.findViewById(R.id.layoutCallView);
				rowLayout = (RelativeLayout) view.findViewById(R.id.realtiveLayout_Mainid);
				leftLayout = (RelativeLayout) view.findViewById(R.id.linear_left);
				initialView = (TextView) view.findViewById(R.id.text_conact_first);
			}
		}
	}
}
