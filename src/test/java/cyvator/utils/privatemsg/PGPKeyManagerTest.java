/*
 * Walks PGPKeyManager's single static key pair: there is none at first, then a generated pair
 * encrypts to its own public key and decrypts the result. A second generated pair stands for
 * another client, which cannot read the message, and malformed keys or messages give null rather
 * than an exception.
 */
package cyvator.utils.privatemsg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PGPKeyManagerTest {

	@Test
	void onlyTheHolderOfTheKeyDecrypts() {
		assertFalse(PGPKeyManager.hasKeyPair());
		PGPKeyManager.generateKeyPair();
		String ownKey = PGPKeyManager.getPublicKeyString();
		assertTrue(ownKey.startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));

		String encrypted = PGPKeyManager.encryptMessage("hi Bob, ünïcode too", ownKey);
		assertTrue(encrypted.startsWith("-----BEGIN PGP MESSAGE-----"));
		assertFalse(encrypted.contains("hi Bob"));
		assertEquals("hi Bob, ünïcode too", PGPKeyManager.decryptMessage(encrypted));

		// A new pair stands for another client: the message was not for its key
		PGPKeyManager.generateKeyPair();
		// generateKeyPair replaces the pair held statically, so the message made for the old key
		// now decrypts to null.
		assertNull(PGPKeyManager.decryptMessage(encrypted));
		assertNull(PGPKeyManager.encryptMessage("hi", "not a key"));
		assertNull(PGPKeyManager.decryptMessage("not a message"));
	}
}
