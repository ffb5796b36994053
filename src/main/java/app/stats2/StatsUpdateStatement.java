/*
 * Defines a reusable Room update statement that sets retries and first_sync_timestamp on the
 * stats_table row matching unique_key, binding the three values in that order. It also carries a
 * static string helper with its own lazily built key table.
 */
package app.stats2;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class StatsUpdateStatement extends SharedSQLiteStatement {
    public static char[] xorKey;
    final StatsDaoImpl owner;

    public StatsUpdateStatement(StatsDaoImpl dao, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.owner = dao;
    }

    @Override // androidx.room.SharedSQLiteStatement
    public String createQuery() {
        return "UPDATE stats_table SET retries = ?, first_sync_timestamp = ? WHERE unique_key = ?";
    }

    // Reverses the XOR obfuscation applied to string literals.
    public static String decodeString(String srcStr) {
        StringBuilder stringBuilder = new StringBuilder();
        if (xorKey == null) {
            // The table is built once, on the first call, and then reused. The % 63 keeps each
            // entry between 0 and 62, so the XOR changes only the low six bits of each char.
            xorKey = new char[32767];
            int currChar = 3;
            for (int i = 0; i < 32767; i++) {
                currChar = (((i ^ currChar) + currChar) + 25) % 63;
                xorKey[i] = (char) currChar;
            }
        }
        char[] encChars = new char[srcStr.length()];
        char[] srcChars = srcStr.toCharArray();
        for (int i2 = 0; i2 < srcStr.length(); i2++) {
            // Each slot starts at zero, so the sum equals the XOR. Input longer than 32767 chars
            // runs past the table and throws ArrayIndexOutOfBoundsException.
            encChars[i2] = (char) (encChars[i2] + (srcChars[i2] ^ xorKey[i2]));
        }
        stringBuilder.append(new String(encChars));
        return stringBuilder.toString();
    }
}
