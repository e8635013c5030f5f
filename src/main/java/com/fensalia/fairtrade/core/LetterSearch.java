package com.fensalia.fairtrade.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searching by letters: a query word matches when its first letter starts a word of the line
 * and its further letters follow in order after it, possibly running on into later words.
 */
public final class LetterSearch {
    private LetterSearch() {
    }

    /** Every query word starts at some word of the line, with its letters following in order. */
    public static boolean matches(String query, String text) {
        List<String> words = words(query);
        // An empty query, or one without letters or digits, matches any text.
        if (words.isEmpty()) {
            return true;
        }
        List<String> textWords = words(text);
        // The words are joined without separators so a query's letters can run on into later
        // words; starts marks where each word begins.
        String joined = String.join("", textWords);
        List<Integer> starts = new ArrayList<>();
        int at = 0;
        for (String word : textWords) {
            starts.add(at);
            at += word.length();
        }
        for (String word : words) {
            if (!found(word, joined, starts)) {
                return false;
            }
        }
        return true;
    }

    private static boolean found(String word, String joined, List<Integer> starts) {
        for (int start : starts) {
            // A match may start only at a word's first letter. A text with no words has no starts
            // and matches no query word.
            if (joined.charAt(start) != word.charAt(0)) {
                continue;
            }
            int matched = 1;
            // Taking the first matching letter each time is enough to find any in-order sequence.
            // Example: "ws" matches "wheat seeds".
            for (int i = start + 1; matched < word.length() && i < joined.length(); i++) {
                if (joined.charAt(i) == word.charAt(matched)) {
                    matched++;
                }
            }
            if (matched == word.length()) {
                return true;
            }
        }
        return false;
    }

    /** The lower-cased words of letters and digits, with ё read as е. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        // Locale.ROOT keeps lower-casing the same in every default locale.
        for (char c : text.toLowerCase(Locale.ROOT).replace('ё', 'е').toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                word.append(c);
            } else if (!word.isEmpty()) {
                words.add(word.toString());
                word.setLength(0);
            }
        }
        if (!word.isEmpty()) {
            words.add(word.toString());
        }
        return words;
    }
}
