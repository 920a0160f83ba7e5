/*
 * Parses the payload of an NFC text record. The first byte is a status byte whose top bit chooses
 * UTF-16 or UTF-8 and whose low bits give the length of the language code that follows; the
 * remaining bytes are the text. The nested parser reads these parts in order, and its parse method
 * is the only way to build an NdefText, which exposes just the text.
 */
package app.util;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;

public class NdefText {

    public String getText() {
        return text;
    }

    private NdefText(Charset charset, String languageCode, String text) {
        this.text = text;
    }

    public static class NdefTextParser {

        private NdefRecord record;

        public NdefTextParser(NdefRecord record) {
            this.record = record;
        }

        private Charset getCharset(byte statusByte) {
            Charset charset = null;
            // Octal 0200 is bit 7 of the status byte. Java's UTF-16 decoder honours a byte-order
            // mark and otherwise reads big-endian.
            boolean isUTF16 = (statusByte & 0200) != 0;
            if (!isUTF16) {
                charset = Charset.forName("UTF-8");
            } else {
                charset = Charset.forName("UTF-16");
            }
            return charset;
        }

        private byte getLanguageLength(byte statusByte) {
            // Masking with 0x1f keeps the low five bits, so the length ranges from 0 to 31.
            return (byte) (statusByte & 0x1f);
        }

        private String readLanguage(byte statusByte, byte[] payload, Charset charset) {
            String language = null;
            byte languageLength = getLanguageLength(statusByte);
            byte[] languageByte = new byte[languageLength];
            // The language code starts right after the status byte, at offset 1.
            System.arraycopy(payload, 1, languageByte, 0, languageByte.length);
            language = new String(languageByte, charset);

            return language;
        }

        private String readText(byte statusByte, byte[] payload, Charset charset) {
            String text = null;
            byte languageLength = getLanguageLength(statusByte);
            // The text is everything after the status byte and the language code: a 10-byte
            // payload with a 2-byte code gives 7 text bytes, starting at offset 3. A length
            // greater than payload.length - 1 makes the size negative, which throws
            // NegativeArraySizeException.
            byte[] textByte = new byte[payload.length - languageLength - 1];
            System.arraycopy(payload, 1 + languageLength, textByte, 0, textByte.length);
            text = new String(textByte, charset);
            return text;
        }

        public NdefText parse() {
            byte[] payload = record.getPayload();

            // An empty payload is rejected before payload[0] is read.
            if (payload.length == 0) {
                throw new IllegalArgumentException("NdefRecord does not contain payload");
            }

            byte statusByte = payload[0];
            Charset charset = getCharset(statusByte);
            String languageCode = readLanguage(statusByte, payload, charset);
            String text = readText(statusByte, payload, charset);

            return new NdefText(charset, languageCode, text);
        }
    }

    /**
     * Set once by the private constructor.
     */
    private final String text;

}
