/*
 * Gson-serialized ID-token credential that adds authority and realm to the Credential fields,
 * under the names in SerializedNames. equals and hashCode include both fields on top of the
 * parent's, and isExpired always reports false.
 */
package com.microsoft.identity.common.internal.dto;

import com.google.gson.annotations.SerializedName;

public class IdToken extends Credential {

    /**
     * Defines the serialization names for this class's properties.
     */
    public static class SerializedNames extends Credential.SerializedNames {
        public static final String AUTHORITY = "authority";

        public static final String REALM = "realm";
    }

    @SerializedName(SerializedNames.AUTHORITY)
    private String mAuthority;

    @SerializedName(SerializedNames.REALM)
    private String mRealm;
    public String getAuthority() {
        return mAuthority;
    }

    public void setAuthority(final String authority) {
        this.mAuthority = authority;
    }

    public String getRealm() {
        return mRealm;
    }

    public void setRealm(final String realm) {
        this.mRealm = realm;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IdToken idToken = (IdToken) o;

        // Null-safe comparison: two null realms count as equal, and a null against a non-null
        // value does not.
        if (mRealm != null ? !mRealm.equals(idToken.mRealm) : idToken.mRealm != null) return false;
        return mAuthority != null ? mAuthority.equals(idToken.mAuthority) : idToken.mAuthority == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the parent hash with realm and then authority using the usual multiplier of 31,
        // so objects that are equal under equals get equal hashes.
        result = 31 * result + (mRealm != null ? mRealm.hashCode() : 0);
        result = 31 * result + (mAuthority != null ? mAuthority.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isExpired() {
        // Returns false whatever the token holds, so callers never treat an ID token as expired
        // from this check.
        return false;
    }
}
