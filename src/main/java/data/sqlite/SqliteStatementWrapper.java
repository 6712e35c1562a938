package data.sqlite;

import android.database.sqlite.SQLiteStatement;

import sqliteapi.SqliteStatement;

class SqliteStatementWrapper extends SqliteProgramWrapper implements SqliteStatement {
    private final SQLiteStatement statement2;

    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement2 = statement;
    }

    @Override
    public long executeInsert() {
        return this.statement2.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement2.executeUpdateDelete();
    }
}
