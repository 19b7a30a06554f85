/*
 * Maps a user profile to the ORMLite table "user" through UserDAO, and builds such profiles from
 * server JSON. The two JSON constructors read the nested "info" object through the lenient
 * getString, getInteger and getBoolean helpers, which turn missing keys into empty strings, null
 * or false. A non-empty top-level providerKey stores a Facebook id and replaces the avatar with
 * that account's picture. Equality matches on either the server userId or the Facebook id, which
 * is why hashCode is constant. getFullName and subscriptionDateString derive display text from
 * stored fields through CommonCode.
 */
package com.pelrilin.zeens.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelrilin.zeens.data.dao.UserDAO;
import com.pelrilin.zeens.utils.CommonCode;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = UserDAO.class, tableName = User.TABLE_NAME)
public class User {

    public final static String TABLE_NAME = "user";
    public final static String COLUMN_PROFIL_TYPE = "profileType";
    public final static String COLUMN_EMAIL = "email";
    public final static String COLUMN_USER_ID = "userId";
    public final static String COLUMN_PASSWORD = "password";
    public final static String COLUMN_AVATAR_URL = "avatarURL";
    public final static String COLUMN_COVER_URL = "coverURL";
    public final static String COLUMN_BIO = "bio";
    public final static String COLUMN_FIRST_NAME = "firstName";
    public final static String COLUMN_LAST_NAME = "lastName";
    public final static String COLUMN_CITY = "city";
    public final static String COLUMN_WEB_SITE = "website";
    public final static String COLUMN_FACEBOOK_USER_NAME = "facebookUserName";
    public final static String COLUMN_TWITTER_USER_NAME = "twitterUserName";
    public final static String COLUMN_CREATION_DATE = "creationDate";
    public final static String COLUMN_IS_PUBLIC = "isPublic";

    public final static String COLUMN_FACEBOOK_USER_ID = "facebookUserId";
    public final static String COLUMN_FACEBOOK_TOKEN = "facebookToken";
    public final static String COLUMN_FACEBOOK_AVATAR_URL = "facebookAvatarURL";
    public final static String COLUMN_FACEBOOK_COVER_URL = "facebookCoverURL";
    public final static String COLUMN_PENDING = "pending";
    public final static String COLUMN_LOGGED_IN = "loggedIn";
    public final static String COLUMN_PARENT_USER_ID = "parentUser";
    public final static String COLUMN_IS_FOLLOWERS = "isFollowers";
    public final static String COLUMN_IS_FOLLOWEES = "isFollowees";
    public final static String COLUMN_HAS_ISSUES = "hasIssues";
    public final static String COLUMN_IS_WHITE_LISTED = "isWhiteListed";

    /**
     * Filled by ORMLite on insert; the JSON constructors may overwrite it with the server's intId
     * before the object is ever saved.
     */
    @DatabaseField(generatedId = true)
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // user e-mail
    @DatabaseField(columnName = COLUMN_EMAIL)
    private String email;

    /**
     * Each constant carries a string equal to its own name; ORMLite stores an enum by its name by
     * default, which is why the column default "none" matches the none constant.
     */
    public enum ProfileType {
        none("none"),
        Basic("Basic"),
        Facebook("Facebook"),
        Anonymous("Anonymous");

        String value = "none";

        ProfileType(String value) {
            this.value = value;
        }

        public String ProfileTypeValue() {
            return value;
        }

        /**
         * Maps the stored value back to the same text; since the values are "Anonymous", "Basic",
         * "Facebook" or "none", the default branch is reached only by none and still returns
         * "none".
         */
        public String IssueTypeName() {
            switch (value) {
                case "Anonymous":
                    return "Anonymous";
                case "Basic":
                    return "Basic";
                case "Facebook":
                    return "Facebook";
                default:
                    return "none";
            }
        }
    }

    // user id on the server
    @DatabaseField(columnName = COLUMN_USER_ID)
    private String userId;

    // user password
    @DatabaseField(columnName = COLUMN_PASSWORD)
    private String password;

    // the avatar image url
    @DatabaseField(columnName = COLUMN_AVATAR_URL)
    private String avatarURL;

    // the background image url
    @DatabaseField(columnName = COLUMN_COVER_URL)
    private String coverURL;

    // the profile type
    @DatabaseField(columnName = COLUMN_PROFIL_TYPE, defaultValue = "none")
    private ProfileType profileType;

