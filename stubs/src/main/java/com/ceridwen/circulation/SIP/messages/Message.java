/*
 * Stand-in for the jSIP2 library (com.ceridwen.circulation.SIP), written from LM's callers and the
 * public SIP2 v2.00 message format. Base of all SIP2 messages: holds the field values, encodes them
 * to a SIP2 line (fixed fields, then "ID value |" variable fields, optional AY<seq>AZ<checksum>)
 * and decodes a line back into the message class picked by its two-digit command code.
 */
package com.ceridwen.circulation.SIP.messages;

import com.ceridwen.circulation.SIP.types.enumerations.Coded;
import com.ceridwen.circulation.SIP.types.flagfields.FlagField;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Message {

    /** System property naming the charset of the bytes on the wire. */
    public static final String CHARSET_PROPERTY = "com.ceridwen.circulation.SIP.charset";

    // Field kinds: Y/N flag, 1/0 flag, Y/N/U flag, date (blank when unset), transaction date (now
    // when unset), number, text, enumeration, flag field, repeatable text.
    protected static final char YN = 'b', ONE_ZERO = '1', YNU = 'u', DATE = 'd', TXDATE = 't', NUM = 'n', TEXT = 's',
            ENUM = 'e', FLAGS = 'f', LIST = 'l';

    protected static final class Field {
        final String name;
        final String id; // null for a fixed-length field
        final char kind;
        final int length;
        final Class<?> type;
        final boolean required;
        final String fill;

        Field(String name, String id, char kind, int length, Class<?> type, boolean required, String fill) {
            this.name = name;
            this.id = id;
            this.kind = kind;
            this.length = length;
            this.type = type;
            this.required = required;
            this.fill = fill;
        }
    }

    protected static Field fixed(String name, char kind, int length) {
        return new Field(name, null, kind, length, null, true, null);
    }

    protected static Field fixed(String name, Class<?> type, int length, String fill) {
        return new Field(name, null, type.isEnum() ? ENUM : FLAGS, length, type, true, fill);
    }

    protected static Field var(String id, String name, char kind, boolean required) {
        return new Field(name, id, kind, 0, null, required, null);
    }

    protected static Field var(String id, String name, Class<?> type, boolean required) {
        return new Field(name, id, type.isEnum() ? ENUM : FLAGS, 0, type, required, null);
    }

    private static final Map<String, Supplier<Message>> TYPES = new HashMap<String, Supplier<Message>>();

    static {
        // Only the codes registered here can be decoded. SIP2 also defines 96 (request SC resend)
        // and 97 (request ACS resend), and decode in this stub returns null for a line starting
        // with either code.
        TYPES.put("01", BlockPatron::new);
        TYPES.put("09", CheckIn::new);
        TYPES.put("10", CheckInResponse::new);
        TYPES.put("11", CheckOut::new);
        TYPES.put("12", CheckOutResponse::new);
        TYPES.put("15", Hold::new);
        TYPES.put("16", HoldResponse::new);
        TYPES.put("17", ItemInformation::new);
        TYPES.put("18", ItemInformationResponse::new);
        TYPES.put("19", ItemStatusUpdate::new);
        TYPES.put("20", ItemStatusUpdateResponse::new);
        TYPES.put("23", PatronStatusRequest::new);
        TYPES.put("24", PatronStatusResponse::new);
        TYPES.put("25", PatronEnable::new);
        TYPES.put("26", PatronEnableResponse::new);
        TYPES.put("29", Renew::new);
        TYPES.put("30", RenewResponse::new);
        TYPES.put("35", EndPatronSession::new);
        TYPES.put("36", EndSessionResponse::new);
        TYPES.put("37", FeePaid::new);
        TYPES.put("38", FeePaidResponse::new);
        TYPES.put("63", PatronInformation::new);
        TYPES.put("64", PatronInformationResponse::new);
        TYPES.put("65", RenewAll::new);
        TYPES.put("66", RenewAllResponse::new);
        TYPES.put("93", Login::new);
        TYPES.put("94", LoginResponse::new);
        TYPES.put("98", ACSStatus::new);
        TYPES.put("99", SCStatus::new);
    }

    private static final Pattern TRAILER = Pattern.compile("(?:AY(.))?AZ([0-9A-Fa-f]{4})$");

    private final String command;
    private final Field[] fields;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private Character sequenceCharacter;

    protected Message(String command, Field... fields) {
        this.command = command;
        this.fields = fields;
        for (Field f : fields) {
            if (f.kind == FLAGS) {
                values.put(f.name, newInstance(f.type));
            }
        }
    }

    /** The charset of the wire, from the system property; ISO-8859-1 (byte transparent) if unset. */
    public static Charset getCharset() {
        return Charset.forName(System.getProperty(CHARSET_PROPERTY, "ISO-8859-1"));
    }

    /** Sequence number (AY) the message was last encoded or decoded with; null if none. */
    public Character getSequenceCharacter() {
        return sequenceCharacter;
    }

    protected Object get(String name) {
        return values.get(name);
    }

    protected String text(String name) {
        return (String) values.get(name);
    }

    protected boolean flag(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    protected int num(String name) {
        Object v = values.get(name);
        return v == null ? 0 : (Integer) v;
    }

    protected void set(String name, Object value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    /** SIP2 line for this message, without the final CR; sequence null leaves out AY/AZ. */
    public String encode(Character sequence) {
        StringBuilder sb = new StringBuilder(command);
        for (Field f : fields) {
            Object v = values.get(f.name);
            if (f.id == null) {
                sb.append(fixedText(f, v));
            } else if (f.kind == LIST) {
                if (v != null) {
                    for (String s : (String[]) v) {
                        sb.append(f.id).append(s == null ? "" : s).append('|');
                    }
                } else if (f.required) {
                    sb.append(f.id).append('|');
                }
            } else if (v != null || f.required) {
                sb.append(f.id).append(v == null ? "" : varText(f, v)).append('|');
            }
        }
        sequenceCharacter = sequence;
        if (sequence != null) {
            sb.append("AY").append(sequence.charValue()).append("AZ");
            sb.append(checksum(sb.toString()));
        }
        return sb.toString();
    }

    /**
     * Reads one SIP2 line (a trailing CR/LF is ignored) into the message class of its command code;
     * null for a command code without a class. A checksum that does not match throws
     * InvalidChecksumException when strict is true and is ignored otherwise.
     */
    public static Message decode(String line, boolean strict) throws InvalidChecksumException {
        String text = line.replaceAll("[\r\n]+$", "").replaceAll("^[\r\n]+", "");
        Supplier<Message> maker = text.length() < 2 ? null : TYPES.get(text.substring(0, 2));
        if (maker == null) {
            return null;
        }
        Message msg = maker.get();
        Matcher m = TRAILER.matcher(text);
        if (m.find()) {
            String covered = text.substring(0, m.start(2));
            if (strict && !checksum(covered).equalsIgnoreCase(m.group(2))) {
                throw new InvalidChecksumException(text, checksum(covered));
            }
            if (m.group(1) != null) {
                msg.sequenceCharacter = m.group(1).charAt(0);
            }
            text = text.substring(0, m.start());
        }
        int pos = 2;
        for (Field f : msg.fields) {
            if (f.id == null) {
                if (pos + f.length > text.length()) {
                    throw new IllegalArgumentException("SIP2 message too short for field " + f.name + ": " + text);
                }
                msg.set(f.name, msg.parse(f, text.substring(pos, pos + f.length)));
                pos += f.length;
            }
        }
        for (String part : text.substring(pos).split("\\|")) {
            if (part.length() < 2) {
                continue;
            }
            String id = part.substring(0, 2);
            String value = part.substring(2);
            for (Field f : msg.fields) {
                if (id.equals(f.id)) {
                    if (f.kind == LIST) {
                        String[] old = (String[]) msg.values.get(f.name);
                        String[] list = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
                        list[list.length - 1] = value;
                        msg.values.put(f.name, list);
                    } else {
                        msg.set(f.name, msg.parse(f, value));
                    }
                    break;
                }
            }
        }
        return msg;
    }

    /** SIP2 checksum of the text: two's complement of the 16-bit sum of its bytes, 4 hex digits. */
    public static String checksum(String text) {
        int sum = 0;
        for (byte b : text.getBytes(getCharset())) {
            sum += b & 0xFF;
        }
        return String.format("%04X", (-sum) & 0xFFFF);
    }

    private String fixedText(Field f, Object v) {
        switch (f.kind) {
        case YN:
            return v == null ? "N" : ((Boolean) v ? "Y" : "N");
        case ONE_ZERO:
            return v == null ? "0" : ((Boolean) v ? "1" : "0");
        case YNU:
            return v == null ? "U" : ((Boolean) v ? "Y" : "N");
        case DATE:
            return v == null ? pad("", 18) : formatDate((Date) v);
        case TXDATE:
            return formatDate(v == null ? new Date() : (Date) v);
        case NUM:
            String n = String.valueOf(v == null ? 0 : (Integer) v);
            return n.length() >= f.length ? n.substring(n.length() - f.length) : "0000000000".substring(0, f.length - n.length()) + n;
        case ENUM:
            return v == null ? f.fill : ((Coded) v).getCode();
        case FLAGS:
            return v.toString();
        default:
            return pad(v == null ? "" : v.toString(), f.length);
        }
    }

    private static String varText(Field f, Object v) {
        switch (f.kind) {
        case YN:
            return (Boolean) v ? "Y" : "N";
        case DATE:
        case TXDATE:
            return formatDate((Date) v);
        case ENUM:
            return ((Coded) v).getCode();
        default:
            return v.toString();
        }
    }

    private Object parse(Field f, String s) {
        switch (f.kind) {
        case YN:
        case YNU:
            return s.equalsIgnoreCase("Y") ? Boolean.TRUE : s.equalsIgnoreCase("N") ? Boolean.FALSE : null;
        case ONE_ZERO:
            return s.equals("1") ? Boolean.TRUE : s.equals("0") ? Boolean.FALSE : null;
        case DATE:
        case TXDATE:
            return parseDate(s);
        case NUM:
            return s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
        case ENUM:
            for (Object c : f.type.getEnumConstants()) {
                if (((Coded) c).getCode().equalsIgnoreCase(s.trim())) {
                    return c;
                }
            }
            return null;
        case FLAGS:
            FlagField flags = (FlagField) newInstance(f.type);
            flags.parse(s);
            return flags;
        default:
            return s;
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String pad(String s, int length) {
        StringBuilder sb = new StringBuilder(s.length() > length ? s.substring(0, length) : s);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /** SIP2 date: YYYYMMDDZZZZHHMMSS, local time with a blank zone. */
    private static String formatDate(Date d) {
        String s = new SimpleDateFormat("yyyyMMddHHmmss").format(d);
        return s.substring(0, 8) + "    " + s.substring(8);
    }

    private static Date parseDate(String s) {
        if (s.trim().length() < 14 || s.length() < 18) {
            return null;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        if (s.substring(8, 12).trim().equals("Z")) {
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return fmt.parse(s.substring(0, 8) + s.substring(12, 18));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The fields that are present, one {@code <void property="name">} element each. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("<object class=\"" + getClass().getName() + "\">\n");
        for (Field f : fields) {
            Object v = values.get(f.name);
            if (v == null) {
                continue;
            }
            List<Object> items = new ArrayList<Object>(v instanceof String[] ? Arrays.asList((Object[]) v) : Arrays.asList(v));
            sb.append(" <void property=\"").append(f.name).append("\">\n");
            for (Object item : items) {
                String tag = item instanceof Boolean ? "boolean" : item instanceof Integer ? "int" : item instanceof Date ? "date"
                        : item instanceof String ? "string" : "object";
                String value = item instanceof Enum ? ((Enum<?>) item).name() : String.valueOf(item);
                value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                sb.append("  <").append(tag).append('>').append(value).append("</").append(tag).append(">\n");
            }
            sb.append(" </void>\n");
        }
        return sb.append("</object>").toString();
    }
}
