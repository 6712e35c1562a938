/*
 * Adds insert and update/delete execution to StatementBinder's parameter binding.
 */
package sqliteapi;

public interface SqliteStatement extends StatementBinder {
    long executeInsert();

    int executeUpdateDelete();
}
