/*
 * Drives the sign-in screen: one tab registers a new account by email and password, another logs
 * in or requests a password reset, and a Facebook login button creates or fetches a
 * Facebook-linked account. Each action validates the fields, shows a progress image, calls a
 * ProfilWebServices method, then on the callback reads an optional numeric "code" from the JSON
 * reply to pick an alert message, saves a User through UserService, and hides the progress image.
 * onCreate must run before onCreateView because it creates the CallbackManager that the login
 * button registers with, and onActivityResult routes results back into it. Two global layout
 * listeners added in onViewCreated and removed in onDestroyView watch for the soft keyboard.
 */
package com.pelrilin.zeens.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.Tracker;
import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.activities.MainActivity;
import com.pelrilin.zeens.app.activities.ReglagesActivity;
import com.pelrilin.zeens.app.application.ZeensApplication;
import com.pelrilin.zeens.app.fragments.abstr.BaseFallbackFragment;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.BroadcastHelper;
import com.pelrilin.zeens.helpers.DisplayHelper;
import com.pelrilin.zeens.listeners.blocks.webservices.CommonPostWebServiceBlock;
import com.pelrilin.zeens.listeners.blocks.webservices.GetUserWSBlock;
import com.pelrilin.zeens.server.webservices.ProfilWebServices;
import com.pelrilin.zeens.services.UserService;
import com.pelrilin.zeens.utils.CommonCode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOFragment extends BaseFallbackFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Facebook SDK button; its read permissions and result callback are set in onCreateView.
	 */
	private LoginButton loginButton;
	/**
	 * Created in onCreate and fed from onActivityResult; without that forwarding the login
	 * callback registered on loginButton never fires.
	 */
	private CallbackManager callbackManager;

	private RadioGroup radioGroup;
	/**
	 * linearInscription and linearAlredyInscribed are the two tab bodies, one visible at a time;
	 * linearFacebook is hidden while the keyboard takes more than a third of the screen.
	 */
	LinearLayout linearFacebook, linearInscription, linearAlredyInscribed;
	protected ImageButton hosts_settings;
	protected ImageButton setting;
	protected ImageView logoZeens;

	protected EditText ssoEmail;
	protected EditText ssoPassword;
	protected EditText ssoVerifPassword;
	protected EditText ssoInscribedEmail;
	protected EditText ssoInscribedPassword;
	protected TextView ssoInscrire;
	protected TextView ssoConnecter;
	protected TextView ssoLostPassword;

	/**
	 * Tab currently shown; starts on the registration tab and is changed only by the radio group
	 * through onCheckedChanged and the display methods.
	 */
	private TypeTab currentDisplayedType = TypeTab.TypeInscription;

	private enum TypeTab {
		TypeInscription,
		TypeAlredyInscribed,
	}

	Tracker mTracker;

	/**
	 * Both listeners are kept in fields so onDestroyView can unregister the same instances that
	 * onViewCreated added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	private ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;

	public static SSOFragment newInstance() {
		SSOFragment f = new SSOFragment();
		return f;
	}

	public String getTitleActionBar() {
		return  getString(R.string.fragment_profil_title);
	}

	public Boolean isActionBarIconVisible() {
		return true;
	}

	@Override
	public Boolean isActionBarVisible() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes null rather than savedInstanceState, so the base class receives no saved state to
		// restore.
		super.onCreate(null);
		((Activity) getContext()).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


		ZeensApplication application = (ZeensApplication) getActivity().getApplication();
		// The SDK is initialised before the CallbackManager is created and before onCreateView
		// registers the login callback with it.
		FacebookSdk.sdkInitialize(getContext());
		callbackManager = CallbackManager.Factory.create();

		mTracker = application.getDefaultTracker();

		// Logs, for each signing certificate of the package, the Base64 form of its SHA digest; a
		// missing package or algorithm is caught and ignored, so this never blocks startup.
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(
					"com.pelrilin.zeens",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException badEx) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Both listeners must go before the view is destroyed: the keyboard listener calls
		// getView(), and the root listener sits on the activity's decor view, which outlives this
		// fragment's views.
		getView().getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
		((Activity) getContext()).getWindow().getDecorView().getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(rootLayoutListener);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The hosts button shows only when the "isHostsActive" preference is true (default false)
		// and the host is MainActivity; onHiddenChanged repeats the same check.
		SharedPreferences settings = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		if (settings.getBoolean("isHostsActive", false) && getActivity() instanceof MainActivity) {
			hosts_settings.setVisibility(View.VISIBLE);
		} else {
			hosts_settings.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Starts from the current tab so an id not matched below leaves the display unchanged;
		// refreshDisplay then reapplies it and hides the keyboard.
		TypeTab type = currentDisplayedType;

		switch (checkedId) {
			case R.id.fragment_sso_layout_radioGroup_inscription:
				type = TypeTab.TypeInscription;
				break;
			case R.id.fragment_sso_layout_radioGroup_alredy:
				type = TypeTab.TypeAlredyInscribed;
				break;
		}

		currentDisplayedType = type;
		this.refreshDisplay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sso_layout, container, false);

		radioGroup = (RadioGroup) view.findViewById(R.id.fragment_sso_layout_radioGroup);
		linearInscription = (LinearLayout) view.findViewById(R.id.linearInscription);
		linearFacebook = (LinearLayout) view.findViewById(R.id.linearFacebook);

		linearAlredyInscribed = (LinearLayout) view.findViewById(R.id.linearAlredyInscribed);
		hosts_settings = (ImageButton) view.findViewById(R.id.fragment_sso_beta_setting_btn);
		setting = (ImageButton) view.findViewById(R.id.fragment_sso_setting_btn);
		logoZeens = (ImageView) view.findViewById(R.id.logo_zeens);

		ssoEmail = (EditText) view.findViewById(R.id.fragment_sso_email);
		ssoPassword = (EditText) view.findViewById(R.id.fragment_sso_password);
		ssoVerifPassword = (EditText) view.findViewById(R.id.fragment_sso_verification_password);
		ssoInscribedEmail = (EditText) view.findViewById(R.id.fragment_sso_alredy_inscribed_email);
		ssoInscribedPassword = (EditText) view.findViewById(R.id.fragment_sso_alredy_inscribed_password);
		ssoInscrire = (TextView) view.findViewById(R.id.fragment_sso_subscribe);
		ssoConnecter = (TextView) view.findViewById(R.id.fragment_sso_alredy_inscribed_connect);
		ssoLostPassword = (TextView) view.findViewById(R.id.fragment_sso_alredy_inscribed_lost_password);


		// The permission list is set before the callback is registered; the Graph request below
		// asks for fields such as email and cover that depend on these permissions.
		loginButton = (LoginButton) view.findViewById(R.id.login_button);
		loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_about_me", "user_website", "user_location", "user_posts"));
		// Must follow the findViewById calls above, since it tints ssoInscrire, ssoConnecter,
		// ssoLostPassword, setting and logoZeens.
		applyTintColor();
		radioGroup.setOnCheckedChangeListener(this);


		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				showProgressImage();
				// User id and token are captured as finals so the nested web-service callbacks can
				// reuse them after this method returns.
				final String facebookUserId = loginResult.getAccessToken().getUserId();
				final String tokenString = loginResult.getAccessToken().getToken();
				// The profile is fetched only when the login result lists at least one newly
				// granted permission.
				if (loginResult.getRecentlyGrantedPermissions().size() > 0) {

					final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse graphResponse) {
							try {
								// JSONObject.getString throws JSONException for a missing key, so
								// a profile lacking email, name, first_name, last_name or
								// cover.source ends in the catch block, which hides the progress
								// image and logs, and no account is created.
								if (object.getString("email") != null) {
									// throws if the profile has no name
									object.getString("name");
									final String finalEmail = object.getString("email");
									final User user = new User(finalEmail, User.ProfileType.Facebook);
									user.setFacebookUserId(facebookUserId);
									user.setFacebookToken(tokenString);
									if (object.getString("first_name") != null && object.getString("first_name") != "") {
										String first_name = object.getString("first_name");
										user.setFirstName(first_name);
									}
									if (object.getString("last_name") != null && object.getString("last_name") != "") {
										String last_name = object.getString("last_name");
										user.setLastName(last_name);
									}
									if (object.getString("name") != null && object.getString("name") != "") {
										String name2 = object.getString("name");
										user.setFacebookUserName(name2);
									}
									if (object.getJSONObject("cover").getString("source") != null && object.getJSONObject("cover").getString("source") != "") {
										String source = object.getJSONObject("cover").getString("source");
										user.setCoverURL(source);
									}
									// The avatar URL is built from the Facebook user id with the
									// large picture size rather than read from the Graph response.
									final String urlAvatar = "http://graph.facebook.com/" + facebookUserId + "/picture?type=large";
									user.setAvatarURL(urlAvatar);
									// Registers the account on the server first; only when that
									// succeeds is a local user saved and the full profile fetched.
									ProfilWebServices.subscribeFacebookUser(user, facebookUserId, tokenString, new CommonPostWebServiceBlock() {
										@Override
										public void onSuccess() {
											// Saved as logged in before the server profile is
											// fetched, using the Facebook user id as its password;
											// onFail below resaves it as logged out.
											final User user2 = new User(finalEmail, User.ProfileType.Facebook);
											user2.setLoggedIn(true);
											user2.setFacebookUserId(facebookUserId);
											user2.setPassword(facebookUserId);
											user2.setFacebookToken(tokenString);
											user2.setFacebookUserName(finalEmail);
											UserService.saveUser(user2);
											ProfilWebServices.getFacebookUser(user2, facebookUserId, tokenString, new GetUserWSBlock() {
												@Override
												public void onSuccess(JSONObject user) {
													// Rebuilt from the server's JSON so the saved user
													// carries the server's profile, then the Facebook id
													// and token are set again.
													User user3 = new User(finalEmail, User.ProfileType.Facebook, user);
													user3.setLoggedIn(true);
													user3.setFacebookUserId(facebookUserId);
													user3.setFacebookToken(tokenString);
													UserService.saveUser(user3);
													hideProgressImage();
													BroadcastHelper.broadcast(21);
													new ProfilFragment();
												}

												@Override
												public void onFail(Exception e) {
													hideProgressImage();
													// Reverts the earlier save to logged out and ends
													// the SDK session, so a later attempt starts from a
													// fresh Facebook login.
													user2.setLoggedIn(false);
													UserService.saveUser(user2);
													LoginManager.getInstance().logOut();
													DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", "Impossible de se connecter pour l\u2019instant : veuillez r\u00e9essayer dans un moment", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialogInterface, int i) {

														}
													});
												}
											});
										}

										@Override
										public void onFail(Exception e) {
											hideProgressImage();
											// Subscription failure ends the SDK session too, so
											// nothing was saved locally and the next tap restarts
											// the whole Facebook flow.
											LoginManager.getInstance().logOut();
											DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", "Impossible de se connecter pour l\u2019instant : veuillez r\u00e9essayer dans un moment", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {

												}
											});
										}
									});
								}
							} catch (JSONException e) {
								hideProgressImage();
								Log.d("JSONerror", e.toString());
							}
						}
					});
					Bundle parameters = new Bundle();
					// Fields requested from the Graph "me" endpoint; the callback above reads
					// cover, name, first_name, last_name and email from the result.
					parameters.putString("fields", "cover, name, first_name, last_name, email, about, friends");
					request.setParameters(parameters);
					request.executeAsync();
				}
			}

			@Override
			public void onCancel() {
				// Cancel and error only hide the progress image; no user is saved and no alert is
				// shown.
				Log.e("Facbook API", "Login attempt canceled.");
				hideProgressImage();
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("Facbook API", "Login attempt failed.");
				hideProgressImage();
			}
		});
		User user = UserService.getSavedUser();
		if (user != null && user.isLoggedIn()) {
			new ProfilFragment();
		}

		return view;
	}

	private void hideKeyboard() {
		// Uses the focused view's window token; when nothing has focus there is no token to pass
		// and the call is skipped.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		SharedPreferences settings = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Same visibility rule as onResume, applied again each time the fragment is hidden or
		// shown.
		if (settings.getBoolean("isHostsActive", false) && getActivity() instanceof MainActivity) {
			hosts_settings.setVisibility(View.VISIBLE);
		} else {
			hosts_settings.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		hosts_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent(getActivity(), ReglagesActivity.class);
				// Request code 8000; whatever this activity returns goes to onActivityResult,
				// which hands it to the Facebook callback manager.
				startActivityForResult(intent2, 8000);
			}
		});
		ssoInscrire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each button runs its action first and then hides the keyboard; the action only
				// reads the fields, so the order does not change the values sent.
				subscriptionButtonPressed();
				hideKeyboard();
			}
		});
		ssoConnecter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loginButtonPressed();
				hideKeyboard();
			}
		});
		ssoLostPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lostPasswordButtonPressed();
				hideKeyboard();
			}
		});
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Keyboard threshold of 128 dp converted to pixels, e.g. density 2.0 gives 256 px;
				// a root 1920 px tall over a fragment view 1100 px tall gives heightDiff 820 and
				// isKeyboardShown true.
				float dp = 128f;
				int heightDiff = getView().getRootView().getHeight() - getView().getHeight();
				float density = getContext().getResources().getDisplayMetrics().density;
				boolean isKeyboardShown = heightDiff > dp * density;
				// The two log branches compare raw pixels with 100, not the density-scaled
				// threshold, and a difference of exactly 100 logs nothing; this listener only
				// logs.
				if (heightDiff > 100) {
					Log.e("MyActivity", "keyboard opened : " + heightDiff + " isKeyboardShown :" + isKeyboardShown);
				}
				if (heightDiff < 100) {
					Log.e("MyActivity", "keyboard closed : " + heightDiff + " isKeyboardShown :" + isKeyboardShown);
				}
			}
		};
		getView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		final View rootView = ((Activity) getContext()).getWindow().getDecorView().getRootView();
		rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// The visible display frame shrinks when the keyboard opens, while
				// rootView.getHeight() keeps the full window height.
				rootView.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootView.getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - (r.bottom - r.top);

				// Integer thirds: with screenHeight 1920 and a visible frame from 72 to 1100 the
				// keypad is 892 px, above 640, so the Facebook block is hidden and the email
				// fields keep room.
				if (keypadHeight > screenHeight / 3) {
					// keyboard is opened
					linearFacebook.setVisibility(View.GONE);
				} else {
					// keyboard is closed
					linearFacebook.setVisibility(View.VISIBLE);
				}
			}
		};
		// Registered on the decor view rather than the fragment view so it sees the window-level
		// resize.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutListener);
	}

	public void refreshDisplay() {
		// Each case shows one tab body and hides the other; the keyboard is then hidden so it does
		// not remain over the newly shown tab.
		switch (currentDisplayedType) {
			case TypeInscription:
				this.displayInscription();
				break;

			case TypeAlredyInscribed:
				this.displayAlredyInscibed();
				break;
		}
		hideKeyboard();
	}

	private void displayInscription() {
		linearInscription.setVisibility(View.VISIBLE);
		linearAlredyInscribed.setVisibility(View.GONE);
		// Rewrites the tab field so calling this method directly keeps it in step with what is
		// shown.
		currentDisplayedType = TypeTab.TypeInscription;
	}

	private void displayAlredyInscibed() {
		linearInscription.setVisibility(View.GONE);
		linearAlredyInscribed.setVisibility(View.VISIBLE);
		currentDisplayedType = TypeTab.TypeAlredyInscribed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded, including the 8000 request from the settings button; the
		// callback manager acts only on results from the Facebook login.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		Log.e("callbackManager", "callbackManager");
	}

	private void applyTintColor() {
		SharedPreferences config = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Uses the saved "tintColorValue" if set, otherwise the app's action bar colour, for the
		// three text links and the two drawables.
		int color = config.getInt("tintColorValue", getResources().getColor(R.color.ab_background_color_pelrilin));

		this.ssoInscrire.setTextColor(color);
		this.ssoConnecter.setTextColor(color);
		this.ssoLostPassword.setTextColor(color);
		// SRC_ATOP keeps each drawable's alpha shape and fills it with the tint colour.
		this.setting.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		this.logoZeens.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public void subscriptionButtonPressed() {
		// Checks run in order, so only the first failure is reported: any empty field after
		// trimming, then an invalid email, then non-matching passwords; trimmed values are
		// compared, so " abc" and "abc" match.
		if (ssoEmail.getText().toString().trim().equals("") || ssoPassword.getText().toString().trim().equals("") || ssoVerifPassword.getText().toString().trim().equals("")) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "Vous devez remplir tous les champs pour s'inscrire\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else if (!CommonCode.isValidEmail(ssoEmail.getText().toString().trim())) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "L'email que vous avez entrez n'est pas valide\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else if (!ssoPassword.getText().toString().trim().equals(ssoVerifPassword.getText().toString().trim())) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "Les mots de passe que vous avez entr\u00e9 ne sont pas identiques\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else {
			super.showProgressImage();
			// The trimmed email and password are what the server receives and what is saved
			// locally on success.
			ProfilWebServices.subscribeUser(ssoEmail.getText().toString().trim(), ssoPassword.getText().toString().trim(), new GetUserWSBlock() {
				@Override
				public void onSuccess(JSONObject user) {
					// A null reply or one with no "code" key leaves errorCode at 0 and is handled
					// as success; getInt's JSONException is only printed.
					int errorCode = 0;
					try {
						if (user != null) {
							errorCode = user.getInt("code");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errorCode != 0) {
						String align = "Une erreur s'est produite\u00a0!";
						// 404 and 409 get specific messages; any other nonzero code keeps the
						// generic one.
						switch (errorCode) {
							case 404:
								align = "Il n\u2019y a pas de contenue\u00a0!";
								break;
							case 409:
								align = "L'email que vous avez entrez existe d\u00e9j\u00e0\u00a0!";
								break;
						}
						final String finalAlign = align;
						DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", finalAlign, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
					} else {
						User user2 = new User(ssoEmail.getText().toString().trim(), User.ProfileType.Basic);
						// Saved as pending with the typed password rather than logged in; login is
						// expected once the account is confirmed by email.
						user2.setPending(true);
						user2.setPassword(ssoPassword.getText().toString().trim());
						UserService.saveUser(user2);
						DisplayHelper.showSimpleAlert(getActivity(), "Inscription \u00e0 ZEENS r\u00e9ussie!", "Nous avons envoy\u00e9 un courriel vous permettant de finaliser votre inscription.", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
					}
					// Runs after either branch, so the progress image is hidden whatever code came
					// back.
					hideProgressImage();
				}

				@Override
				public void onFail(Exception e) {
					hideProgressImage();
					DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", "Une erreur s'est produite\u00a0!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
				}
			});

		}
	}

	public void loginButtonPressed() {
		// The email is validated before the password; whitespace is trimmed from both before they
		// are checked and sent.
		if (!CommonCode.isValidEmail(ssoInscribedEmail.getText().toString().trim())) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "L'email que vous avez entrez n'est pas valide\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else if (ssoInscribedPassword.getText().toString().trim().equals("")) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "Veuillez entrer un mot de passe\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else {
			super.showProgressImage();
			User save = new User(ssoInscribedEmail.getText().toString().trim(), User.ProfileType.Basic);
			save.setPassword(ssoInscribedPassword.getText().toString().trim());

			// The user object carries the credentials for the request; the reply's JSON is later
			// used to build the saved user.
			ProfilWebServices.getUser(save, new GetUserWSBlock() {
				@Override
				public void onSuccess(JSONObject user) {
					int errorCode = 0;
					try {
						if (user != null) {
							// As in subscription, a missing "code" or a null reply counts as
							// success with errorCode 0.
							errorCode = user.getInt("code");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errorCode != 0) {
						String align = "Une erreur s'est produite\u00a0!";
						switch (errorCode) {
							case 401:
								align = "L\u2019adresse de courriel ou le mot de passe est incorrect.";
								break;
							case 404:
								align = "Il n\u2019y a pas de contenue\u00a0!";
								break;
							// 406 still saves the user, marked pending with the typed password,
							// and then shows an alert asking the user to confirm the account.
							case 406:
								User user2 = new User(ssoInscribedEmail.getText().toString().trim(), User.ProfileType.Basic, user);
								user2.setPassword(ssoInscribedPassword.getText().toString().trim());
								user2.setPending(true);
								UserService.saveUser(user2);
								align = "Ce compte doit \u00eatre v\u00e9rifi\u00e9, consultez votre boite email et clickez sur le lien de confirmation\u00a0!";
								break;
						}
						final String finalAlign = align;
						DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", finalAlign, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
					} else {
						// On success the user is built from the server JSON, saved as logged in
						// with the typed password, and broadcast code 21 is sent.
						User user2 = new User(ssoInscribedEmail.getText().toString().trim(), User.ProfileType.Basic, user);
						user2.setPassword(ssoInscribedPassword.getText().toString().trim());
						user2.setLoggedIn(true);
						UserService.saveUser(user2);
						BroadcastHelper.broadcast(21);
						new ProfilFragment();
					}
					hideProgressImage();
				}

				@Override
				public void onFail(Exception e) {
					hideProgressImage();
					// Failure also ends any Facebook SDK session, the same as the Facebook
					// branch's failure handling.
					LoginManager.getInstance().logOut();
					DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", "Impossible de se connecter pour l\u2019instant : veuillez r\u00e9essayer dans un moment", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
				}
			});
		}
	}

	public void lostPasswordButtonPressed() {
		// Checks the raw length first, so text of only spaces passes this test and is then
		// rejected or accepted by the email validity check on the trimmed value.
		if (ssoInscribedEmail.getText().toString().length() == 0) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "Veuillez entrer votre email!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else if (!CommonCode.isValidEmail(ssoInscribedEmail.getText().toString().trim())) {
			DisplayHelper.showSimpleAlert(getActivity(), "Erreur!", "L'email que vous avez entrez n'est pas valide\u00a0!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
		} else {
			super.showProgressImage();
			User save = new User(ssoInscribedEmail.getText().toString().trim(), User.ProfileType.Basic);
			save.setPassword(ssoInscribedPassword.getText().toString().trim());
			// Only the trimmed email is sent; the password field plays no part in the request.
			ProfilWebServices.lostPassword(ssoInscribedEmail.getText().toString().trim(), new GetUserWSBlock() {
				@Override
				public void onSuccess(JSONObject user) {
					int errorCode = 0;
					try {
						if (user != null) {
							errorCode = user.getInt("code");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errorCode != 0) {
						String align = "Une erreur s'est produite\u00a0!";
						// Only 404 has its own message; any other nonzero code shows the generic
						// error.
						switch (errorCode) {
							case 404:
								align = "Il n\u2019y a pas de contenue\u00a0!";
								break;
						}
						final String finalAlign = align;
						DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", finalAlign, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
					} else {
						String align = "Un courriel vous a \u00e9t\u00e9 envoy\u00e9. Cliquez sur le lien qui y est contenu pour r\u00e9initialiser votre mot de passe.";
						DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", align, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						});
						// After the reset request succeeds the user from the reply is saved with
						// whatever the password field holds, which may be empty.
						User user2 = new User(ssoInscribedEmail.getText().toString().trim(), User.ProfileType.Basic, user);
						user2.setPassword(ssoInscribedPassword.getText().toString().trim());
						UserService.saveUser(user2);
					}
					hideProgressImage();
				}

				@Override
				public void onFail(Exception e) {
					hideProgressImage();
					LoginManager.getInstance().logOut();
					DisplayHelper.showSimpleAlert(getActivity(), "Echec Connexion!", "Impossible de se connecter pour l\u2019instant : veuillez r\u00e9essayer dans un moment", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
				}
			});
		}
	}
}
