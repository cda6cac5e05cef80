package standin.smartcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * A Thai national ID card: the card's data file laid out at the offsets its applet reads
 * (citizen id at 0x0004, Thai name 0x0011, English name 0x0075, birth date 0x00D9, gender 0x00E1,
 * issue date 0x0167, expiry date 0x016F, photo from 0x017B, address 0x1579; text '#'-separated,
 * Thai text in TIS-620, dates YYYYMMDD in the Buddhist era), answering SELECT of the applet and
 * READ BINARY (80 B0 offset 02 00 length) from that image. The properties of the card file:
 * CID, TH_NAME, EN_NAME, BIRTH, GENDER, ISSUE, EXPIRE, ADDRESS, PHOTO (a JPEG file).
 */
final class ThaiIdCard extends Card {
	private static final byte[] APPLET = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x54, 0x48, 0x00, 0x01 };
	private static final Charset TIS620 = Charset.forName("TIS-620");

	private final byte[] image = new byte[0x1579 + 0x100];
	private boolean selected = false;
	private boolean connected = true;

	ThaiIdCard(File file) throws CardException {
		Properties card = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			card.load(in);
			put(0x0004, card.getProperty("CID", ""), StandardCharsets.US_ASCII, 13);
			put(0x0011, card.getProperty("TH_NAME", ""), TIS620, 100);
			put(0x0075, card.getProperty("EN_NAME", ""), StandardCharsets.US_ASCII, 100);
			put(0x00D9, card.getProperty("BIRTH", ""), StandardCharsets.US_ASCII, 8);
			put(0x00E1, card.getProperty("GENDER", ""), StandardCharsets.US_ASCII, 1);
			put(0x0167, card.getProperty("ISSUE", ""), StandardCharsets.US_ASCII, 8);
			put(0x016F, card.getProperty("EXPIRE", ""), StandardCharsets.US_ASCII, 8);
			put(0x1579, card.getProperty("ADDRESS", ""), TIS620, 100);
			String photo = card.getProperty("PHOTO", "");
			if (photo.length() > 0) {
				byte[] jpeg = Files.readAllBytes(new File(file.getParentFile(), photo).toPath());
				System.arraycopy(jpeg, 0, image, 0x017B, Math.min(jpeg.length, 0x1579 - 0x017B));
			}
		} catch (IOException e) {
			throw new CardException("Cannot read card file " + file, e);
		}
	}

	/** Text fields are padded with spaces, as on the card. */
	private void put(int offset, String text, Charset charset, int length) {
		byte[] bytes = text.getBytes(charset);
		Arrays.fill(image, offset, offset + length, (byte) ' ');
		System.arraycopy(bytes, 0, image, offset, Math.min(bytes.length, length));
	}

	ResponseAPDU transmit(CommandAPDU command) throws CardException {
		if (!connected) {
			throw new IllegalStateException("Card has been disconnected");
		}
		if (command.getINS() == 0xA4) {
			selected = Arrays.equals(command.getData(), APPLET);
			return new ResponseAPDU(selected ? new byte[] { 0x61, 0x0A } : new byte[] { 0x6A, (byte) 0x82 });
		}
		if (command.getCLA() == 0x80 && command.getINS() == 0xB0 && selected && command.getNc() == 2) {
			int offset = (command.getP1() << 8) | command.getP2();
			int length = command.getData()[1] & 0xFF;
			if (offset + length > image.length) {
				return new ResponseAPDU(new byte[] { 0x6B, 0x00 });
			}
			byte[] response = Arrays.copyOf(Arrays.copyOfRange(image, offset, offset + length), length + 2);
			response[length] = (byte) 0x90;
			response[length + 1] = 0x00;
			return new ResponseAPDU(response);
		}
		return new ResponseAPDU(new byte[] { 0x6D, 0x00 });
	}

	@Override
	public ATR getATR() {
		return new ATR(new byte[] { 0x3B, 0x67, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 });
	}

	@Override
	public String getProtocol() {
		return "T=0";
	}

	@Override
	public CardChannel getBasicChannel() {
		final Card card = this;
		return new CardChannel() {
			@Override
			public Card getCard() {
				return card;
			}

			@Override
			public int getChannelNumber() {
				return 0;
			}

			@Override
			public ResponseAPDU transmit(CommandAPDU command) throws CardException {
				return ThaiIdCard.this.transmit(command);
			}

			@Override
			public int transmit(java.nio.ByteBuffer command, java.nio.ByteBuffer response) throws CardException {
				byte[] in = new byte[command.remaining()];
				command.get(in);
				byte[] out = transmit(new CommandAPDU(in)).getBytes();
				response.put(out);
				return out.length;
			}

			@Override
			public void close() throws CardException {
				throw new IllegalStateException("The basic channel cannot be closed");
			}
		};
	}

	@Override
	public CardChannel openLogicalChannel() throws CardException {
		throw new CardException("Logical channels are not supported");
	}

	@Override
	public void beginExclusive() {
	}

	@Override
	public void endExclusive() {
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
		throw new CardException("Control commands are not supported");
	}

	@Override
	public void disconnect(boolean reset) {
		connected = false;
	}
}
