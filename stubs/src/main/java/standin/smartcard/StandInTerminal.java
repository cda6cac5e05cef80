package standin.smartcard;

import java.io.File;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/** The stand-in reader: a card is present while the card file exists. */
final class StandInTerminal extends CardTerminal {

	static File cardFile() {
		String path = System.getProperty("standin.smartcard.card");
		return path == null ? null : new File(path);
	}

	@Override
	public String getName() {
		return "LM stand-in reader 0";
	}

	@Override
	public Card connect(String protocol) throws CardException {
		File file = cardFile();
		if (file == null || !file.isFile()) {
			throw new CardException("No card present");
		}
		return new ThaiIdCard(file);
	}

	@Override
	public boolean isCardPresent() throws CardException {
		File file = cardFile();
		return file != null && file.isFile();
	}

	/**
	 * Ignores timeout, answering at once; javax.smartcardio waits for a card until timeout expires
	 * (0: no limit).
	 */
	@Override
	public boolean waitForCardPresent(long timeout) throws CardException {
		return isCardPresent();
	}

	@Override
	public boolean waitForCardAbsent(long timeout) throws CardException {
		return !isCardPresent();
	}
}
