package com.calrovio.util;

import com.calrovio.http.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The channel name kept in Settings as DES/ECB/PKCS5 Base64 text: the text matches what
 * `openssl enc -des-ecb` makes with the key's first 8 bytes, reads back, and text that is not
 * the cipher's gives null, so the presenter falls back to the meta-data.
 */
@RunWith(RobolectricTestRunner.class)
public class DesCipherTest {

    @Test
    public void channelNameRoundTripsInTheDesBase64Format() {
        String text = DesCipher.encryptString(Constants.DES_KEY, "dalsaria");
        assertEquals("+eNYtIJxQcconGEBUWuVrA==", text);
        assertEquals("dalsaria", DesCipher.decryptString(Constants.DES_KEY, text));
        assertNull(DesCipher.decryptString(Constants.DES_KEY, "bm90IGRlcw=="));
    }
}
