/*
 * Adapts an Android SQLiteProgram to the StatementBinder interface by forwarding each bind call
 * and close unchanged to the wrapped program. Index and value pass through as given, and bind
 * indexes start at 1 as in SQLite.
 */
package data.sqlite;

import android.database.sqlite.SQLiteProgram;

import sqliteapi.StatementBinder;

class SqliteProgramWrapper implements StatementBinder {
    private final SQLiteProgram statement;

    SqliteProgramWrapper(SQLiteProgram program){
        this.statement = program;
    }

    @Override
    public void bindLong(int i, long value) {
        this.statement.bindLong(i, value);
    }

    @Override
    public void bindBlob(int i, byte[] value) {
        this.statement.bindBlob(i, value);
    }

    @Override
    public void close() {
        this.statement.close();
    }
    @Override
    public void bindString(int i, String value) {
        this.statement.bindString(i, value);
    }

    @Override
    public void bindNull(int i) {
        this.statement.bindNull(i);
    }

    @Override
    public void bindDouble(int i, double value) {
        this.statement.bindDouble(i, value);
    }

}
