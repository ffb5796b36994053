/*
 * Maps a string to one of the same length by XOR-ing each character with the key-table entry at
 * its index; the table is filled on the first call and reused after.
 */
package com.netflix.msl.client;

@SuppressWarnings("serial")
public class MslRuntimeException extends RuntimeException {

    /**
     * Decodes a string with this class's key table.
     */
    public static String decodeString(String obfuscated)
    {
      if (decodeTable == null)
      {
        decodeTable = new char[32767];
        int state = 3;

        for (int i = 0; i < 32767; i++)
        {
          state = (state + (state ^ i) + 105) % 63;
          decodeTable[i] = (char)(state);
        }
      }

      char[] output = new char[obfuscated.length()];
      char[] obfuscatedChars = obfuscated.toCharArray();

      for (int i = 0; i < obfuscated.length(); i++)
      {
        // The new array holds zero chars, so += acts as plain assignment.
        output[i] += (obfuscatedChars[i] ^ decodeTable[i]);
      }

      return new String(output);
    }
    public static char[] decodeTable = null;
}
