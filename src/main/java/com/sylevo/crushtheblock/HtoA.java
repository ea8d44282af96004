/*
 * Builds the set of native modules the web page can reach, keyed by the name stored in the modules
 * map. Utility is always created. Each other module is created only when its string resource
 * parses as true, which Boolean.parseBoolean accepts only for "true" in any letter case. Creating
 * a module here can start work at once; GooglePlay, for example, begins signing in.
 */
package com.sylevo.crushtheblock;

import java.util.HashMap;
import java.util.Map;

public class HtoA {
	private MainActivity activity;
	public Map<String, Object> modules; //define all your modules here

	private Utility utility;
	private Admob admob;
	private Facebook facebook;
	private Unity unity;
	private GooglePlay googlePlay;
	private Payment payment;
	private OneStore oneStore;
	private FCM fcm;

	public HtoA(MainActivity _activity) {
		activity = _activity;
		modules = new HashMap<String, Object>();

		utility = new Utility(activity);
		modules.put("Utility", utility);

		if (Boolean.parseBoolean(activity.getString(R.string.useFacebook))) {
			facebook = new Facebook(activity);
			modules.put("Facebook", facebook);
		}

		if (Boolean.parseBoolean(activity.getString(R.string.useUnity))) {
			unity = new Unity(activity);
			modules.put("Unity", unity);
		}

		if (Boolean.parseBoolean(activity.getString(R.string.useAdmob))) {
			admob = new Admob(activity);
			modules.put("Admob", admob);
		}

		if (Boolean.parseBoolean(activity.getString(R.string.useGooglePlay))) {
			googlePlay = new GooglePlay(activity);
			modules.put("GooglePlay", googlePlay);
		}

		// Only "playstore" or "onestore" adds a payment module; any other value leaves it out.
		String store = activity.getString(R.string.useStore);

		if(store.equals("playstore")) {
			payment = new Payment(activity);
			modules.put("Payment", payment);
		}
		else if(store.equals("onestore")) {
			oneStore = new OneStore(activity);
			// Both store options are registered under the same "Payment" key, so the page calls
			// the same name whichever store is configured.
			modules.put("Payment", oneStore);
		}

		if (Boolean.parseBoolean(activity.getString(R.string.useFCM))) {
			fcm = new FCM(activity);
			modules.put("FCM", fcm);
		}
	}
}
