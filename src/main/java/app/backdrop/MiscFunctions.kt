/*
 * Groups small unrelated helpers in one class that implements both a one-argument and a
 * two-argument function type, with kind choosing which body runs. The one-argument form converts
 * values: colours, strings, pair components, encoded image bytes into a Picture, file tests and
 * labels, and bytes into hex. The two-argument form writes a Picture to a PNG file, or applies
 * fixed edits to a byte array at a base offset given by the caller, reading tables from
 * SaveTables. A kind not listed in the called form falls to that form's else branch.
 */
package app.backdrop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Display
import data.DecodeException
import data.Picture
import data.SaveTables
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.regex.Pattern

class MiscFunctions(val kind: Int) : (Any?) -> Any?, (Any?, Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        when (kind) {
            2 -> {
                // The int argument becomes the alpha channel; red, green and blue are fixed.
                return Color.argb(obj as Int, 11, 18, 32)
            }
            4 -> {
                // Capitalizes the first character
                var s = obj as String
                // An empty string is returned unchanged, which avoids indexing s[0]; Locale.ROOT
                // keeps the result independent of the device language.
                if (s.length > 0) {
                    s = s[0].toString().uppercase(Locale.ROOT) + s.substring(1)
                }
                return s
            }
            5 -> {
                // Makes a regex match the text literally, e.g. "a.b" matches only "a.b", not
                // "axb".
                return Pattern.quote(obj as String)
            }
            6 -> {
                // The cast to Comparable throws ClassCastException for a component that is not
                // comparable; a null component passes through.
                return (obj as Pair<*, *>).first as Comparable<*>?
            }
            7 -> {
                return (obj as Pair<*, *>).second as Comparable<*>?
            }
            9 -> {
                val bytes = obj as ByteArray
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw DecodeException("not a picture", 0)
                val width = bitmap.width
                // Holds one int per pixel, row by row, e.g. 12 ints for a 4x3 image.
                val pixels = IntArray(bitmap.height * width)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val picture = Picture(bitmap.width, bitmap.height, pixels)
                // Only the copied pixel array goes into the Picture, so the bitmap can be recycled
                // here.
                bitmap.recycle()
                return picture
            }
            15 -> {
                val file = obj as File
                // Matches only regular files named mpdata or starting with mpdata_, e.g. mpdata_2.
                return file.isFile && (file.name == "mpdata" || file.name.startsWith("mpdata_"))
            }
            17 -> {
                val mode = obj as Display.Mode
                // For example, mode id 1 at 60.0 Hz gives "1: 60.0 Hz".
                return "${mode.modeId}: ${mode.refreshRate} Hz"
            }
            20 -> {
                val file = obj as File
                return "\"${file.path}\""
            }
            21 -> {
                return (obj as String).removePrefix("__imp__")
            }
            22 -> {
                return (obj as File).isFile
            }
            else -> {
                // Gives two lowercase hex digits; a negative Byte is formatted as unsigned, so -1
                // gives ff.
                return String.format("%02x", obj as Byte)
            }
        }
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        when (kind) {
            10 -> {
                val picture = obj as Picture
                val file = obj2 as File
                // ARGB_8888 takes the same one-int-per-pixel layout that kind 9 produces.
                val bitmap = Bitmap.createBitmap(picture.pixels, picture.width, picture.height, Bitmap.Config.ARGB_8888)
                // use closes the stream even if compress throws.
                FileOutputStream(file).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                bitmap.recycle()
                return Unit
            }
            12 -> {
                // Increments the little-endian int at offset 2064, wrapping at 11
                val bytes = obj as ByteArray
                val offset = obj2 as Int
                val position = offset + 2064
                // Masking with 0xff stops sign extension from corrupting the upper bytes; e.g. a
                // stored 10 becomes 0 and a stored 3 becomes 4.
                val value = (((bytes[position].toInt() and 0xff)
                        or ((bytes[position + 1].toInt() and 0xff) shl 8)
                        or ((bytes[position + 2].toInt() and 0xff) shl 16)
                        or ((bytes[position + 3].toInt() and 0xff) shl 24)) + 1) % 11
                for (i in 0 until 4) {
                    bytes[position + i] = (value ushr i * 8).toByte()
                }
                return Unit
            }
            13 -> {
                val bytes = obj as ByteArray
                val offset = obj2 as Int
                // Entries are triples: slot, byte value, int value
                val entries = SaveTables.slotEntries
                var index = 0
                // Steps by 3 while a whole triple fits below 1440, so 480 triples are applied.
                while (index + 2 < 1440) {
                    val slot = entries[index]
                    val byteValue = entries[index + 1]
                    val intValue = entries[index + 2]
                    // The stored byte is one more than the table value, e.g. 4 is written as 5.
                    bytes[offset + 3643 + slot] = (byteValue + 1).toByte()
                    // Each slot owns 4 bytes from base 4155, e.g. slot 3 starts at offset + 4167.
                    val intOffset = slot * 4 + (offset + 4155)
                    for (i in 0 until 4) {
                        bytes[intOffset + i] = (intValue ushr i * 8).toByte()
                    }
                    index += 3
                }
                val primaryBits = SaveTables.primaryFlagBits
                for (i in 0 until 571) {
                    val bit = primaryBits[i]
                    val position = bit / 8 + (offset + 6631)
                    // OR leaves bits that are already set in place; e.g. bit 13 sets bit 5 of the
                    // byte at offset + 6632.
                    bytes[position] = ((1 shl bit % 8) or bytes[position].toInt()).toByte()
                }
                val secondaryBits = SaveTables.secondaryFlagBits
                for (i in 0 until 303) {
                    val bit = secondaryBits[i]
                    // Uses the same bit scheme with base 6503.
                    val position = bit / 8 + (offset + 6503)
                    bytes[position] = ((1 shl bit % 8) or bytes[position].toInt()).toByte()
                }
                val extraBits = SaveTables.extraFlagBits
                for (i in 0 until 26) {
                    val bit = extraBits[i]
                    // Uses the same bit scheme with base 6759.
                    val position = bit / 8 + (offset + 6759)
                    bytes[position] = ((1 shl bit % 8) or bytes[position].toInt()).toByte()
                }
                return Unit
            }
            else -> {
                // Writes the int 2516000 little-endian at offset 2056
                val bytes = obj as ByteArray
                val offset = obj2 as Int
                val position = offset + 2056
                for (i in 0 until 4) {
                    // Writes the low byte first, the same order kind 12 reads.
                    bytes[position + i] = (2516000 ushr i * 8).toByte()
                }
                return Unit
            }
        }
    }
}
