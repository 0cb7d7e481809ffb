/*
 * Holds a dotted SQL name such as db.table.column as an ordered list of parts. The static
 * factories build it from a list, from a single string or by splitting text. Equality and hashing
 * use only the parts and ignore the position. addPrefixes, removePart and replace change the parts
 * after construction, but the last part is captured once in the constructor and those changes do
 * not refresh it.
 */
package com.rallavex.bigmeta.parse.ast.common;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@EqualsAndHashCode(of = "parts")
public final class MultiplePartName extends BaseNode {

    @Getter
    private List<String> parts;

    private final String lastPartName;

    private MultiplePartName(NodePosition nodePosition, @NonNull List<String> parts) {
        super(nodePosition);
        this.parts = parts;
        lastPartName = parts.get(parts.size() - 1);
    }

    /**
     * Backed by an immutable singleton list, so removePart and replace throw
     * UnsupportedOperationException. addPrefixes still works because it builds a new list.
     */
    public static MultiplePartName singleOf(NodePosition nodePosition, String part) {
        return new MultiplePartName(nodePosition, Collections.singletonList(part));
    }

    public static MultiplePartName of(NodePosition nodePosition, List<String> parts) {
        return new MultiplePartName(nodePosition, parts);
    }

    public static MultiplePartName singleOf(String part) {
        return new MultiplePartName(null, Collections.singletonList(part));
    }

    public static MultiplePartName splitFrom(String text) {
        return splitFrom(null, text, "\\.");
    }

    public static MultiplePartName splitFrom(NodePosition nodePosition, String text) {
        return splitFrom(nodePosition, text, "\\.");
    }

    /**
     * Without backticks, the text is split on regex. With any backtick, regex is ignored and a
     * scan splits on '.' outside backtick pairs, keeping dots inside them. For example, db.`a.b`
     * gives db at j=2, then a.b from index 4 to 7, with j set to 8, which ends the loop.
     */
    public static MultiplePartName splitFrom(NodePosition nodePosition, String text, String regex) {
        List<String> parts;
        if (text.contains("`")) {
            parts = Lists.newArrayList();
            int i = 0; // start index for parts.
            for (int j = 0; j < text.length(); j++) {
                if (text.charAt(j) == '`') {
                    // k must less than text.length() so we find second '`'
                    for (int k = j + 1; k < text.length(); k++) {
                        // find second '`' , use the sub string as parts
                        if (text.charAt(k) == '`') {
                            parts.add(text.substring(j + 1, k));
                            // move j onto the separator after the closing '`'; the loop increment skips it
                            j = k + 1;
                            // the next part starts after that separator
                            i = k + 2;
                            break;
                        }
                    }
                } else if (text.charAt(j) == '.') {
                    // An unquoted part ends at a dot, and i then points just past it.
                    parts.add(text.substring(i, j));
                    i = j + 1;
                } else if (j == text.length() - 1) {
                    // last part without quotes
                    parts.add(text.substring(i, j + 1));
                }
            }
        } else {
            // String.split drops trailing empty strings, so a.b. gives the two parts a and b.
            parts = Lists.newArrayList(text.split(regex));
        }
        return new MultiplePartName(nodePosition, parts);
    }

    /**
     * The copy holds its own list and has no position, so removePart or replace on either one
     * does not affect the other.
     */
    public MultiplePartName copyOf() {
        return new MultiplePartName(null, Lists.newArrayList(parts));
    }

    /**
     * Prefixes go first, in the given order: prefixes x and y on a.b give x.y.a.b. getLastPart is
     * unchanged.
     */
    public void addPrefixes(String... prefixes) {
        parts = Stream.concat(Stream.of(prefixes), parts.stream())
                .collect(Collectors.toList());
    }

    /**
     * Later parts shift left. toString reflects the change, but getLastPart still returns the last
     * part from construction.
     */
    public void removePart(int partIndex) {
        parts.remove(partIndex);
    }

    public void replace(int partIndex, String text) {
        parts.set(partIndex, text);
    }

    public boolean isSinglePart() {
        return parts.size() == 1;
    }

    @Override
    public String toString() {
        // eg. test_db.10xuserid
        return String.join(".", parts);
    }

    public String toLowerCaseString() {
        // Lowercases with the JVM default locale, so the result for some letters can differ
        // between locales.
        return toString().toLowerCase(Locale.getDefault());
    }

    public String getLastPart() {
        return lastPartName;
    }

    public String getFirstPart() {
        return parts.get(0);
    }

    public int size() {
        return parts.size();
    }
}
