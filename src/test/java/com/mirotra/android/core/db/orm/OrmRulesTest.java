/*
 * Checks the ORM behaviour that the DAOs depend on, against a SQLite database opened before each
 * test. Rows are written both through Servicee.parse from parsed JSON and through AccountDAO, then
 * read back through the DAOs or the Select builder. Each test counts rows as if its tables start
 * empty.
 */
package com.mirotra.android.core.db.orm;

import android.app.Application;

import com.mirotra.android.core.db.orm.query.Select;
import com.mirotra.qzuser.data.dao.AccountDAO;
import com.mirotra.qzuser.data.dao.ServiceDAO;
import com.mirotra.qzuser.data.model.Account;
import com.mirotra.qzuser.data.model.Servicee;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The ORM rules the DAOs rely on, on a real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrmRulesTest {

    @Before
    public void openDatabase() {
        // Must run before any DAO or Select call in a test.
        ActiveDB.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Relies on Servicee.parse storing the service as a row. The JSON is built by concatenation,
     * so the name must contain no double quote or backslash; the single quote in it's is fine.
     */
    private static Servicee parseService(int id, String name) {
        return Servicee.parse((JsonObject) JsonParser.parse(
                "{\"serviceId\":" + id + ",\"name\":\"" + name + "\"}"));
    }

    private static Account account(String userId, String sessionKey) {
        Account account = new Account();
        account.setUserId(userId);
        account.setSessionKey(sessionKey);
        return account;
    }

    @Test
    public void uniqueKeyKeepsOneRowAndTheLastWriteWins() {
        // The same serviceId saved twice must leave one row, with the second name.
        parseService(7, "first");
        parseService(7, "second");
        assertEquals("second", ServiceDAO.getServicee(7).getService_name());
        assertEquals(1, new Select().from(Servicee.class).execute().size());

        // AccountDAO saves without copying the stored id first.
        AccountDAO.insertAccount(account("42", "old"));
        // The second insert for user 42 must replace the first rather than add a row.
        AccountDAO.insertAccount(account("42", "new"));
        List<Account> accounts = new Select().from(Account.class).execute();
        assertEquals(1, accounts.size());
        assertEquals("new", accounts.get(0).getSessionKey());
    }

    @Test
    public void whereBindsItsValuesAsParameters() {
        // A name holding a single quote would break SQL built by pasting values in. Matching it
        // shows that where binds its values.
        parseService(1, "it's");
        parseService(2, "plain");
        List<Servicee> quoted = new Select().from(Servicee.class).where("service_name = ?", "it's").execute();
        assertEquals(1, quoted.size());
        assertEquals(1, quoted.get(0).getService_id());
        // An int is bound the same way as a string.
        assertEquals("plain", new Select().from(Servicee.class).where("service_id = ?", 2).executeSingle().getService_name());
    }

    @Test
    public void servicePriceKeepsItsFractionInTheDatabase() {
        Servicee.parse((JsonObject) JsonParser.parse("{\"serviceId\":7,\"price\":299.5}"));
        // 299.5 is exact as a float, so a delta of 0 checks that no fraction was dropped.
        assertEquals(299.5f, ServiceDAO.getServicee(7).getPrice(), 0f);
    }

    @Test
    public void executeSingleGivesNullWhenNothingMatches() {
        // Null is expected both from an empty table and when other rows exist but none matches.
        assertNull(ServiceDAO.getServicee(99));
        parseService(1, "one");
        assertNull(ServiceDAO.getServicee(99));
    }

    @Test
    public void orderByAndLimitShapeTheResult() {
        AccountDAO.insertAccount(account("3", "a"));
        AccountDAO.insertAccount(account("9", "b"));
        AccountDAO.insertAccount(account("5", "c"));
        // The accounts are inserted as 3, 9 and 5. The call must give only one row, the one with
        // user_id 9, even though it was inserted second.
        List<Account> newest = AccountDAO.getAccountInfo();
        assertEquals(1, newest.size());
        assertEquals("9", newest.get(0).getUserId());

        // Ascending order gives 3, 5 and 9. With one-digit ids, text order and numeric order
        // agree.
        List<Account> all = new Select().from(Account.class).orderBy("user_id asc").execute();
        assertEquals("3", all.get(0).getUserId());
        assertEquals("5", all.get(1).getUserId());
        assertEquals("9", all.get(2).getUserId());
    }
}
