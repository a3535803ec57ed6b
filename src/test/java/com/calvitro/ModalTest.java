/*
 * Checks that VoicePreferences keeps its values in the application's storage and not in the
 * instance, so a second instance reads what the first saved. The quick message, never set, reads
 * as "Hello World". Also checks that UserModal returns its fifth constructor argument as its id.
 */
package com.calvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitro.Modal.UserModal;
import com.calvitro.SharedPreferences.VoicePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModalTest {

    @Test
    public void voicePreferencesSavedByOneInstanceAreReadByAnother() {
        VoicePreferences saved = new VoicePreferences(RuntimeEnvironment.getApplication());
        saved.setLanguage("hi-IN");
        saved.setReceiverName("Ann");
        saved.setRepeat(true);

        VoicePreferences read = new VoicePreferences(RuntimeEnvironment.getApplication());
        assertEquals("hi-IN", read.getLanguage());
        assertEquals("Ann", read.getReceiverName());
        assertTrue(read.isRepeat());
        // The quick message was never set, so this is its default.
        assertEquals("Hello World", read.getQuickMessage());
    }

    @Test
    public void userModalHoldsItsOwnId() {
        UserModal user = new UserModal("Ann", "token", "pic", "555", "id-7", false);
        assertEquals("id-7", user.getId());
    }
}
