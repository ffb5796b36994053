/*
 * Defines a table of API error entries whose codes are shifted by 100000, plus a character-XOR
 * routine that produces their message text. The static initializer runs when the class is first
 * initialized. It calls decode for each message and constructs one ApiError per listed code with
 * its ErrorCategory. decode fills the shared xorKey table on its first call, and every later call
 * reuses it. Only the entry for 4059 is kept, in GENERIC_ERROR, and toString passes its text
 * through the same decode routine.
 */
package app.crypto;

public final class ApiError extends BaseError {
  /**
   * Shared key table that stays null until the first decode call fills it with 32767 entries.
   * decode reads whatever array this field holds, so assigning a different or shorter array here
   * changes the result of every later decode or makes it throw.
   */
  public static char[] xorKey;

  /**
   * Set once in the static initializer to the entry built from code 4059, so the code handed to
   * BaseError is 104059. Because the field is static final, that block must assign it exactly
   * once.
   */
  public static final ApiError GENERIC_ERROR;

  public ApiError(String message, int errorCode, ErrorCategory category) {
    // Offsets the caller's code by 100000 before passing it to BaseError, so code 22 reaches the
    // superclass as 100022 and 5009 as 105009. The message and category pass through unchanged.
    super(message, errorCode + 100000, category);
  }

  @Override
  public final String toString() {
    // The result is the decoded prefix, then this.value inherited from BaseError rendered by
    // String.valueOf, then a literal suffix. Calling this can trigger the one-time key table build
    // if decode has not run yet.
    return decode("").concat(String.valueOf(this.value)).concat("");
  }

  // XORs each character with a lazily generated key table.
  public static String decode(String str) {
    // Builds the key table only on the first call, and later calls go straight to the XOR loop.
    if (xorKey == null) {
      xorKey = new char[32767];
      int g = 3;
      for (int i = 0; i < 32767; i++) {
        // Each entry depends on the previous g and the index. The sum is non-negative and cannot
        // overflow, since g is below 63 and i below 32767, so g stays in 0..62. For i = 0 the step
        // is (3 + (3 ^ 0) + 98) % 63 = 104 % 63 = 41, so xorKey[0] is 41.
        g = (g + (g ^ i) + 98) % 63;
        xorKey[i] = (char) g;
      }
    }
    // The output has the same length as the input. A null str fails with NullPointerException.
    // Input longer than 32767 characters runs past the key table and throws
    // ArrayIndexOutOfBoundsException.
    char[] decrypt = new char[str.length()];
    char[] data = str.toCharArray();
    for (int i = 0; i < str.length(); i++) {
      // Character i is XORed with key entry i, so a given string position always uses the same key
      // entry. New char arrays start at zero, so the += acts as a plain assignment. Applying
      // decode twice returns the original string, since XOR with the same key undoes itself.
      decrypt[i] += (char) (data[i] ^ xorKey[i]);
    }
    return new String(decrypt);
  }

  static {
    // Each line builds one entry from a decoded message, a base code and a category, and the first
    // decode call here also fills xorKey. Apart from the 4059 entry, none of these results is
    // stored in a field of this class.
    new ApiError(decode(""), 22, ErrorCategory.GENERAL);
    new ApiError(decode(""), 23, ErrorCategory.GENERAL);
    new ApiError(decode(""), 49, ErrorCategory.GENERAL);
    new ApiError(decode(""), 50, ErrorCategory.GENERAL);
    new ApiError(decode(""), 1009, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 1013, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 2013, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 2014, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 2015, ErrorCategory.GENERAL);
    new ApiError(decode(""), 2016, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 2017, ErrorCategory.MIXED);
    new ApiError(decode(""), 2018, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 2019, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 2020, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 2021, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 4005, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4006, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4024, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4025, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4028, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4029, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4030, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4031, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4032, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4033, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4034, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4035, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4036, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4037, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4038, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4039, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4040, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4041, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4042, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4043, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4044, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4045, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4046, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4047, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4048, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4049, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4050, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4051, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4052, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4053, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4054, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4055, ErrorCategory.GENERAL);
    new ApiError(decode(""), 4056, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4057, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4058, ErrorCategory.GROUP_4000);
    // Only stored entry: code 4059 in GROUP_4000, which the constructor turns into 104059 before
    // BaseError sees it.
    GENERIC_ERROR = new ApiError(decode(""), 4059, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4060, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4061, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4062, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4063, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 4064, ErrorCategory.GROUP_4000);
    new ApiError(decode(""), 5000, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5001, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5002, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5003, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5004, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5005, ErrorCategory.MIXED);
    new ApiError(decode(""), 5006, ErrorCategory.MIXED);
    new ApiError(decode(""), 5007, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5008, ErrorCategory.GROUP_5000);
    // In this table SPECIAL is used only here and for code 5015.
    new ApiError(decode(""), 5009, ErrorCategory.SPECIAL);
    new ApiError(decode(""), 5010, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5012, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5015, ErrorCategory.SPECIAL);
    new ApiError(decode(""), 5017, ErrorCategory.MIXED);
    new ApiError(decode(""), 5018, ErrorCategory.MIXED);
    new ApiError(decode(""), 5019, ErrorCategory.MIXED);
    new ApiError(decode(""), 5020, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5021, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5022, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5023, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5026, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5027, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5028, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5029, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5031, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5032, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5033, ErrorCategory.GENERAL);
    new ApiError(decode(""), 5034, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5035, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5036, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5038, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5039, ErrorCategory.MIXED);
    new ApiError(decode(""), 5040, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5041, ErrorCategory.GENERAL);
    new ApiError(decode(""), 5042, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5043, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5044, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5045, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5046, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 5047, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 5048, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 5049, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 5050, ErrorCategory.GROUP_2000);
    new ApiError(decode(""), 5052, ErrorCategory.MIXED);
    new ApiError(decode(""), 5053, ErrorCategory.MIXED);
    new ApiError(decode(""), 5054, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5055, ErrorCategory.MIXED);
    new ApiError(decode(""), 5056, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5057, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5058, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5059, ErrorCategory.GENERAL);
    new ApiError(decode(""), 5060, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5061, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 5062, ErrorCategory.GROUP_5000);
    new ApiError(decode(""), 6032, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7000, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7001, ErrorCategory.MIXED);
    new ApiError(decode(""), 7002, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7003, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7004, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7005, ErrorCategory.MIXED);
    new ApiError(decode(""), 7006, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7007, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7008, ErrorCategory.GENERAL);
    new ApiError(decode(""), 7009, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7010, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7011, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7012, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7013, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7014, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7015, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7016, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 7017, ErrorCategory.GROUP_7000);
    new ApiError(decode(""), 8000, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8001, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8002, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8003, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8004, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8005, ErrorCategory.MIXED);
    new ApiError(decode(""), 8006, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8007, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8008, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8009, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8010, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8011, ErrorCategory.MIXED);
    new ApiError(decode(""), 8012, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8013, ErrorCategory.GENERAL);
    new ApiError(decode(""), 8014, ErrorCategory.GENERAL);
    // Built as a BaseError rather than an ApiError, so code 8015 reaches BaseError's constructor
    // as it is. The other entries go through the ApiError constructor and receive the 100000
    // offset.
    new BaseError(decode(""), 8015, ErrorCategory.GENERAL);
  }
}