    /**
     * Set from the top-level providerKey by the JSON constructors, and used by equals as the
     * second identity key beside userId.
     */
    @DatabaseField(columnName = COLUMN_FACEBOOK_USER_ID)
    private String facebookUserId;

    @DatabaseField(columnName = COLUMN_FACEBOOK_TOKEN)
    private String facebookToken;

    @DatabaseField(columnName = COLUMN_FACEBOOK_AVATAR_URL)
    private String facebookAvatarURL;

    @DatabaseField(columnName = COLUMN_FACEBOOK_COVER_URL)
    private String facebookCoverURL;

    @DatabaseField(columnName = COLUMN_PENDING, defaultValue = "false")
    private boolean pending;

    @DatabaseField(columnName = COLUMN_LOGGED_IN, defaultValue = "false")
    private boolean loggedIn;

    @DatabaseField(columnName = COLUMN_FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = COLUMN_LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = COLUMN_BIO)
    private String bio;

    @DatabaseField(columnName = COLUMN_CITY)
    private String city;

    @DatabaseField(columnName = COLUMN_WEB_SITE)
    private String website;

    @DatabaseField(columnName = COLUMN_FACEBOOK_USER_NAME)
    private String facebookUserName;

    @DatabaseField(columnName = COLUMN_TWITTER_USER_NAME)
    private String twitterUserName;

    @DatabaseField(columnName = COLUMN_CREATION_DATE)
    private Date creationDate;

    @DatabaseField(columnName = COLUMN_IS_PUBLIC, defaultValue = "false")
    private boolean isPublic;

    @DatabaseField(columnName = COLUMN_IS_FOLLOWERS, defaultValue = "false")
    private boolean isFollowers;

    @DatabaseField(columnName = COLUMN_IS_FOLLOWEES, defaultValue = "false")
    private boolean isFollowees;

    /**
     * The field name differs from its column name "parentUser", so queries must use
     * COLUMN_PARENT_USER_ID rather than the field name.
     */
    @DatabaseField(columnName = COLUMN_PARENT_USER_ID)
    private String userParentId;

    /**
     * The column default of true applies only to rows written without a value; an object built in
     * memory starts false, and the JSON constructors set it from "hasIssues", false when absent.
     */
    @DatabaseField(columnName = COLUMN_HAS_ISSUES, defaultValue = "true")
    private boolean hasIssues;

    @DatabaseField(columnName = COLUMN_IS_WHITE_LISTED, defaultValue = "false")
    private boolean isWhiteListed;

    /**
     * ORMLite needs a no-argument constructor to create objects before filling them from a row.
     */
    public User() {

    }
    // constructor
    public User(String email, ProfileType type) {
        this.email = email;
        this.profileType = type;
    }

    public User(String userId, String email, ProfileType type) {
        this.userId = userId;
        this.email = email;
        this.profileType = type;
        // Sets hasIssues explicitly to false, the same value a new object already has.
        this.hasIssues = false;
    }

    // json analyse
    public User(String email, ProfileType type, JSONObject jObj) {
        this.email = email;
        this.profileType = type;

        // A null JSON object yields a user with only email and profile type set.
        if (jObj == null) {
            return;
        }

        try {
            // org.json throws when "info" is absent or not an object; the catch below then leaves
            // only email and type set. Any exception stops parsing at that step, so fields
            // assigned before it keep their values.
            JSONObject jEntry = jObj.getJSONObject("info");
            if (jEntry != null) {

                // getInteger is called twice; the first call only guards against a missing or
                // non-integer intId, so setId never unboxes null.
                if (getInteger(jEntry, "intId") != null)
                    this.setId(getInteger(jEntry, "intId"));

                this.setUserId(getString(jEntry, "id"));

                this.setFirstName(getString(jEntry, "firstName"));
                this.setLastName(getString(jEntry, "lastName"));
                this.setBio(getString(jEntry, "bio"));
                this.setCity(getString(jEntry, "city"));
                this.setWebsite(getString(jEntry, "webSite"));
                this.setAvatarURL(getString(jEntry, "avatarURL"));
                this.setCoverURL(getString(jEntry, "coverURL"));

                // The date string comes from "creationDate" in info, or "" when absent, and is
                // parsed by CommonCode.
                this.setCreationDate(CommonCode.getDateFromStringComplet(getString(jEntry, "creationDate")));
                // providerKey is read from the top-level object, not from info; getString returns
                // "" when it is absent, so the isEmpty check is what skips users without a
                // Facebook id.
                String facebookUserId = getString(jObj, "providerKey");
                if (facebookUserId != null && !facebookUserId.isEmpty()) {
                    this.setFacebookUserId(facebookUserId);
                    // Overrides the avatarURL set just above, so for a Facebook user the server's
                    // avatarURL is discarded.
                    this.setAvatarURL("http://graph.facebook.com/" + facebookUserId + "/picture?type=large");
                }

                this.setIsPublic(getBoolean(jEntry, "isPublic"));
                this.setFacebookUserName(getString(jEntry, "facebookUserName"));
                this.setTwitterUserName(getString(jEntry, "twitterUserName"));
                // getBoolean gives false when the key is missing, so a payload without "hasIssues"
                // clears the flag.
                this.setHasIssues (getBoolean(jEntry, "hasIssues"));
                this.setIsWhiteListed(getBoolean(jEntry, "isWhiteListed"));
            }
        } catch (Exception e) {

        }
    }

