/*
 * Builds one shared Retrofit RestAdapter on API_URL when the class loads and creates a proxy for
 * each BaseApiService interface once, handing them out through static getters. An interceptor runs
 * on every request and appends the device id, the app version code and the current Unix time in
 * seconds. If the user is logged in, it also appends either the token with eid or fallback
 * credentials. User state is read again for each request, so a token stored after login is used by
 * the next call without rebuilding anything.
 */
package com.valnetec.yunpian.app.network;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;

import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RemoteApiService extends BaseApiService {

    // No request logging: the query string may carry the password, verify code or token
    private static final RestAdapter mRestAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.NONE)
            .setEndpoint(API_URL)
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addQueryParam("device_id", DeviceId.id(YunPianApplication.getApplication()));
                    request.addQueryParam("app_version", Integer.toString(YunPianApplication.getApplication().getVersionCode()));
                    // Milliseconds are divided down to whole seconds, e.g. 1234567 ms becomes
                    // 1234.
                    request.addQueryParam("timestamp", Long.toString(new Date().getTime() / 1000));
                    // A logged-out user sends only the three common parameters.
                    if (YunPianApplication.getApplication().getUser_2().isLoggedIn()) {
                        String token = YunPianApplication.getApplication().getUser_2().getToken();
                        // With no token, username is always sent, then password if set, else
                        // verify_code if set, and only username if both are null.
                        if (token == null) {
                            request.addQueryParam("username", YunPianApplication.getApplication().getUser_2().getName());
                            String password = YunPianApplication.getApplication().getUser_2().getPassword();
                            if (password != null) {
                                request.addQueryParam("password", password);
                            } else {
                                final String verify_code = YunPianApplication.getApplication().getUser_2().getVerifyCode();
                                if (verify_code != null) {
                                    request.addQueryParam("verify_code", verify_code);
                                }
                            }
                        } else {

                            String eid = YunPianApplication.getApplication().getUser_2().getExternalUserId();

                            request.addQueryParam("eid", eid);
                            request.addQueryParam("token", token);

                        }
                    }
                }
            })
            .build();

    /**
     * Each proxy is made once from the shared adapter, so every caller uses the same endpoint and
     * interceptor.
     */
    private static final CardInterface mCardInterface = mRestAdapter.create(CardInterface.class);
    private static final RecommendInterface mRecommendInterface = mRestAdapter.create(RecommendInterface.class);
    private static final AuthInterface mAuthInterface = mRestAdapter.create(AuthInterface.class);
    private static final ExchangeInterface mExchangeInterface = mRestAdapter.create(ExchangeInterface.class);
    private static final LocationInterface mLocationInterface = mRestAdapter.create(LocationInterface.class);
    private static final SpreadInterface mSpreadInterface = mRestAdapter.create(SpreadInterface.class);
    private static final UploadInterface mUploadInterface = mRestAdapter.create(UploadInterface.class);
    private static final VersionInterface mVersionInterface = mRestAdapter.create(VersionInterface.class);
    private static final StatisticInterface mStatisticInterface = mRestAdapter.create(StatisticInterface.class);

    /**
     * Returns the shared proxy; no new instance is created per call.
     */
    public static CardInterface getCardInterface() {
        return mCardInterface;
    }

    public static RecommendInterface getRecommendInterface() {
        return mRecommendInterface;
    }

    public static AuthInterface getAuthInterface() {
        return mAuthInterface;
    }

    public static ExchangeInterface getExchangeInterface() {
        return mExchangeInterface;
    }

    public static LocationInterface getLocationInterface() {
        return mLocationInterface;
    }

    public static SpreadInterface getSpreadInterface() {
        return mSpreadInterface;
    }

    public static UploadInterface getUploadInterface() {
        return mUploadInterface;
    }

    public static VersionInterface getVersionInterface() {
        return mVersionInterface;
    }

    public static StatisticInterface getStatisticInterface() {
        return mStatisticInterface;
    }
}
