/*
 * Marks each chip in the text as a space, a delimiter, its text, a delimiter and a space, with a
 * span of type C over all of it, so chips can be found both by span lookup and by scanning for the
 * delimiter. findTokenStart and findTokenEnd bound the plain text between chips, findAllTokens
 * collects such ranges, and terminateToken builds chips through the ChipCreator.
 * applyConfiguration stores a configuration that later terminateToken calls apply, then rebuilds
 * every existing chip with it. Chip positions are always read from the span itself.
 */
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implementation of {@link ChipTokenizer} that wraps each token in the '\u001f' delimiter and a span of type {@code C}.
 */
public class SpanChipTokenizer<C extends Chip> implements ChipTokenizer {

    /**
     * Only passed on to the ChipCreator.
     */
    private Context context;

    @NonNull
    private ChipCreator<C> chipCreator;

    @NonNull
    private Class<C> chipClass;

    @Nullable
    private ChipConfiguration chipConfiguration;

    /**
     * Used for ordering tokens found in the {@link Editable}, last first.
     */
    private Comparator<Pair<Integer, Integer>> reverseTokenIndexesSorter = new Comparator<Pair<Integer, Integer>>() {
        @Override
        public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
            // Sorts descending by start; the subtraction cannot overflow because positions are
            // never negative.
            return o2.first - o1.first;
        }
    };

    public SpanChipTokenizer(Context context, @NonNull ChipCreator<C> spanFactory, @NonNull Class<C> spanType) {
        this.context = context;
        this.chipCreator = spanFactory;
        this.chipClass = spanType;
    }

    private CharSequence terminateToken(C token) {
        String delimiter = Character.toString('\u001f');
        String separator = Character.toString(' ');

        // Example: text "ab" gives six chars (space, delimiter, 'a', 'b', delimiter, space); the
        // span covers all six, so deleting the chip also deletes its edge spaces.
        final CharSequence charSequence = separator + delimiter + token.getText() + delimiter + separator;
        SpannableString spannable = new SpannableString(charSequence);

        // The configuration is applied only after applyConfiguration() has stored one.
        if (chipConfiguration != null) {
            // configureChip runs on the new span before it is attached to the text.
            chipCreator.configureChip(token, chipConfiguration);
        }

        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        spannable.setSpan(token, 0, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    @NonNull
    public List<Pair<Integer, Integer>> findAllTokens(CharSequence text) {
        // Example: for "x", a space, a chip over "ab" and then " y" (length 8), the scan finds 'y'
        // and adds (7, 8), skips the chip between its delimiters at 5 and 2, and then finds 'x'
        // and adds (0, 1). The pairs come out last first.
        List<Pair<Integer, Integer>> tokens = new ArrayList<>();
        boolean insideToken = false;

        // The scan runs backwards, and each delimiter toggles insideToken, so text between a pair
        // of delimiters is skipped.
        for (int position = text.length() - 1; position >= 0; position--) {
            char at = text.charAt(position);

            if (at == '\u001f') {
                // Flip whether we are inside a token
                insideToken = !insideToken;
            } else if (insideToken || Character.isWhitespace(at)) {
                // Skip spaces and text inside tokens
                continue;
            } else {
                // We are outside a token now, so find its bounds
                int tokenStart = findTokenStart(text, position);
                int tokenEnd = findTokenEnd(text, position);

                // Make sure the token is valid
                if (tokenEnd - tokenStart >= 1) {
                    // After position is set to tokenStart, the loop's decrement continues at the
                    // char before the token, so the token's own chars are not scanned again.
                    tokens.add(new Pair<>(tokenStart, tokenEnd));

                    // Update so that we continue searching from the start of the token
                    position = tokenStart;
                }
            }
        }

        return tokens;
    }

    @Override
    public void revertChipToToken(Chip span, Editable editable) {
        // Both ends come from the span, so the whole chip, including its delimiters and edge
        // spaces, is replaced by the bare chip text.
        int start = findChipStart(span, editable);
        int end = findChipEnd(span, editable);

        // The span is removed first so it does not remain attached to the replacement text.
        editable.removeSpan(span);
        editable.replace(start, end, span.getText());
    }

    @Override
    public void applyConfiguration(Editable editable, ChipConfiguration chipConfiguration) {
        // The configuration is stored before terminateToken runs, so every rebuilt span gets it.
        this.chipConfiguration = chipConfiguration;

        int editableLength = editable.length();

        // The chip list is taken once, before any edit; each later chip's start is read from its
        // span at its turn, so it follows the earlier rebuilds.
        for (final Chip span : findAllChips(0, editableLength, editable)) {
            int start = findChipStart(span, editable);

            // The old span and its text are removed, then the new token text is inserted at the
            // same start.
            deleteChip(span, editable);

            editable.insert(
                    start,
                    terminateToken(chipCreator.createChip(context, (C) span))
            );
        }
    }

    @Override
    public int findChipEnd(Chip existingSpan, Spanned editable) {
        return editable.getSpanEnd(existingSpan);
    }

    @Override
    public void deleteChipAndPadding(Chip tokenSpan, Editable editable) {
        // Same as deleteChip: the chip's range already holds its edge spaces, so no extra padding
        // is left to remove.
        deleteChip(tokenSpan, editable);
    }

    @Override
    @NonNull
    public C[] findAllChips(int start, int end, Spanned editable) {
        // Asking for chipClass keeps spans of other types in the text out of the result.
        C[] spans = editable.getSpans(start, end, chipClass);

        // Callers iterate the result, so a null from getSpans becomes an empty array of type C.
        if (spans == null) {
            spans = (C[]) Array.newInstance(chipClass, 0);
        }

        return spans;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int editableLength = text.length();
        // Example: in "cd" followed by a space and a chip, with cursor 0, the scan reaches the
        // delimiter at 3 and returns 2, so the range is just "cd".
        int tokenEnd = cursor;

        while (tokenEnd < editableLength) {
            // Found the end of the token
            if (text.charAt(tokenEnd) == '\u001f') {
                // The char just before the delimiter is excluded; terminateToken always places a space there.
                return tokenEnd - 1;
            }

            tokenEnd++;
        }

        // With no delimiter ahead, the token runs to the end of the text.
        return editableLength;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Example: in a chip over "ab" followed by " cd" (length 8), with cursor 8, the backward
        // walk stops at 5, right after the delimiter at 4, and the forward walk skips the space
        // and returns 6, the start of "cd".
        int tokenStart = cursor;

        // While the previous char is not the delimiter, we are still inside of the token. Move back.
        while (tokenStart > 0 && text.charAt(tokenStart - 1) != '\u001f') {
            tokenStart--;
        }

        // While the char is a space, move forward
        while (tokenStart > 0 && tokenStart < text.length() && Character.isWhitespace(text.charAt(tokenStart))) {
            tokenStart++;
        }

        return tokenStart;
    }

    @Override
    public void terminateAllTokens(Editable editable) {

        List<Pair<Integer, Integer>> spans = findAllTokens(editable);
        // Replacing from the last range to the first keeps the offsets of earlier ranges valid,
        // because each replacement changes the text length.
        Collections.sort(spans, reverseTokenIndexesSorter);

        for (Pair<Integer, Integer> tokenSpan : spans) {
            int start = tokenSpan.first;
            int end = tokenSpan.second;
            CharSequence text = editable.subSequence(start, end);
            // Each range's text is trimmed and replaced with a chip carrying null data.
            editable.replace(start, end, terminateToken(text, null));
        }
    }

    @Override
    public int findChipStart(Chip existingSpan, Spanned editable) {
        return editable.getSpanStart(existingSpan);
    }

    @Override
    public CharSequence terminateToken(CharSequence text, @Nullable Object tag) {
        // Surrounding whitespace is trimmed before the span is created.
        String trimmed = text.toString().trim();
        // Example: "  ab " becomes a chip with text "ab".
        return terminateToken(chipCreator.createChip(context, trimmed, tag));
    }

    @Override
    public void deleteChip(Chip span, Editable editable) {
        // Both ends are read before removeSpan, since after it the span has no position in the
        // text.
        int start = findChipStart(span, editable);
        int end = findChipEnd(span, editable);

        editable.removeSpan(span);

        // The span is removed even when its range is empty; only a non-empty range is deleted.
        if (start != end) {
            editable.delete(start, end);
        }
    }
}
