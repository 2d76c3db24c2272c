/*
 * Stores, looks up and restores user accounts through one shared instance. Each account is an
 * encrypted JSON record kept in SettingsStore under its own name. An encrypted comma-separated
 * list of names and the default account name go to SettingsStore or to Settings.System, chosen by
 * the debug flag and then DeviceHelper.isSystemSettingsEnabled(). Most lookups first call
 * loadAccounts, which rereads that list and rebuilds the cached Account objects, so the cache
 * follows stored state on each call. A separate user id and token come from setUserInfo or lazily
 * from AccountProvider, and upgrade encrypts plain-text data once per process.
 */
package com.obrilor.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.internal.auth.model.AuthInfo;
import com.obrilor.sdk.util.CryptoUtils;
import com.obrilor.sdk.util.DeviceHelper;
import com.obrilor.sdk.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The single constant is the shared instance, and its fields serve as the in-memory cache for
 * every caller.
 */
public enum UserAccountHelper {
    INSTANCE;

    /**
     * Stays null until a load finds a non-empty name list; an empty list later clears it rather
     * than nulling it, so callers then see an empty list.
     */
    private List<Account> accounts;

    /**
     * Decrypted name list from the last non-empty load; left unchanged when the stored list
     * becomes empty.
     */
    private String accountNames;

    /**
     * Filled by setUserInfo or, when empty, by a query to AccountProvider.
     */
    private String userId;
    private String userToken;

    /**
     * Guards upgrade so the migration runs at most once per process.
     */
    private boolean upgraded = false;

    /**
     * -1 means the stored marker has not been read yet; upgrade replaces it with the stored value,
     * which defaults to 0.
     */
    private int oldSdkVersion = -1;

    /**
     * Picks the source in a fixed order: debug uses SettingsStore, otherwise system settings when
     * enabled, otherwise SettingsStore. Only non-empty values are decrypted, so null or empty
     * comes back unchanged.
     */
    private String readAccountNames(Context context){
        String jsonAccountNames = null;
        if(FunSdkHelper.getInstance().testIsDebug()){
            jsonAccountNames = SettingsStore.getString(context, SettingsStore.KEY_ACCOUNTS, null);
        }else if(DeviceHelper.isSystemSettingsEnabled()){
            jsonAccountNames = Settings.System.getString(context.getContentResolver(), SettingsStore.KEY_ACCOUNTS);
        }else{
            jsonAccountNames = SettingsStore.getString(context, SettingsStore.KEY_ACCOUNTS, null);
        }
        if(!TextUtils.isEmpty(jsonAccountNames))
            jsonAccountNames = CryptoUtils.decrypt(jsonAccountNames, null);
        return jsonAccountNames;
    }

