/*
 * Holds one account's tokens, where expiresIn is an absolute time in epoch milliseconds, not a
 * duration. isExpired compares it with the current time. refresh renews the access token through
 * ApiClient and then persists all accounts.
 */
package com.melsavio.filemanager.cloud.cloud360.model;

import android.text.TextUtils;

import com.melsavio.filemanager.cloud.CloudAccountManager;
import com.melsavio.filemanager.cloud.cloud360.ApiClient;

import java.util.Calendar;

public class Session {
    public String id;
    public String username;
    public int type;
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
    public String scopes;
    /**
     * Safety margin in seconds: a token counts as expired this long before its recorded time.
     */
    static final int SEC = 10;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Sessions match only by a non-null id, so two sessions without ids are unequal unless
        // they are the same object.
        if (id != null && ((Session) o).id != null)
            return this.id.equals(((Session) o).id);

        return false;
    }

    /**
     * A zero or negative expiresIn counts as expired. Otherwise, with now at 1,000,000 ms, an
     * expiresIn of 1,005,000 is expired because it is below 1,010,000.
     */
    public boolean isExpired() {
        if (expiresIn > 0) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, SEC);
            long va = cal.getTime().getTime();
            return expiresIn < va;
        }
        return true;
    }

    /**
     * An empty refresh token or a failing request leaves the session unchanged. On success,
     * expires_in seconds are added to now, so 3600 gives now plus 3,600,000 ms.
     */
    public void refresh() {
        if (TextUtils.isEmpty(refreshToken)) {
            return;
        }
        SessionFromRefresh session;
        try {
            session = ApiClient.refreshAccessToken(refreshToken);
        } catch (Exception ee) {
            return;
        }

        accessToken = session.access_token;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, session.expires_in);
        expiresIn = cal.getTime().getTime();
        CloudAccountManager.saveAccounts();
    }
}