    // json analyse
    public User(ProfileType type, JSONObject jObj, boolean isFollowers, boolean isFollowees) {

        // Both early returns leave every field at its Java default, including a null profile type,
        // because nothing is assigned before them.
        if (jObj == null) {
            return;
        }

        // The email comes from the top-level object here, unlike the caller-supplied email of the
        // other JSON constructor; a missing or empty email abandons parsing entirely.
        String emailUser = getString(jObj, "email");
        if (emailUser == null || emailUser.isEmpty()) {
            return;
        }

        this.email = emailUser;
        this.profileType = type;
        // The follow flags come from the caller, not from the JSON, and are set only when an email
        // was found.
        this.isFollowers = isFollowers;
        this.isFollowees = isFollowees;

        try {
            // Same parsing as the other JSON constructor: any exception stops at the failing step
            // and keeps what was already set.
            JSONObject jEntry = jObj.getJSONObject("info");
            if (jEntry != null) {

                if (getInteger(jEntry, "intId") != null)
                    this.setId(getInteger(jEntry, "intId"));

                this.setUserId(getString(jEntry, "id"));

                this.setFirstName(getString(jEntry, "firstName"));
                this.setLastName(getString(jEntry, "lastName"));
                this.setBio(getString(jEntry, "bio"));
                this.setCity(getString(jEntry, "city"));
                this.setWebsite(getString(jEntry, "webSite"));
                this.setAvatarURL(getString(jEntry, "avatarURL"));
                this.setCoverURL(getString(jEntry, "coverURL"));

                this.setCreationDate(CommonCode.getDateFromStringComplet(getString(jEntry, "creationDate")));
                // As above, a non-empty top-level providerKey sets the Facebook id and replaces
                // the avatar with that account's picture.
                String facebookUserId = getString(jObj, "providerKey");
                if (facebookUserId != null && !facebookUserId.isEmpty()) {
                    this.setFacebookUserId(facebookUserId);
                    this.setAvatarURL("http://graph.facebook.com/" + facebookUserId + "/picture?type=large");
                }

                this.setIsPublic(getBoolean(jEntry, "isPublic"));
                this.setFacebookUserName(getString(jEntry, "facebookUserName"));
                this.setTwitterUserName(getString(jEntry, "twitterUserName"));
                this.setHasIssues (getBoolean(jEntry, "hasIssues"));
                this.setIsWhiteListed(getBoolean(jEntry, "isWhiteListed"));
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean equals(Object object) {
        User otherUser;
        try {

            // Casting an object that is not a User throws ClassCastException, which the catch
            // below turns into false; a null argument casts fine and is rejected on the next
            // check.
            otherUser = (User) object;
            if (otherUser == null) {
                return false;
            }
            if (otherUser == this) {
                return true;
            }

            // Only the other user's ids are null-checked: two users with null userId and null
            // facebookUserId are not equal unless they are the same object.
            if ((otherUser.userId != null && otherUser.userId.equals(this.userId)) || (otherUser.facebookUserId != null && otherUser.facebookUserId.equals(this.facebookUserId))) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // equals matches on either userId or facebookUserId, so no single id can be hashed
        // consistently with it; a constant keeps equal users in the same bucket.
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String name) {
        this.email = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String page) {
        this.userId = page;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pass) {
        this.password = pass;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getCoverURL() {
        return coverURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(ProfileType profileType) {
        this.profileType = profileType;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getFacebookAvatarURL() {
        return facebookAvatarURL;
    }

    public void setFacebookAvatarURL(String facebookAvatarURL) {
        this.facebookAvatarURL = facebookAvatarURL;
    }

    public String getFacebookCoverURL() {
        return facebookCoverURL;
    }

    public void setFacebookCoverURL(String facebookCoverURL) {
        this.facebookCoverURL = facebookCoverURL;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebookUserName() {
        return facebookUserName;
    }

    public void setFacebookUserName(String facebookUserName) {
        this.facebookUserName = facebookUserName;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isHasIssues() {
        return hasIssues;
    }

    public void setHasIssues(boolean hasIssues) {
        this.hasIssues = hasIssues;
    }

    public boolean isWhiteListed() {
        return isWhiteListed;
    }

    public void setIsWhiteListed(boolean isWhiteListed) {
        this.isWhiteListed = isWhiteListed;
    }

    /**
     * Example: firstName "jean" and lastName "dupont" give each part through capEachWord, joined
     * by one space, then the whole string through capEachWord again. With neither name set, the
     * e-mail fallback below applies.
     */
    public String getFullName(){

        String fullname = "";

        if (firstName != null && !firstName.equals("")) {
            fullname = CommonCode.capEachWord(firstName);
        }

        if (lastName != null && !lastName.equals("")) {
            if (fullname != "") {
                fullname += " ";
            }
            fullname += CommonCode.capEachWord(lastName);
        }

        if (fullname == "") {
            // no name known: build one from the local part of the e-mail
            String[] nameSplit = email != null ? email.split("@") : new String[0];
            if (nameSplit.length > 0) {
                // The local part is split on dots, so "jean.dupont@host" gives "jean" and
                // "dupont", each passed through capEachWord and followed by one space, leaving a
                // trailing space in the result.
                String[] firstNameSplit = nameSplit[0].split("\\.");
                if (firstNameSplit.length > 0) {
                    fullname = "";
                    for (String n : firstNameSplit) {
                        fullname += CommonCode.capEachWord(n) + " ";
                    }
                } else {
                    // Reached only when the local part is made of dots alone, such as "..@host",
                    // whose split yields no pieces.
                    fullname = CommonCode.capEachWord(nameSplit[0]);
                }
            } else {
                // Reached when email is null, or when splitting leaves no pieces, as with an
                // e-mail made only of "@" characters.
                fullname = "n/a";
            }
        } else {
            fullname = CommonCode.capEachWord(fullname);
        }

        return fullname;
    }

    /**
     * Builds French text of the form "inscrit en <date> (<time ago in lower case>)" from
     * CommonCode helpers, or an empty string when no creation date is known.
     */
    public String subscriptionDateString() {
        if (creationDate != null) {
            return "inscrit en " + CommonCode.getFrenchDate(creationDate) + " (" + CommonCode.getTimeAgoFromNowFolderFormat(creationDate).toLowerCase() + ")";
        } else {
            return "";
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isFollowers() {
        return isFollowers;
    }

    public void setIsFollowers(boolean isFollowers) {
        this.isFollowers = isFollowers;
    }

    public boolean isFollowees() {
        return isFollowees;
    }

    public void setIsFollowees(boolean isFollowees) {
        this.isFollowees = isFollowees;
    }

    public String getUserParentId() {
        return userParentId;
    }

    public void setUserParentId(String userParentId) {
        this.userParentId = userParentId;
    }

    /**
     * Returns "" for an absent key or for a value reading "null" in any letter case; returns null
     * only when getString throws, because the exception skips the replacement. A null jsonObject
     * throws NullPointerException, which is not caught here.
     */
    public String getString(JSONObject jsonObject, String paraName) {
        String value = null;
        try {
            if (jsonObject.has(paraName))
                value = jsonObject.getString(paraName);
            if (value == null || value.equalsIgnoreCase("null"))
                value = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when the key is absent or getInt cannot convert the value; the JSONException is
     * printed and swallowed.
     */
    public Integer getInteger(JSONObject jsonObject, String paraName) {
        Integer value = null;
        try {
            if (jsonObject.has(paraName))
                value = jsonObject.getInt(paraName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns false both for an absent key and for a value getBoolean cannot convert, so callers
     * cannot tell a missing flag from a false one.
     */
    public boolean getBoolean(JSONObject jsonObject, String paraName) {
        boolean value = false;
        try {
            if (jsonObject.has(paraName))
                value = jsonObject.getBoolean(paraName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

}
