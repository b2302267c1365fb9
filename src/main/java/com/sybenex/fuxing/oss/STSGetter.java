/*
 * Hands fixed STS credentials to the OSS SDK, returning the access id, secret and security token
 * given at construction whenever the SDK asks for a token.
 */
package com.sybenex.fuxing.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public class STSGetter extends OSSFederationCredentialProvider {
    private String ak;
    private String sk;
    private String token;
    private long expirationL;
    private String expiration;

    /**
     * Leaves expiration null, so getFederationToken uses expirationL.
     */
    public STSGetter(String ak, String sk, String token, long expirationL) {
        this.ak = ak;
        this.sk = sk;
        this.token = token;
        this.expirationL = expirationL;

    }

    /**
     * Leaves expirationL at 0; any non-null string, even an empty one, selects the String form of
     * the token.
     */
    public STSGetter(String ak, String sk, String token, String expiration) {
        this.ak = ak;
        this.sk = sk;
        this.token = token;
        this.expiration = expiration;

    }

    /**
     * Never refreshes: each call builds a new token from the same stored values.
     */
    @Override
    public OSSFederationToken getFederationToken() {
        // The numeric expiration is used when the provider was built with one.
        return expiration == null ? new OSSFederationToken(ak, sk, token, expirationL)
                : new OSSFederationToken(ak, sk, token, expiration);
    }
}
