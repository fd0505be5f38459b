/*
 * Static helpers that save, read and delete Account rows through the ORM Select and Delete
 * builders.
 */
package com.mirotra.qzuser.data.dao;

import android.util.Log;

import com.mirotra.android.core.db.orm.query.Delete;
import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.model.Account;

import java.util.ArrayList;

public class AccountDAO {

    public static final int DEFAULT_SIZE = 1;
    public static final int DEFAULT_OFFSET = 0;

    public static final String ORDER_BY_USER_ID = "user_id desc";
    public static final String ORDER_BY = "id desc";

    public static void insertAccount(Account eInfo) {
        if (eInfo != null) {
            Log.d("DBTest", "Account ID" + eInfo.getUserId());
            // Saves the account as given, with no prior lookup of an existing row by user id.
            eInfo.saveorupdate();
        }
    }

    /**
     * Returns a list of at most DEFAULT_SIZE, which is one row: the account with the highest
     * user_id.
     */
    public static ArrayList<Account> getAccountInfo() {
        return (ArrayList<Account>) new Select()
                .from(Account.class)
                .orderBy(ORDER_BY_USER_ID)
                .limit(DEFAULT_SIZE)
                .execute(false);
    }

    public static void delAccountByAccountId(Integer user_id) {
        // Removes every row whose user_id matches.
        new Delete().from(Account.class).where("user_id = ?", user_id).execute();
    }

    public static void delAllAccount() {
        new Delete().from(Account.class).execute();
    }
}
