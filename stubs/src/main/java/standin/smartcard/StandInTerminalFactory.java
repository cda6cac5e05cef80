package standin.smartcard;

import java.util.Collections;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/** The terminal factory of the stand-in card reader: one terminal, "LM stand-in reader 0". */
public final class StandInTerminalFactory extends TerminalFactorySpi {
	private static final CardTerminal TERMINAL = new StandInTerminal();

	public StandInTerminalFactory() {
	}

	public StandInTerminalFactory(Object parameter) {
	}

	@Override
	protected CardTerminals engineTerminals() {
		return new CardTerminals() {
			@Override
			public List<CardTerminal> list(State state) throws CardException {
				if (state == State.CARD_PRESENT && !TERMINAL.isCardPresent()
						|| state == State.CARD_ABSENT && TERMINAL.isCardPresent()) {
					return Collections.emptyList();
				}
				return Collections.singletonList(TERMINAL);
			}

			// Returns false at once, ignoring timeout; javax.smartcardio waits for an insertion or
			// removal until timeout expires.
			@Override
			public boolean waitForChange(long timeout) throws CardException {
				return false;
			}
		};
	}
}
