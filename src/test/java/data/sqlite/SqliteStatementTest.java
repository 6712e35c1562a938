/*
 * Checks that a SqliteStatementWrapper around a compiled Android statement binds each SQLite value
 * kind, runs inserts and updates, and refuses to run once closed, all against a fresh in-memory
 * Robolectric database.
 */
package data.sqlite;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sqliteapi.SqliteStatement;

@RunWith(RobolectricTestRunner.class)
public class SqliteStatementTest {

    @Test
    public void statementBindsEachKindAndExecutes() {
        // A null path gives an in-memory database, so every run starts with no tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The columns have no declared types, so each one keeps the exact kind bound to it, and
        // quote() can show that kind later.
        db.execSQL("create table t(n, l, d, s, b)");
        SqliteStatement insert = new SqliteStatementWrapper(db.compileStatement("insert into t values(?, ?, ?, ?, ?)"));
        insert.bindNull(1);
        insert.bindLong(2, 7);
        insert.bindDouble(3, 2.5);
        insert.bindString(4, "x");
        insert.bindBlob(5, new byte[]{1, 2});
        assertEquals(1, insert.executeInsert());
        // The bindings are expected to stay after an execute, so running the statement again
        // inserts the same values as rowid 2.
        assertEquals(2, insert.executeInsert());
        // quote() prints each value by its stored kind: NULL, integer 7, real 2.5, text 'x', and
        // the blob {1, 2} as hex X'0102'.
        assertEquals("NULL,7,2.5,'x',X'0102'", DatabaseUtils.stringForQuery(db,
                "select quote(n)||','||quote(l)||','||quote(d)||','||quote(s)||','||quote(b) from t where rowid = 2", null));
        SqliteStatement update = new SqliteStatementWrapper(db.compileStatement("update t set s = ? where l = ?"));
        update.bindString(1, "y");
        update.bindLong(2, 7);
        // Both inserted rows have l = 7, so the update is expected to report 2 changed rows.
        assertEquals(2, update.executeUpdateDelete());
        insert.close();
        assertThrows(IllegalStateException.class, insert::executeInsert);
    }
}
