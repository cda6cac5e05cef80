package standin.smartcard;

import java.security.Provider;

/**
 * Stands in for the PC/SC card reader with a Thai national ID card that LM's SmartcardReader
 * reads (javax.smartcardio through TerminalFactory.getDefault()). A security provider of
 * TerminalFactory type "PC/SC" with one terminal; the card in it is read from the properties file
 * named by the system property standin.smartcard.card (no file: no card present). Installed ahead
 * of the JDK's PC/SC provider by the security properties file stubs/smartcard.security:
 * {@code java -Djava.security.properties=stubs/smartcard.security -Dstandin.smartcard.card=card.properties ...}
 */
public final class CardReaderProvider extends Provider {
	private static final long serialVersionUID = 1L;

	public CardReaderProvider() {
		super("LMStandInCard", "1.0", "Stand-in card reader with a Thai national ID card");
		put("TerminalFactory.PC/SC", StandInTerminalFactory.class.getName());
	}
}
