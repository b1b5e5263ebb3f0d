/*
 * Signs a user in with Facebook and trades the Facebook access token for a token from the comments
 * service. A successful login fetches the user's name and id through a Graph "me" request and
 * saves them. It then asks the service for a user token. A stored token starts both a
 * server-profile fetch, which notifies listeners, and a push registration. The caller must call an
 * onCreate overload before logging in and forward onActivityResult. An expired Facebook token, or
 * a server code of 14, starts a new login through the saved activity or fragment.
 */
package com.veldavio.android.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.veldavio.android.PreferencesManager;
import com.veldavio.android.data.remote.api.ICommentsService;
import com.veldavio.android.models.ProfileModel;
import com.veldavio.android.models.RegistrationResponse;
import com.veldavio.android.models.ServerProfile;
import com.veldavio.android.models.ServerResponse;
import com.veldavio.android.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookLoginPresenter {

    private static final String TAG = FacebookLoginPresenter.class.getSimpleName();

    /**
     * The application context, set by onCreate; every PreferencesManager call here passes it, so
     * those calls get null before onCreate.
     */
    private Context mContext;
    /**
     * Replaced on each onCreate; onActivityResult is ignored until it exists.
     */
    private CallbackManager mCallbackManager;
    /**
     * Only one of these two is normally set; performLogin prefers the activity.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Held in a list, so a listener added twice is notified twice, and remove drops one
     * occurrence.
     */
    private List<FacebookAuthCallback> mAuthCallbacks;
    private ICommentsService mCommentsService;

    public FacebookLoginPresenter() {
        mAuthCallbacks = new ArrayList<>();
        // Built in the constructor so every service call can use mCommentsService without a null
        // check.
        initEndPoint();
    }


    public void onCreate(Activity activity, final Callback<RegistrationResponse> callback) {
        mActivity = activity;
        onCreate(mActivity.getApplicationContext(), callback);
    }

    public void onCreate(Fragment fragment, final Callback<RegistrationResponse> callback) {
        mFragment = fragment;
        // The fragment must be attached, since its context is dereferenced at once.
        onCreate(mFragment.getContext(), callback);
    }

    private void onCreate(Context context, final Callback<RegistrationResponse> callback) {
        mContext = context.getApplicationContext();
        // Each onCreate creates a new manager and registers a new callback with the shared
        // LoginManager.
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Utils.debugLog(TAG, "Facebook login success!");
                        receiveProfileFromFacebook(callback);
                    }

                    @Override
                    public void onCancel() {
                        Utils.debugLog(TAG, "Facebook login cancelled.");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if(callback != null) {
                            // Failure carries no RetrofitError here.
                            callback.failure(null);
                        }
                        Utils.warnLog(TAG, "Facebook login error: " + exception.getMessage());
                    }
                });
    }

    public void addListener(FacebookAuthCallback callback) {
        mAuthCallbacks.add(callback);
    }

    public void removeListener(FacebookAuthCallback callback) {
        mAuthCallbacks.remove(callback);
    }

    private void notifyListeners(ProfileModel model) {
        for (FacebookAuthCallback callback : mAuthCallbacks) {
            callback.onLoginChanged(model);
        }
    }

    /**
     * Use graph requests to get information about user.
     * If all is ok we go for token from our server.
     * @param callback that is used in presenters to receive token
     */
    private void receiveProfileFromFacebook(final Callback<RegistrationResponse> callback) {
        // onSuccess only runs after a login, so a missing token is treated as a programming error
        // rather than a failure.
        if(AccessToken.getCurrentAccessToken() == null) {
            throw new IllegalStateException("User must receive token before we get profile info");
        }
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null result from a login error (an expired token) starts a fresh login;
                        // any other failure, such as a network error, is reported to the caller.
                        if (object == null) {
                            FacebookRequestError error = response.getError();
                            if (error != null && error.getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                                facebookTokenHasExpired();
                            } else if (callback != null) {
                                callback.failure(null);
                            }
                            return;
                        }
                        Utils.debugLog(FacebookLoginPresenter.TAG, object.toString());
                        ProfileModel model = new ProfileModel();
                        // A missing field leaves the fields after it unset; the partial model is
                        // still saved and the token exchange still runs.
                        try {
                            model.setName(object.getString("name"));
                            model.setFbUserId(object.getLong("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PreferencesManager.getInstance().updateProfile(mContext, model);
                        FacebookLoginPresenter.this.receiveTokenFromEndPoint(
                                AccessToken.getCurrentAccessToken().getToken(), callback);
                    }
                });
        Bundle parameters = new Bundle();
        // Requests only these fields; only name and id are read back.
        parameters.putString("fields", "id, name, link");
        request.setParameters(parameters);
        Utils.debugLog(TAG, "CurrentAccessToken: " + (
                AccessToken.getCurrentAccessToken() != null ? "present" : "null"));
        request.executeAsync();
    }

    /**
     * For case that token is out of date we login again
     */
    private void facebookTokenHasExpired() {
        performLogin();
    }

    private void initEndPoint() {
        if (mCommentsService == null) {
            RestAdapter restClient = new RestAdapter.Builder()
                    .setEndpoint("https://comments.news.example").build();
            mCommentsService = restClient.create(ICommentsService.class);
        }
    }

    /**
     * The reply's data is turned into a string and parsed as a JSON object: data {"token":"abc"}
     * yields token "abc". Null data becomes the string "null", which fails to parse, so the caller
     * gets a failure.
     */
    public void receiveTokenFromEndPoint(final String fbAccessToken, final Callback<RegistrationResponse> callback) {
        mCommentsService.getToken(fbAccessToken, new Callback<RegistrationResponse>() {
            @Override
            public void success(RegistrationResponse registrationResponse, Response response) {
                String token = null;
                if(registrationResponse != null) {
                    if(registrationResponse.getStatus() == 1) {
                        try {
                            JSONObject data = new JSONObject(String.valueOf(registrationResponse.getData()));
                            token = data.getString("token");
                            if(TextUtils.isEmpty(token)) {
                                // Handled below like a token that could not be parsed.
                                throw new JSONException("Server returns empty token");
                            }
                            ProfileModel model = new ProfileModel();
                            model.setUserToken(token);
                            PreferencesManager.getInstance().updateProfile(mContext, model);
                            // Both calls are asynchronous, so callback.success below can run
                            // before the profile or the push registration finishes.
                            receiveProfileFromEndPoint(token, callback);
                            registerForPushes(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success only when a token was received and stored; else failure.
                        if(callback != null) {
                            if(!TextUtils.isEmpty(token)) {
                                callback.success(registrationResponse, response);
                            } else {
                                callback.failure(null);
                            }
                        }
                        Utils.debugLog(TAG, "token: " + (token != null ? "received" : "null"));
                    } else {
                        // Code 14 starts a new login; any other code reports failure.
                        if(registrationResponse.getCode() == 14){
                            performLogin();
                        } else if(callback != null) {
                            callback.failure(null);
                        }
                    }
                } else if(callback != null) {
                    // An empty reply also reports failure.
                    callback.failure(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(callback != null) {
                    callback.failure(error);
                }
                Utils.errorLog(TAG, "failed : " + (error != null ? error.toString() : ""));
            }
        });
    }

    /**
     * Stores the server id, karma and picture URL, then notifies listeners with the profile read
     * back from preferences. A null profile does nothing. A failure goes to the same callback,
     * which may already have received success from the token exchange.
     */
    public void receiveProfileFromEndPoint(String userToken, final Callback<RegistrationResponse> callback) {
        mCommentsService.getProfile(userToken, new Callback<ServerProfile>() {
            @Override
            public void success(ServerProfile profile, Response response) {
                if (profile != null) {
                    ProfileModel model = new ProfileModel();
                    model.setServerId(profile.getUserId());
                    model.setKarma(profile.getKarma());
                    model.setPictureUrl(profile.getUserProfile());
                    PreferencesManager.getInstance().updateProfile(mContext, model);
                    notifyListeners(PreferencesManager.getInstance().getProfile(mContext));
                    Utils.debugLog(TAG, "data: " + profile.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.failure(error);
                }
                Utils.errorLog(TAG, "failed : " + (error != null ? error.toString() : ""));
            }
        });
    }

    /**
     * Runs only when a push registration id is stored; the result is ignored and a failure is only
     * logged.
     */
    public void registerForPushes(String token) {
        String registrationToken = PreferencesManager.getInstance().getRegistrationId(mContext);
        if(!TextUtils.isEmpty(registrationToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("platform", String.valueOf(1));
            params.put("reg_id", registrationToken);
            mCommentsService.registerPushes(token, params, new Callback<ServerResponse>() {
                @Override
                public void success(ServerResponse serverResponse, Response response) {
                    if (serverResponse != null) {
                        if (serverResponse.getStatus() == 1) {
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.warnLog(TAG, "warn " + error.toString());
                }
            });
        }
    }

    /**
     * Must be forwarded from the host's onActivityResult; without it the login callback registered
     * in onCreate never fires.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a stored profile and a registration id, local data is cleared only after the server
     * answers with status 1; on any other status, or on failure, it stays. Without either of
     * these, local data is cleared at once.
     */
    public void logOut() {
        if(PreferencesManager.getInstance().getProfile(mContext) != null) {
            String token = PreferencesManager.getInstance().getRegistrationId(mContext);
            if (token != null) {
                Map<String, String> params = new HashMap<>();
                params.put("reg_id", token);
                mCommentsService.logOut(params, new Callback<ServerResponse>() {
                    @Override
                    public void success(ServerResponse serverResponse, Response response) {
                        if (serverResponse != null) {
                            if(serverResponse.getStatus() == 1){
                                cleanLocalUserData();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (error != null) Utils.warnLog(TAG, "Log out error : " + error.toString());
                    }
                });
                return;
            }
        }
        cleanLocalUserData();
    }

    private void cleanLocalUserData(){
        // Removes the stored profile, signs out of Facebook, then notifies listeners with null.
        PreferencesManager.getInstance().removeProfile(mContext);
        LoginManager.getInstance().logOut();
        notifyListeners(null);
    }

    public String getFacebookToken(){
        return AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null;
    }

    /**
     * Does nothing if neither an activity nor a fragment was passed to onCreate.
     */
    public void performLogin(){
        if(mActivity != null) {
            LoginManager.getInstance()
                    .logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
        } else {
            if (mFragment != null) {
                LoginManager.getInstance()
                        .logInWithReadPermissions(mFragment, Arrays.asList("public_profile", "user_friends"));
            }
        }
    }

    public interface FacebookAuthCallback {

        /**
         * Receives the stored profile after a server profile arrives, and null after logout.
         */
        void onLoginChanged(ProfileModel model);
    }
}
