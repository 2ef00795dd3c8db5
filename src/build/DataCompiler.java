/*
 * Turns the .txt sources of the directory in args[0] into binary resources in the directory in
 * args[1]. main picks a converter for each file by its name. utf.txt goes through strings into a
 * numbered string table, images.txt through images straight to PNG files, and every other .txt
 * through stream, which encodes typed tokens with a DataOutputStream. write then stores the bytes
 * that strings and stream return. Only stream turns a bad value into an IOException that names the
 * file and line; the other two let Integer.parseInt's NumberFormatException escape.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Builds the game's resources from the readable sources in src/main/data.
 *
 * utf.txt: one string a line, "id text" (\n is a line break), into /utf.
 * images.txt: "id width height" a line, into blank placeholder images /id.png.
 * Any other NAME.txt: a stream of typed values into /NAME:
 * s12 short, i12 int, b12 byte, z1 boolean, l12 long, u"text" UTF, midi (a silent MIDI file with its
 * length as an int first); # starts a comment.
 */
public class DataCompiler {
    public static void main(String[] args) throws IOException {
        File in = new File(args[0]);
        File out = new File(args[1]);
        // mkdirs also creates missing parents, and its result is ignored, so an output directory
        // that already exists is fine.
        out.mkdirs();
        // listFiles returns null when args[0] is not a readable directory, and the loop would then
        // throw a NullPointerException. Each output depends only on its own source, so the listing
        // order does not matter.
        for (File f : in.listFiles()) {
            String name = f.getName();
            if (!name.endsWith(".txt")) {
                continue;
            }
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            if (name.equals("utf.txt")) {
                write(new File(out, "utf"), strings(lines));
            } else if (name.equals("images.txt")) {
                images(lines, out);
            } else {
                // Drops the four characters of ".txt", so a source named map.txt is written to
                // out/map.
                write(new File(out, name.substring(0, name.length() - 4)), stream(lines, name));
            }
        }
    }

    /**
     * FileOutputStream truncates an existing file, so a rebuild replaces earlier output, and
     * try-with-resources closes the stream even when the write fails.
     */
    static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }

    static byte[] strings(List<String> lines) throws IOException {
        List<String> table = new ArrayList<>();
        for (String line : lines) {
            // A comment is only recognized when "#" is the first character; an indented "#" line
            // reaches parseInt and throws.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            // An id that is not a number throws NumberFormatException. A negative id skips the
            // padding loop and then fails in table.get.
            int id = Integer.parseInt(space < 0 ? line : line.substring(0, space));
            // The replace targets the two characters backslash and n, not a real line break. A
            // line holding only an id stores the empty string.
            String text = space < 0 ? "" : line.substring(space + 1).replace("\\n", "\n");
            // The table grows to id + 1, and ids never given keep "". For example, the lines "0
            // Hi" and "2 A\nB" give ["Hi", "", "A<newline>B"], which is written as the count 3
            // followed by three UTF strings.
            while (table.size() <= id) {
                table.add("");
            }
            // A duplicate is found by non-empty text, so an id first given as empty can be given
            // again without error.
            if (!table.get(id).isEmpty()) {
                throw new IOException("utf.txt: string " + id + " twice");
            }
            table.set(id, text);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // writeShort keeps only the low 16 bits, so a count above 65535 would wrap.
        o.writeShort(table.size());
        for (String s : table) {
            o.writeUTF(s);
        }
        return bytes.toByteArray();
    }

    static void images(List<String> lines, File out) throws IOException {
        for (String line : lines) {
            // Drops everything from "#", trims, and splits on whitespace. A blank or comment-only
            // line leaves a single field and is skipped, and fields after the third are ignored.
            String[] p = line.replaceAll("#.*", "").trim().split("\\s+");
            if (p.length < 3) {
                continue;
            }
            // A new TYPE_INT_ARGB image starts with all pixels zero, which is fully transparent. A
            // zero or negative size makes BufferedImage throw IllegalArgumentException. For
            // example, "logo 16 8" becomes a 16x8 out/logo.png.
            BufferedImage image = new BufferedImage(Integer.parseInt(p[1]), Integer.parseInt(p[2]), BufferedImage.TYPE_INT_ARGB);
            ImageIO.write(image, "png", new File(out, p[0] + ".png"));
        }
    }

    static byte[] stream(List<String> lines, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        int number = 0;
        for (String line : lines) {
            // number counts every line from 1, blank and comment lines included, so error messages
            // point at the real source line.
            number++;
            int i = 0;
            while (i < line.length()) {
                char c = line.charAt(i);
                // "#" ends the line wherever it occurs between tokens.
                if (c == '#') {
                    break;
                }
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                int end = i;
                // Quoted text is checked before plain tokens, because splitting at whitespace
                // would break u"two words" apart. A string therefore runs to the next quote,
                // cannot contain a quote and cannot span lines. Its writeUTF sits outside the try,
                // so an over-long string fails with the stream's own exception, not the "bad
                // value" message.
                if (line.startsWith("u\"", i)) {
                    end = line.indexOf('"', i + 2);
                    if (end < 0) {
                        throw new IOException(name + ":" + number + ": no closing quote");
                    }
                    o.writeUTF(line.substring(i + 2, end).replace("\\n", "\n"));
                    i = end + 1;
                    continue;
                }
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                String token = line.substring(i, end);
                i = end;
                try {
                    switch (token.charAt(0)) {
                        // writeShort and writeByte keep only the low 16 and 8 bits, so s70000 or
                        // b200 is written without error. A bare "s" parses "" and is reported as a
                        // bad value.
                        case 's': o.writeShort(Integer.parseInt(token.substring(1))); break;
                        case 'i': o.writeInt(Integer.parseInt(token.substring(1))); break;
                        case 'b': o.writeByte(Integer.parseInt(token.substring(1))); break;
                        // Only a token of exactly "z0" writes false; "z", "z1" and "zno" all write
                        // true.
                        case 'z': o.writeBoolean(!token.substring(1).equals("0")); break;
                        case 'l': o.writeLong(Long.parseLong(token.substring(1))); break;
                        case 'm':
                            if (!token.equals("midi")) {
                                throw new NumberFormatException(token);
                            }
                            byte[] midi = silentMidi();
                            // The int length written first tells a reader how many MIDI bytes
                            // follow before the next value.
                            o.writeInt(midi.length);
                            o.write(midi);
                            break;
                        default: throw new NumberFormatException(token);
                    }
                } catch (RuntimeException e) {
                    throw new IOException(name + ":" + number + ": bad value " + token);
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A format-0 MIDI file of one track holding only its end. */
    static byte[] silentMidi() {
        return new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0 };
    }
}
