package signin;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook, Kakao and Naver sign-in SDKs (their servers do not exist here). A
 * service holds no account until a test's own call, or the start's user, signs one in; with none,
 * sign-in is refused.
 */
public class SocialSignIn {
	public static final String FACEBOOK = "facebook";
	public static final String KAKAO = "kakao";
	public static final String NAVER = "naver";

	static final Map<String, String> accounts = new HashMap<>();

	public interface Callback {
		void onSuccess(String accountId);

		void onRefused();
	}

	/** For tests and the start's user only: the account the service now holds. */
	public static synchronized void signIn(String service, String accountId) {
		accounts.put(service, accountId);
	}

	public static void login(String service, Callback callback) {
		String accountId;
		synchronized (SocialSignIn.class) {
			accountId = accounts.get(service);
		}
		if (accountId == null)
			callback.onRefused();
		else
			callback.onSuccess(accountId);
	}

	/** Takes the results of the sign-in screens; this stand-in opens none, so nothing is pending. */
	public static class CallbackManager {
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			// Always false here, unlike Facebook's CallbackManager, which returns true for a
			// sign-in result it handles.
			return false;
		}
	}
}
