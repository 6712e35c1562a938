/*
 * One bind method per SQLite storage class (null, integer, real, text and blob), plus close.
 */
package sqliteapi;

/**
 * Binds values to a compiled statement's parameters, numbered from 1.
 */
public interface StatementBinder {
    void bindNull(int i);

    void bindLong(int i, long value);

    void bindDouble(int i, double value);

    void bindString(int i, String value);

    void bindBlob(int i, byte[] value);

    void close();
}
