/*
 * Builds an info screen that fades its sections in, shows the app's version and build number, and
 * links out to social pages, a website, a sales email and the terms and privacy pages. All wiring
 * happens in onCreate: views are looked up, then two ActionListPopup menus sharing the same Share
 * and Go to items are attached to the Facebook and Twitter icons. The layout_popup overlay is made
 * visible just before either popup opens, and it is hidden again by each item handler and by each
 * dismiss listener. The Facebook, Twitter, Instagram and website icons first check for an active
 * network and otherwise show an error dialog through MessageDisplayer.
 */
package com.obrovan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obrovan.frendySupportMods.MessageDisplayer;
import com.obrovan.frendySupportMods.PreferenceStore;
import com.obrovan.popup.ActionItem;
import com.obrovan.popup.ActionListPopup;

public class About extends Activity {
    private ImageView img_web, img_fb, img_tw, img_ig;
	private TextView txtversion;
	/**
	 * Holds the application context, assigned in onCreate and used there to read this package's
	 * version name and code.
	 */
	Context context;
	LinearLayout serviceLayout, frendyLayout, layout_popup, privacyLayout, liner_aboutImage,linear_about, layout_social;
	CallbackManager callbackManager;
	/**
	 * Bound to this activity and used only by the Facebook Share item to show a link-share dialog.
	 */
	private ShareDialog shareDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBarColor exists only from API 21, and the status bar takes the color only when
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.parseColor("#e06400"));
		}
		// The Facebook SDK is initialized before the ShareDialog below is built and before the
		// share handler calls ShareDialog.canShow.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		shareDialog = new ShareDialog(About.this);
		setContentView(R.layout.about_new);
		context = getApplicationContext();
		img_tw = (ImageView) findViewById(R.id.img_tw);
		img_fb = (ImageView) findViewById(R.id.img_fb);
        img_ig = (ImageView) findViewById(R.id.img_ig);
		img_web = (ImageView) findViewById(R.id.img_web);
        serviceLayout = (LinearLayout) findViewById(R.id.linear_Serviceid);
        privacyLayout = (LinearLayout) findViewById(R.id.linear_Privacyid);
        layout_popup = (LinearLayout) findViewById(R.id.layout_popup);
        txtversion = (TextView) findViewById(R.id.txtversion);
        frendyLayout = (LinearLayout) findViewById(R.id.layout_frendy);
        liner_aboutImage = (LinearLayout) findViewById(R.id.liner_aboutImage);
        linear_about = (LinearLayout) findViewById(R.id.linear_about);
        layout_social = (LinearLayout) findViewById(R.id.layout_social);
		// animateIn multiplies the delay by 100 ms, so the image starts at 100 ms, the about text
		// at 300 ms and the privacy row at 700 ms. Each one lasts 300 ms, which staggers the
		// sections from top to bottom.
		animateIn(liner_aboutImage, 1);
		animateIn(linear_about, 3);
		animateIn(frendyLayout, 4);
		animateIn(layout_social, 5);
		animateIn(serviceLayout, 6);
		animateIn(privacyLayout, 7);
		// The overlay stays hidden except while one of the two popups is open.
		layout_popup.setVisibility(View.GONE);

		// The same two ActionItem instances go into both popups. Each item listener branches on
		// position 1 for the share path and position 2 for the go-to-page path.
		final ActionItem share = new ActionItem(1, "Share", ContextCompat.getDrawable(About.this, R.drawable.ic_share));
		final ActionItem goto_page = new ActionItem(2, "Go to...", ContextCompat.getDrawable(About.this, R.drawable.ic_goto));

		final ActionListPopup fb = new ActionListPopup(About.this);
		fb.addItem(share);
		fb.addItem(goto_page);

		final ActionListPopup tw = new ActionListPopup(About.this);
		tw.addItem(share);
		tw.addItem(goto_page);
		// When the popup is dismissed without an item being picked, this still hides the overlay
		// so it does not stay on screen.
		tw.setDismissListener(new ActionListPopup.ActionPopupDismissListener() {
			@Override
			public void onDismiss() {
				layout_popup.setVisibility(View.GONE);
			}
		});

		fb.setDismissListener(new ActionListPopup.ActionPopupDismissListener() {
			@Override
			public void onDismiss() {
				layout_popup.setVisibility(View.GONE);
			}
		});

		tw.itemListener = new ActionListPopup.ActionPopupItemListener() {
			@Override
			public void onItemClick(int position) {
				// Sharing goes to the installed Twitter app when there is one. Otherwise it falls
				// back to the web tweet-intent URL, which any browser can open.
				if (position == 1) {
					if (isPackageInstalled("com.twitter.android", getApplicationContext())) {
						try {
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_TEXT, "The all new Palvox is here . Now call international like never before. www.palvox.example   #Internatinalcalling  #friends  #family");
							shareIntent.setType("text/plain");
							// Restricting the intent to the Twitter package sends the text
							// straight to that app instead of showing a chooser.
							shareIntent.setPackage("com.twitter.android");
							startActivity(shareIntent);
						} catch (Exception e) { }
					}
					else
					{
						Intent intent = new Intent();
					    intent.putExtra(Intent.EXTRA_TEXT, "message");
					    intent.setAction(Intent.ACTION_VIEW);
					    // Uri.encode escapes the text for use in a query, so a space becomes %20
					    // and # becomes %23. Without it, the first # would start a URL fragment
					    // and the hashtags would be cut off.
					    intent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode("The all new Palvox is here . Now call international like never before. www.palvox.example   #Internatinalcalling  #friends  #family")));
					    startActivity(intent);
						
					}
					layout_popup.setVisibility(View.GONE);
				} else if (position == 2) {
					if (isPackageInstalled("com.twitter.android", getApplicationContext())) {
						try{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=palvoxapp"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {}
					}
					else
					{
						try
						{	
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/palvoxapp"));
							startActivity(intent);
						}catch(Exception ex){}
						
					}
					layout_popup.setVisibility(View.GONE);
				}
			}
		};

		fb.itemListener = new ActionListPopup.ActionPopupItemListener() {
			@Override
			public void onItemClick(int position) {
				if (position == 1) {
					// If the SDK reports that a link share cannot be shown, nothing opens, but the
					// overlay is still hidden below.
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						  ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse("https://www.facebook.com/palvoxapp"))
								.build();
						shareDialog.show(content);
					}
					layout_popup.setVisibility(View.GONE);
				} else if (position == 2) {
					try {
						// throws when the Facebook app is not installed
						int versionCode = About.this.getPackageManager()
								.getPackageInfo("com.facebook.katana", 0).versionCode;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
						startActivity(intent);
					} catch (PackageManager.NameNotFoundException e) {
						// Reached when getPackageInfo throws because the Facebook app is absent,
						// so the page opens as a web URL instead of through the app scheme.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/palvoxapp"));
						startActivity(i);
					}
					layout_popup.setVisibility(View.GONE);
				}
			}
		};
		frendyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String salesEmail = "sales@palvox.example";
				// The user name defaults to empty, and any failure in reading preferences keeps it
				// that way, so the email body is always built.
				String userName="";
				try
				{
					PreferenceStore prefs=new PreferenceStore(About.this);
					userName=prefs.getUsername();
				}catch(Exception ex){}
				String body="Hi team,\n\n I would like to know more about the palvox flexi program.Please contact me back on this "+userName + ". \n\n\n Thanks" ;
				String subject = "Sales enquiry";
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{salesEmail});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
				// The message/rfc822 type narrows the chooser to apps that handle email, and the
				// address, subject and body are prefilled through the standard extras.
				emailIntent.setType("message/rfc822");
				About.this.startActivity(Intent.createChooser(emailIntent, ""));
			}
		});
		
		img_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// getActiveNetworkInfo returns null when no network is active, so the null test
				// must come first. A network that is still connecting counts as online. The
				// Twitter, Instagram and website icons repeat this same check.
				ConnectivityManager connec = (ConnectivityManager) About.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if (isConnected) {
					layout_popup.setVisibility(View.VISIBLE);
					fb.show(v);
				} else {
					MessageDisplayer dialog = new MessageDisplayer(About.this, getResources()
							.getString(R.string.network_connection_error), getResources()
							.getString(R.string.network_connection_error_mgs));
					dialog.showNetworkErrorDialog();
				}
				
				
				
			}
		});
		
        img_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	ConnectivityManager connec = (ConnectivityManager) About.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if (isConnected) {
					// The first intent is restricted to the Instagram package. If that app is not
					// installed, startActivity throws ActivityNotFoundException and the plain
					// profile URL opens in any viewer.
					Uri uri = Uri.parse("http://instagram.com/_u/palvoxapp");
			        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
			        likeIng.setPackage("com.instagram.android");

			        try {
			            startActivity(likeIng);
			        } catch (ActivityNotFoundException e) {
			            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/palvoxapp")));
			        }
					
				} else {
					
					MessageDisplayer dialog = new MessageDisplayer(About.this, getResources()
							.getString(R.string.network_connection_error), getResources()
							.getString(R.string.network_connection_error_mgs));
					dialog.showNetworkErrorDialog();
					
				}
	        }
        });

        img_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	ConnectivityManager connec = (ConnectivityManager) About.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if (isConnected) {
					try{
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						// CATEGORY_BROWSABLE limits the match to activities that declare they can
						// be opened from a link, such as browsers.
						i.addCategory(Intent.CATEGORY_BROWSABLE);
						i.setData(Uri.parse("http://palvox.example/"));
						startActivity(i);
					} catch (Exception e){ }
					
				} else {
					MessageDisplayer dialog = new MessageDisplayer(About.this, getResources()
							.getString(R.string.network_connection_error), getResources()
							.getString(R.string.network_connection_error_mgs));
					dialog.showNetworkErrorDialog();
				}
				
            }
        });

        serviceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service row and the privacy row open the same TermsService screen and differ
                // only in the id extra: 0 here and 1 from the privacy row.
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
				intent.putExtra("id", 0);
				startActivity(intent);
            }
        });
		
        privacyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsService.class);
				intent.putExtra("id", 1);
				startActivity(intent);
            }
        });
		
		img_tw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ConnectivityManager connec = (ConnectivityManager) About.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if (isConnected) {
					layout_popup.setVisibility(View.VISIBLE);
					tw.show(v);
				} else {
					MessageDisplayer dialog = new MessageDisplayer(About.this, getResources()
							.getString(R.string.network_connection_error), getResources()
							.getString(R.string.network_connection_error_mgs));
					dialog.showNetworkErrorDialog();
				}
				
			}
		});

		// These defaults survive a failed lookup, and the label then reads " (… - 0)". With
		// versionName "2.1" and versionCode 15, the label becomes "2.1 (<version_build text> -
		// 15)".
		String versionname = "";
		int versioncode = 0; 
		try {
			versionname = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			versioncode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		
		txtversion.setText( versionname+ " (" + getString(R.string.version_build) +" - " + versioncode+")" );

	}

    /**
     * Returns true unless getPackageInfo throws NameNotFoundException. The returned package info,
     * including its activity list, is discarded, because only the presence of the package matters.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
    	boolean found = true;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}
    
    /**
     * Cancelling first stops a running animation from fighting the reset. The view is placed 100
     * pixels lower and fully transparent, then slides up and fades in over 300 ms after delay
     * times 100 ms.
     */
    private static void animateIn(View v, int delay) {
		v.animate().cancel();
		v.setTranslationY(100);
		v.setAlpha(0);
		v.animate().alpha(1).translationY(0).setDuration(300).setStartDelay(delay*100);
    }

}
