/*
 * Provides the string decoder that every companion in this package uses, along with one fixed
 * MenuAboutGame instance. decryptString builds its key table on the first call and caches it in a
 * public field. It then XORs each input character with the table entry at the same position.
 */
@file:JvmName("MenuAboutGameKt")

package com.netflix.mediaclient.ui.menu

@JvmField
var decryptionTable: CharArray? = null;

fun decryptString(encrypted: String): String {
    var table = decryptionTable;
    if (table == null) {
        // the key table is built lazily on first use
        table = CharArray(0x7FFF);
        decryptionTable = table;
        var currentValue = 0x3;

        for (index in table.indices) {
            // Each entry depends on the previous value and the index, and the modulo keeps every
            // entry between 0 and 62.
            currentValue = (currentValue + (currentValue xor index) + 0xD) % 0x3F;
            table[index] = currentValue.toChar();
        }
    }
    val keyTable: CharArray = table;

    // The output has the same length as the input, and the key depends only on position.
    return StringBuilder(encrypted.length).also { decrypted ->
        encrypted.toCharArray().forEachIndexed{ index, char ->

            decrypted.append((char.code xor keyTable[index].code).toChar());
        }
    }.toString()
}

/**
 * This is built when the file's class initializes, and each field value passes through
 * decryptString.
 */
val fakeMenuAboutGame = MenuAboutGame(
    esn = decryptString(""),
    sdkVersion= decryptString(""),
    gameVersion= decryptString(""),
    gameBuildVersion= decryptString("")
)