    /**
     * An empty list clears the cache. Otherwise each name's record is read from SettingsStore,
     * decrypted and parsed. A record whose parse throws or returns null is skipped, so for
     * "alice,bob" with an unreadable bob the cache holds only alice.
     */
    private void loadAccounts(Context context){
        String jsonAccountNames = readAccountNames(context);
        if(TextUtils.isEmpty(jsonAccountNames)){
            if(accounts != null)
                accounts.clear();
        }else{
            // For example, "a,b" gives ["a","b"], and a trailing comma adds no empty entry because
            // split drops trailing empty strings.
            String[] accountNameList = jsonAccountNames.split(",");
            List<Account> localAccounts = new ArrayList<Account>();
            for (String name : accountNameList) {
                String jsonAccount = SettingsStore.getString(context, name, null);
                jsonAccount = CryptoUtils.decrypt(jsonAccount, null);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(jsonAccount);
                    if(jsonObject != null){
                        Account ac = new Account();
                        ac.accountId = jsonObject.getString("accountId");
                        ac.accountName = jsonObject.getString("accountName");
                        ac.accountType = jsonObject.getIntValue("accountType");
                        ac.token = jsonObject.getString("token");
                        ac.time = jsonObject.getLongValue("time");
                        localAccounts.add(ac);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The cache is swapped for the freshly built list only after the loop, so results
            // replace the old records instead of merging with them.
            accountNames = jsonAccountNames;
            accounts = localAccounts;
        }
    }

    /**
     * Reads the first row's two columns; with no row the fields keep their previous values, and
     * any exception is printed while the finally block still closes the cursor.
     */
    private void loadUserInfo(Context context){
        Cursor cur = null;
        try{
            cur = context.getContentResolver().query(AccountProvider.CONTENT_URI, new String[]{"obrilor_userid", "obrilor_token"}, null, null, null);
            if(cur != null && cur.moveToFirst()){
                userId = cur.getString(0);
                userToken = cur.getString(1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur != null)
                cur.close();
        }
    }

    // Encrypts the plain-text account data left by older SDK versions.
    private void migrateOldData(Context context){
        Log.i("UserAccountHelper", "mOldSdkVer == " + this.oldSdkVersion);
        // Runs only when the marker read by upgrade was 0, which is also the value when no marker
        // was stored; any other value leaves the data alone.
        if(this.oldSdkVersion == 0){
            String accountName = SettingsStore.getString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, null);
            if(!TextUtils.isEmpty(accountName)){
                accountName = CryptoUtils.encrypt(accountName, null);
                SettingsStore.putString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, accountName);
                Log.i("UserAccountHelper", "trans default account name: " + accountName);

            }else{
                Log.i("UserAccountHelper", " not trans default account name: " + accountName);
            }

            // Each named record is encrypted in place before the list itself, so afterwards every
            // value that loadAccounts decrypts is ciphertext. Only SettingsStore is touched here.
            String jsonAccountNames = SettingsStore.getString(context, SettingsStore.KEY_ACCOUNTS, null);
            if(!TextUtils.isEmpty(jsonAccountNames)){
                Log.i("UserAccountHelper", "trans accounts.");
                String[] accountNameList = jsonAccountNames.split(",");
                for (String name : accountNameList) {
                    String jsonAccount = SettingsStore.getString(context, name, null);
                    jsonAccount = CryptoUtils.encrypt(jsonAccount, null);
                    SettingsStore.putString(context, name, jsonAccount);
                }
                jsonAccountNames = CryptoUtils.encrypt(jsonAccountNames, null);
                SettingsStore.putString(context, SettingsStore.KEY_ACCOUNTS, jsonAccountNames);
            }else{
                Log.i("UserAccountHelper", "not trans accounts.");
            }
        }
    }

    /**
     * Reloads, then returns the first cached Account whose name matches exactly, or null; the
     * returned object is the cached instance itself.
     */
    public Account getAccountByName(Context context, String accountName) {
        Account account = null;
        loadAccounts(context);
        if(accounts != null){
            for (Account ac : accounts){
                if(TextUtils.equals(ac.accountName, accountName)){
                    account = ac;
                    break;
                }
            }
        }
        return account;
    }

    /**
     * Returns "" for a null account and null when no record matches. For TYPE_MAC the lookup uses
     * DeviceHelper.getDefaultAccountName() instead of the account's own name.
     */
    public String getAccountToken(Context context, UserAccount account){
        String token = "";
        if(account == null)
            return token;
        loadAccounts(context);

        String accountName = account.getAccountName();
        if(account.getType() == UserAccount.TYPE_MAC){
            accountName = DeviceHelper.getDefaultAccountName();
        }
        token = null;
        if(accounts != null){
            for (Account ac : accounts){
                if(TextUtils.equals(ac.accountName, accountName)){
                    token = ac.token;
                    break;
                }
            }
        }
        return token;
    }

    /**
     * Returns null if the cache was never filled, else one UserAccount per record in stored order.
     * For TYPE_MAC the name is passed as null.
     */
    public List<UserAccount> getAccounts(Context context){
        loadAccounts(context);
        List<UserAccount> ret = null;
        if(accounts != null){
            ret = new ArrayList<UserAccount>();
            for (Account account : accounts){
                ret.add(new UserAccount(account.accountType,
                        (account.accountType == UserAccount.TYPE_MAC) ? null : account.accountName));
            }
        }
        return ret;
    }

    /**
     * Adds the name to the stored list if needed, then writes the encrypted record and marks the
     * name as default. The cache is not touched; the next loadAccounts call picks the change up.
     */
    public void saveAccount(Context context, String accountName, JSONObject jsonAccount){
        String jsonAccountNames = null;
        if(FunSdkHelper.getInstance().testIsDebug())
            jsonAccountNames = SettingsStore.getString(context, SettingsStore.KEY_ACCOUNTS, null);
        else if(DeviceHelper.isSystemSettingsEnabled())
            jsonAccountNames = Settings.System.getString(context.getContentResolver(), SettingsStore.KEY_ACCOUNTS);
        else
            jsonAccountNames = SettingsStore.getString(context, SettingsStore.KEY_ACCOUNTS, null);
        if(!TextUtils.isEmpty(jsonAccountNames))
            jsonAccountNames = CryptoUtils.decrypt(jsonAccountNames, null);
        boolean modified = false;
        if(TextUtils.isEmpty(jsonAccountNames)){
            jsonAccountNames = accountName;
            modified = true;
        }else{
            // Matches whole entries only. With list "ab,abc", saving "ab" hits the startsWith test
            // and changes nothing. Saving "b" passes all four tests and gives "ab,abc,b".
            if(!jsonAccountNames.equals(accountName)
                    && !jsonAccountNames.startsWith(accountName + ",")
                    && !jsonAccountNames.endsWith("," + accountName)
                    && !jsonAccountNames.contains("," + accountName + ",")){
                jsonAccountNames += "," + accountName;
                modified = true;
            }
        }

        // The list is written back encrypted only when it changed, and to the same store it was
        // read from.
        if(modified){
            if(FunSdkHelper.getInstance().testIsDebug())
                SettingsStore.putString(context, SettingsStore.KEY_ACCOUNTS, CryptoUtils.encrypt(jsonAccountNames, null));
            else if(DeviceHelper.isSystemSettingsEnabled())
                Settings.System.putString(context.getContentResolver(), SettingsStore.KEY_ACCOUNTS, CryptoUtils.encrypt(jsonAccountNames, null));
            else
                SettingsStore.putString(context, SettingsStore.KEY_ACCOUNTS, CryptoUtils.encrypt(jsonAccountNames, null));
        }

        // The record always goes to SettingsStore, while the default name follows the same store
        // choice as the list.
        if(FunSdkHelper.getInstance().testIsDebug()){
            SettingsStore.putString(context, accountName, CryptoUtils.encrypt(JSON.toJSONString(jsonAccount), null));
            SettingsStore.putString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, CryptoUtils.encrypt(accountName, null));
        }else if(DeviceHelper.isSystemSettingsEnabled()){
            // Only the names go to system settings; the account with its token stays in app-private storage.
            SettingsStore.putString(context, accountName, CryptoUtils.encrypt(JSON.toJSONString(jsonAccount), null));
            Settings.System.putString(context.getContentResolver(), SettingsStore.KEY_DEFAULT_ACCOUNT, CryptoUtils.encrypt(accountName, null));
        }else{
            SettingsStore.putString(context, accountName, CryptoUtils.encrypt(JSON.toJSONString(jsonAccount), null));
            SettingsStore.putString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, CryptoUtils.encrypt(accountName, null));
        }
    }

    /**
     * Sets the values in memory only; while they are non-empty, getUserId and getUserToken skip
     * the provider query.
     */
    public void setUserInfo(String userId, String token){
        this.userId = userId;
        this.userToken = token;
    }

    /**
     * Decrypts the stored default name and returns the cached account with that exact name.
     * Returns null when the cache is null, the name is empty or nothing matches.
     */
    public UserAccount getDefaultAccount(Context context){
        loadAccounts(context);
        UserAccount userAccount = null;
        if(accounts != null){
            String accountName = null;
            if(FunSdkHelper.getInstance().testIsDebug())
                accountName = SettingsStore.getString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, null);
            else if(DeviceHelper.isSystemSettingsEnabled())
                accountName = Settings.System.getString(context.getContentResolver(), SettingsStore.KEY_DEFAULT_ACCOUNT);
            else
                accountName = SettingsStore.getString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, null);
            if(!TextUtils.isEmpty(accountName))
                accountName = CryptoUtils.decrypt(accountName, null);
            if(!TextUtils.isEmpty(accountName)){
                for (Account account : accounts) {
                    if(TextUtils.equals(accountName, account.accountName)){
                        userAccount = new UserAccount(account.accountType, (account.accountType == UserAccount.TYPE_MAC) ? null : account.accountName);
                        break;
                    }
                }
            }
        }
        return userAccount;
    }

    /**
     * Follows the same rules as getAccountToken: "" for null input, null for no match, and the
     * TYPE_MAC name substitution.
     */
    public String getAccountId(Context context, UserAccount account) {
        String accountId = "";
        if (account == null)
            return accountId;
        loadAccounts(context);

        String accountName = account.getAccountName();
        if(account.getType() == UserAccount.TYPE_MAC){
            accountName = DeviceHelper.getDefaultAccountName();
        }
        accountId = null;
        if (accounts != null) {
            for (Account ac : accounts) {
                if (TextUtils.equals(ac.accountName, accountName)) {
                    accountId = ac.accountId;
                    break;
                }
            }
        }
        return accountId;
    }

    /**
     * Skips TYPE_MAC records and keeps the one with the strictly largest time. With times 5, 9, 9
     * the first 9 wins, and records whose time is 0 or less are never chosen.
     */
    public UserAccount getLatestAccount(Context context) {
        loadAccounts(context);
        UserAccount userAccount = null;
        if (accounts != null) {
            Account lastUsedAccount = null;
            long lastTime = 0;
            for (Account account : accounts) {
                if(account.accountType != UserAccount.TYPE_MAC && account.time > lastTime){
                    lastUsedAccount = account;
                    lastTime = account.time;
                }
            }
            if(lastUsedAccount != null)
                userAccount = new UserAccount(lastUsedAccount.accountType, (lastUsedAccount.accountType == UserAccount.TYPE_MAC) ? null : lastUsedAccount.accountName);
        }
        return userAccount;
    }

    /**
     * Requires a non-empty name and matches it directly, with no TYPE_MAC substitution; builds
     * AuthInfo from the matched record's name and token.
     */
    public AuthInfo getAuthInfo(Context context, UserAccount account){
        AuthInfo authInfo = null;
        if(account == null || TextUtils.isEmpty(account.getAccountName()))
            return authInfo;
        loadAccounts(context);
        if(accounts != null){
            for (Account ac : accounts){
                if(TextUtils.equals(ac.accountName, account.getAccountName())){
                    authInfo = new AuthInfo(2, ac.accountName, ac.token, null);
                    break;
                }
            }
        }
        return authInfo;
    }

    /**
     * Reads the default name and its record only from SettingsStore, whatever the system-settings
     * flag says. Each value is decrypted, and the raw value is used instead when decryption throws
     * or yields empty, so both encrypted and plain-text data load.
     */
    public UserAccount restoreAccount(Context context){
        String storedName = SettingsStore.getString(context, SettingsStore.KEY_DEFAULT_ACCOUNT, null);
        if(TextUtils.isEmpty(storedName))
            return null;

        String accountName;
        try {
            accountName = CryptoUtils.decrypt(storedName, null);
            if(TextUtils.isEmpty(accountName))
                accountName = storedName;
        }catch(Exception e){
            e.printStackTrace();
            accountName = storedName;
        }

        String storedAccount = SettingsStore.getString(context, accountName, null);
        if(TextUtils.isEmpty(storedAccount))
            return null;

        String jsonAccount;
        try {
            jsonAccount = CryptoUtils.decrypt(storedAccount, null);
            if(TextUtils.isEmpty(jsonAccount))
                jsonAccount = storedAccount;
        }catch(Exception e){
            e.printStackTrace();
            jsonAccount = storedAccount;
        }

        JSONObject  jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(jsonAccount);
            if(jsonObject == null)
                return null;
            String accountId = jsonObject.getString("accountId");
            int accountType = jsonObject.getIntValue("accountType");
            String token = jsonObject.getString("token");
            long time = jsonObject.getLongValue("time");

            // The rebuilt record takes accountName from the storage key rather than from the
            // stored JSON, keeping name and key consistent.
            JSONObject newAccount = new JSONObject();
            newAccount.put("accountName", accountName);
            newAccount.put("accountId", accountId);
            newAccount.put("accountType", accountType);
            newAccount.put("token", token);
            newAccount.put("time", time);
            // Saving re-registers the name in the account list, rewrites the record encrypted and
            // sets it as default. It returns null when any step throws.
            saveAccount(context, accountName, newAccount);

            return new UserAccount(accountType, (accountType == UserAccount.TYPE_MAC) ? null : accountName);
        }catch(Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When the provider has no row the value stays empty, so the query repeats on every call.
     */
    public String getUserId(Context context){
        if(TextUtils.isEmpty(userId))
            loadUserInfo(context);
        return userId;
    }

    public String getUserToken(Context context){
        if(TextUtils.isEmpty(userToken))
            loadUserInfo(context);
        return userToken;
    }

    /**
     * Reads the marker and migrates before writing 13. A later process then finds a non-zero
     * marker and skips the migration.
     */
    public void upgrade(Context context) {
        if (!upgraded) {
            if(this.oldSdkVersion == -1)
                this.oldSdkVersion = SettingsStore.getInt(context,
                        SettingsStore.KEY_OLD_SDK_VERSION, 0);
            migrateOldData(context);
            if(this.oldSdkVersion != 13){
                SettingsStore.putInt(context, SettingsStore.KEY_OLD_SDK_VERSION, 13);
            }
            upgraded = true;
        }
    }

    /**
     * Plain mutable holder whose fields match the JSON keys used by loadAccounts and
     * restoreAccount.
     */
    public static class Account{
        public String accountId;
        public String accountName;
        public int accountType;
        public String token;
        public long time;
    }
}
