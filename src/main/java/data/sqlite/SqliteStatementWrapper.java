/*
 * Extends the binding wrapper with execution for a compiled SQLiteStatement. It forwards
 * executeInsert and executeUpdateDelete and returns their row id and affected-row count unchanged.
 */
package data.sqlite;

import android.database.sqlite.SQLiteStatement;

import sqliteapi.SqliteStatement;

class SqliteStatementWrapper extends SqliteProgramWrapper implements SqliteStatement {
    private final SQLiteStatement sqliteStatement;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.sqliteStatement = statement;
    }

    @Override
    public long executeInsert() {
        return this.sqliteStatement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return this.sqliteStatement.executeUpdateDelete();
    }
}
